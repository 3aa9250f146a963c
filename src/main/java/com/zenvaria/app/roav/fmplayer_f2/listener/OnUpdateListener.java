/*
 * Callbacks reporting an update check, which delivers an UpdateInfo, and a download's start,
 * integer progress, remaining-time text, completion or error.
 */
package com.zenvaria.app.roav.fmplayer_f2.listener;

import com.zenvaria.app.roav.fmplayer_f2.bean.UpdateInfo;

public interface OnUpdateListener {

    void onStartCheck();

    void onFinishCheck(UpdateInfo info);

    void onStartDownload();

    void onDownloading(int progress);

    void onRemainingTime(String remainingTimeString);

    void onFinishDownload();

    void onDownloadError();
}
