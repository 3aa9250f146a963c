/*
 * Callbacks for an update check and the download that follows, reporting a progress percentage,
 * remaining-time text, completion or an error.
 */
package com.zenvaria.app.roav.fmplayer_f3.listener;

import com.zenvaria.app.roav.fmplayer_f2.bean.UpdateInfo;

public interface OnUpdateListener {
    void onStartCheck();
    void onFinishCheck(UpdateInfo updateInfo);
    void onStartDownload();
    void onDownloading(int percentage);
    void onRemainingTime(String time);
    void onFinishDownload();
    void onDownloadError();
}
