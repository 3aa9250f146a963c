/*
 * Downloads an update file to external storage on an AsyncTask and reports progress to an
 * OnUpdateListener. There are two near-identical tasks: one takes an UpdateInfo, the other an
 * OtaUpdateInfo and also reports remaining time. The type field, set by each start call, picks the
 * folder, the suffix and the file-name pattern, and tells finishDownload which task to cancel. The
 * target path is recorded in downloadDataPath before writing, and getDownloadDataPath and
 * installApk read it. The listener should be set before starting, since each callback is skipped
 * when it is null.
 */
package com.zenvaria.app.roav.fmplayer_f3.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.zenvaria.app.roav.fmplayer_f2.bean.OtaUpdateInfo;
import com.zenvaria.app.roav.fmplayer_f2.bean.UpdateInfo;
import com.zenvaria.app.roav.fmplayer_f2.listener.OnUpdateListener;
import com.zenvaria.app.roav.fmplayer_f2.utils.Utils;
import com.qc.app.library.utils.other.OkHttpUtils;
import com.nortetia.adapt.level.FileHelp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

import okhttp3.Response;

public class DownLoadTask {
    private AsyncDownLoad asyncDownLoad;
    private AsyncDownLoadOTA asyncDownLoadOTA;
    private static final String APK_PATH = FileHelp.getExternalStorageDirectory().getPath() + "/Roav/Apk";
    private static final String OTA_PATH = FileHelp.getExternalStorageDirectory().getPath() + "/Roav_f3/OTA";
    private static final String APP_SUFFIX = ".apk";
    private static final String OTA_SUFFIX = ".OTA";
    /**
     * Shared by both tasks and read while they run, so a new start call changes the naming and
     * folder used by any task still running.
     */
    private DownloadType type;
    private String downloadDataPath;
    private OnUpdateListener updateListener;

    /**
     * The type is given apart from the task, so an UpdateInfo started with type OTA is saved under
     * the OTA folder with the .OTA suffix.
     */
    public void startDownload(DownloadType type, UpdateInfo updateInfo) {
        this.type = type;
        asyncDownLoad = new AsyncDownLoad();
        asyncDownLoad.execute(updateInfo);
    }

    public void startDownloadOta(DownloadType type, OtaUpdateInfo updateInfo) {
        this.type = type;
        asyncDownLoadOTA = new AsyncDownLoadOTA();
        asyncDownLoadOTA.execute(updateInfo);
    }

    public String getDownloadDataPath() {
        return downloadDataPath;
    }

    /**
     * Cancels only the task that matches the current type. A cancelled AsyncTask does not run
     * onPostExecute, so onFinishDownload is not reported.
     */
    public void finishDownload() {
        if (type == DownloadType.APK) {
            if (asyncDownLoad != null) asyncDownLoad.cancel(true);
        } else if (asyncDownLoadOTA != null) {
            asyncDownLoadOTA.cancel(true);
        }
    }

    private String getSuffixByType() {
        if (type == DownloadType.APK) {
            return APP_SUFFIX;
        } else {
            return OTA_SUFFIX;
        }
    }

    private String getDownloadPathByType() {
        if (type == DownloadType.APK) {
            return APK_PATH;
        } else {
            return OTA_PATH;
        }
    }


