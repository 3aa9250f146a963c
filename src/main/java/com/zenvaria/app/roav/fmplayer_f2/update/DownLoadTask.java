/*
 * Downloads either an app APK or a device OTA file to external storage on an AsyncTask and reports
 * progress to an OnUpdateListener. startDownload runs AsyncDownLoad with an UpdateInfo, and
 * startDownloadOta runs AsyncDownLoadOTA with an OtaUpdateInfo. The DownloadType passed in is kept
 * in the shared type field, which picks the folder and file suffix and tells finishDownload which
 * task to cancel. The path of the written file is kept in downloadDataPath for getDownloadDataPath
 * and installApk. Callbacks made while the listener is null are skipped.
 */
package com.zenvaria.app.roav.fmplayer_f2.update;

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

    private static final String APP_SUFFIX = ".apk";

    /**
     * APKs go to Roav/Apk and OTA images to Roav_f2/OTA under the external storage root.
     */
    private static final  String APK_PATH = FileHelp.getExternalStorageDirectory().getPath() + "/Roav/Apk";

    private static final String OTA_SUFFIX = ".OTA";

    private static final  String OTA_PATH = FileHelp.getExternalStorageDirectory().getPath() + "/Roav_f2/OTA";

    public enum DownloadType {OTA, APK}

    private OnUpdateListener updateListener;

    private AsyncDownLoad asyncDownLoad;

    private AsyncDownLoadOTA asyncDownLoadOTA;

    /**
     * Read on the worker thread when the folder and file name are chosen, so it must not change
     * before that step has run.
     */
    private DownloadType type;

    /**
     * Set before the body is copied, so it holds the path even for a failed or cancelled download.
     */
    private String downloadDataPath;

    public void startDownload(DownloadType type, UpdateInfo info) {
        this.type = type;
        asyncDownLoad = new AsyncDownLoad();
        asyncDownLoad.execute(info);
    }

    public void startDownloadOta(DownloadType type, OtaUpdateInfo info) {
        this.type = type;
        asyncDownLoadOTA = new AsyncDownLoadOTA();
        asyncDownLoadOTA.execute(info);
    }

    public String getDownloadDataPath() {
        return downloadDataPath;
    }

    /**
     * Cancels, with interruption, only the task that matches the stored type. After a cancel,
     * AsyncTask calls onCancelled instead of onPostExecute, so onFinishDownload is not reported.
     */
    public void finishDownload() {
        if (type == DownloadType.APK) {
            if (asyncDownLoad != null) {
                asyncDownLoad.cancel(true);
            }
        } else {
            if (asyncDownLoadOTA != null) {
                asyncDownLoadOTA.cancel(true);
            }
        }
    }

    private class AsyncDownLoad extends AsyncTask<UpdateInfo, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(UpdateInfo... files) {
            try {
                // The Response is read synchronously on the worker thread; on a non-success status
                // the body is closed and onDownloadError is called from this thread.
                Response response = OkHttpUtils.getAsyn(files[0].getApkUrl());
                if (!response.isSuccessful()) {
                    response.body().close();
                    if (updateListener != null) {
                        updateListener.onDownloadError();
                    }
                    return false;
                }
                InputStream is = response.body().byteStream();
                // contentLength is -1 when the server sends no length, which makes the computed
                // progress negative.
                long total = response.body().contentLength();
                long totalRead = 0;

                //初始化数据

                String imageFileName = files[0].getAppName();
                String path;
                // OTA files are named app name plus ".OTA"; APKs also add the version, e.g. app
                // "Player" with version "1.2" gives "Player1.2.apk".
                if (type == DownloadType.OTA) {
                    path = getDownloadPathByType();
                    imageFileName = files[0].getAppName() + getSuffixByType();
                } else {
                    path = getDownloadPathByType();
                    imageFileName = files[0].getAppName() + files[0].getVersionName() + getSuffixByType();
                }
                File file1 = new File(path);
                if (!file1.exists()) file1.mkdirs();
                File file = new File(file1, imageFileName);
                downloadDataPath = file.getAbsolutePath();
                // An existing file with the same name is deleted, so each download rewrites it
                // from the start.
                if (file.exists())
                    file.delete();

                FileOutputStream fos = new FileOutputStream(file);
                int len;
                byte[] buf = new byte[1024];
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    totalRead += len;
                    // Percent of bytes read, e.g. 512000 of 2048000 gives 25; onDownloading runs
                    // on the worker thread after every read of up to 1024 bytes, so any UI work
                    // must be posted to the main thread.
                    int progress = (int) ((float) totalRead / (float) total * 100);
                    if (updateListener != null) {
                        updateListener.onDownloading(progress);
                    }
                }
                is.close();
                fos.close();
            } catch (final IOException e) {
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
            // Only success reaches onFinishDownload, on the main thread; failures were already
            // reported from doInBackground.
            if (result) {
                if (updateListener != null) {
                    updateListener.onFinishDownload();
                }
            }
        }
    }

    /**
     * Same download as AsyncDownLoad, plus a remaining-time estimate passed to onRemainingTime
     * after each read.
     */
    private class AsyncDownLoadOTA extends AsyncTask<OtaUpdateInfo, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(OtaUpdateInfo... files) {
            try {
                Response response = OkHttpUtils.getAsyn(files[0].getApkUrl());
                if (!response.isSuccessful()) {
                    response.body().close();
                    if (updateListener != null) {
                        updateListener.onDownloadError();
                    }
                    return false;
                }
                InputStream is = response.body().byteStream();
                long total = response.body().contentLength();
                long totalRead = 0;

                //初始化数据

                String imageFileName = files[0].getAppName();
                String path;
                if (type == DownloadType.OTA) {
                    path = getDownloadPathByType();
                    imageFileName = files[0].getAppName() + getSuffixByType();
                } else {
                    path = getDownloadPathByType();
                    imageFileName = files[0].getAppName() + files[0].getVersionName() + getSuffixByType();
                }
                File file1 = new File(path);
                if (!file1.exists()) file1.mkdirs();
                File file = new File(file1, imageFileName);
                downloadDataPath = file.getAbsolutePath();
                if (file.exists())
                    file.delete();

                FileOutputStream fos = new FileOutputStream(file);
                int len;
                byte[] buf = new byte[1024];
                // Taken after the response arrives, so connection time is not counted in the rate;
                // the +1L keeps the divisor above zero on the first read.
                long startTime = System.nanoTime();
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    totalRead += len;
                    int progress = (int) ((float) totalRead / (float) total * 100);
                    double speed = (double) totalRead * 953.67431640625D / (double) (System.nanoTime() - startTime + 1L); //每秒下载速度
                    // Mode 4 is ROUND_HALF_UP to one decimal. The remaining-seconds divide uses
                    // mode 0, ROUND_UP, so any fraction counts as a whole second.
                    BigDecimal formatSpeed = (new BigDecimal(speed)).multiply(new BigDecimal(1000)).setScale(1, 4);
                    BigDecimal formatSeconds = (new BigDecimal((total - totalRead) / 1000.0)).divide(formatSpeed, 0);//剩余的秒数
                    if (updateListener != null) {
                        updateListener.onDownloading(progress);
                        // Whole seconds are converted back to milliseconds for Utils.showTime.
                        updateListener.onRemainingTime(Utils.showTime(formatSeconds.intValue() * 1000));
                    }
                }
                is.close();
                fos.close();
            } catch (final IOException e) {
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

    /**
     * Any type other than APK, including null, gets the OTA suffix.
     */
    private String getSuffixByType() {
        if (type == DownloadType.APK) {
            return APP_SUFFIX;
        } else {
            return OTA_SUFFIX;
        }
    }

    /**
     * Any type other than APK, including null, gets the OTA folder.
     */
    private String getDownloadPathByType() {
        if (type == DownloadType.APK) {
            return APK_PATH;
        } else {
            return OTA_PATH;
        }
    }

    public void setUpdateListener(OnUpdateListener listener) {
        updateListener = listener;
    }

    public void installApk(Context context) {
        if (context != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + downloadDataPath),
                    "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Log.e("NullPointerException", "The context must not be null.");
        }
    }

}
