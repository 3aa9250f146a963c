package com.zenvaria.app.roav.fmplayer_f2.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app (APK) update found by the update check: where to download it and what to call the file.
 */
public class UpdateInfo implements Parcelable {

    /**
     * There are no setters, so values only come from a parcel; a default-constructed instance has
     * all three fields null.
     */
    private String apkUrl;
    private String appName;
    private String versionName;

    public UpdateInfo() {
    }

    /**
     * The read order must match writeToParcel: apkUrl, appName, versionName.
     */
    protected UpdateInfo(Parcel in) {
        apkUrl = in.readString();
        appName = in.readString();
        versionName = in.readString();
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * The write order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(apkUrl);
        dest.writeString(appName);
        dest.writeString(versionName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UpdateInfo> CREATOR = new Creator<UpdateInfo>() {
        @Override
        public UpdateInfo createFromParcel(Parcel in) {
            return new UpdateInfo(in);
        }

        @Override
        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }
    };
}