    /**
     * Progress, remaining-time and error callbacks are invoked from the background thread. Only
     * onFinishDownload runs on the main thread, through onPostExecute.
     */
    private class AsyncDownLoadOTA extends AsyncTask<OtaUpdateInfo, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(OtaUpdateInfo... updateInfos) {
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                Response response = OkHttpUtils.getAsyn(updateInfos[0].getApkUrl());
                // A non-success HTTP status closes the body, reports the error and ends with
                // false.
                if (!response.isSuccessful()) {
                    response.body().close();
                    if (updateListener != null) {
                        updateListener.onDownloadError();
                    }
                    return false;
                }
                inputStream = response.body().byteStream();
                // OkHttp returns -1 when the length is unknown, and progress below is then
                // negative.
                long total = response.body().contentLength();
                String fileName = updateInfos[0].getAppName();
                // OTA files are named appName plus ".OTA", for example "roav_ota.OTA". APK files
                // add the version name before ".apk".
                if (type == DownloadType.OTA) {
                    fileName = fileName + getSuffixByType();
                } else {
                    fileName = fileName + updateInfos[0].getVersionName() + getSuffixByType();
                }
                File file = new File(getDownloadPathByType());
                if (!file.exists()) {
                    file.mkdirs();
                }
                File apkFile = new File(file, fileName);
                // Recorded before writing, so it points at the target even if the download then
                // fails.
                downloadDataPath = apkFile.getAbsolutePath();
                if (apkFile.exists()) {
                    apkFile.delete();
                }
                outputStream = new FileOutputStream(apkFile);
                byte[] buffer = new byte[1024];
                int len;
                int curLen = 0;
                long startTime = System.nanoTime();
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                    curLen += len;
                    // Example: 512000 of 1024000 bytes gives 50.
                    int progress = (int) (((float) curLen / total) * 100);
                    // The +1 keeps the divisor non-zero on the first chunk. The speed is then
                    // scaled by 1000 and rounded half-up to one decimal.
                    double speed = curLen * 953.67431640625 / ((System.nanoTime() - startTime) + 1);//速度
                    BigDecimal bgSpeed = new BigDecimal(speed).multiply(new BigDecimal(1000));
                    bgSpeed = bgSpeed.setScale(1, BigDecimal.ROUND_HALF_UP);
                    /**
                     * 剩余时间
                     */
                    double time = ((total - curLen) / 1000.0);
                    // The remaining bytes divided by 1000 are divided by the speed. Rounding mode
                    // 0 is ROUND_UP, and the result keeps the dividend's scale. The whole number
                    // of seconds is then converted to milliseconds for Utils.showTime.
                    BigDecimal bgTime = new BigDecimal(time).divide(bgSpeed, 0);
                    if (updateListener != null) {
                        updateListener.onDownloading(progress);
                        updateListener.onRemainingTime(Utils.showTime(bgTime.intValue() * 1000));
                    }
                }
                inputStream.close();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                if (updateListener != null) {
                    updateListener.onDownloadError();
                }
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A false result gets no call here, because the error was already reported from the
            // background.
            if (result) {
                if (updateListener != null) {
                    updateListener.onFinishDownload();
                }
            }
        }
    }

    /**
     * Follows the same flow as the OTA task, but only reports progress.
     */
    private class AsyncDownLoad extends AsyncTask<UpdateInfo, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(UpdateInfo... updateInfos) {
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                Response response = OkHttpUtils.getAsyn(updateInfos[0].getApkUrl());
                if (!response.isSuccessful()) {
                    response.body().close();
                    if (updateListener != null) {
                        updateListener.onDownloadError();
                    }
                    return false;
                }
                inputStream = response.body().byteStream();
                long total = response.body().contentLength();
                String fileName = updateInfos[0].getAppName();
                if (type == DownloadType.OTA) {
                    fileName = fileName + getSuffixByType();
                } else {
                    fileName = fileName + updateInfos[0].getVersionName() + getSuffixByType();
                }
                File file = new File(getDownloadPathByType());
                if (!file.exists()) {
                    file.mkdirs();
                }
                File apkFile = new File(file, fileName);
                downloadDataPath = apkFile.getAbsolutePath();
                if (apkFile.exists()) {
                    apkFile.delete();
                }
                outputStream = new FileOutputStream(apkFile);
                byte[] buffer = new byte[1024];
                int len;
                int curLen = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                    curLen += len;
                    int progress = (int) (((float) curLen / total) * 100);
                    if (updateListener != null) {
                        updateListener.onDownloading(progress);
                    }
                }
                inputStream.close();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                if (updateListener != null) {
                    updateListener.onDownloadError();
                }
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                if (updateListener != null) {
                    updateListener.onFinishDownload();
                }
            }
        }
    }

    public void setUpdateListener(OnUpdateListener updateListener) {
        this.updateListener = updateListener;
    }


    /**
     * Opens the package installer on the most recently recorded download path. A null context is
     * only logged.
     */
    public void installApk(Context context) {
        if (context != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + downloadDataPath), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Log.e("NullPointerException", "The context must not be null.");
        }
    }

    public enum DownloadType {
        OTA, APK
    }
}
