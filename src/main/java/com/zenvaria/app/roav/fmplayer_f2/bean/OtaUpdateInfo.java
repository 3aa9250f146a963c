package com.zenvaria.app.roav.fmplayer_f2.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A firmware (OTA) update as the upgrade server describes it (UpdateJSONHandler fills it). It is
 * handed between the update screens as the "UPDATE_INFO" parcelable extra.
 */
public class OtaUpdateInfo implements Parcelable {

    /**
     * versionCode has a setter but no getter; it is carried only through the parcel.
     */
    private int versionCode;
    private String versionName;
    private int upgrade_flag;
    private String changeLog;
    private String apkUrl;
    private String fileSize;
    private String appName;

    public OtaUpdateInfo() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Changing one side without
     * the other shifts every later field into the wrong slot.
     */
    protected OtaUpdateInfo(Parcel in) {
        versionCode = in.readInt();
        versionName = in.readString();
        upgrade_flag = in.readInt();
        changeLog = in.readString();
        apkUrl = in.readString();
        fileSize = in.readString();
        appName = in.readString();
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getUpgrade_flag() {
        return upgrade_flag;
    }

    public void setUpgrade_flag(int upgrade_flag) {
        this.upgrade_flag = upgrade_flag;
    }

    public String getChangeLog() {
        return changeLog;
    }

    public void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * The order must mirror the Parcel constructor: int, string, int, then four strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(versionCode);
        dest.writeString(versionName);
        dest.writeInt(upgrade_flag);
        dest.writeString(changeLog);
        dest.writeString(apkUrl);
        dest.writeString(fileSize);
        dest.writeString(appName);
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so 0.
        return 0;
    }

    /**
     * Android finds this by the exact public static field name CREATOR when it rebuilds the object
     * from an intent extra.
     */
    public static final Creator<OtaUpdateInfo> CREATOR = new Creator<OtaUpdateInfo>() {
        @Override
        public OtaUpdateInfo createFromParcel(Parcel in) {
            return new OtaUpdateInfo(in);
        }

        @Override
        public OtaUpdateInfo[] newArray(int size) {
            return new OtaUpdateInfo[size];
        }
    };
}
