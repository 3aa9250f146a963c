package com.zenvaria.app.roav.fmplayer_f2.listener;

import com.zenvaria.app.roav.fmplayer_f2.bean.UpdateInfo;

/**
 * An {@link OnUpdateListener} with empty callbacks, so callers override only the ones they need.
 */
public class UpdateListenerImp implements OnUpdateListener {

    /**
     * The class is not abstract, so it can be passed as it is when a caller wants no callbacks at
     * all.
     */
    @Override
    public void onStartCheck() {
    }

    @Override
    public void onFinishCheck(UpdateInfo info) {
    }

    @Override
    public void onStartDownload() {
    }

    @Override
    public void onDownloading(int progress) {
    }

    @Override
    public void onRemainingTime(String remainingTimeString) {
    }

    @Override
    public void onFinishDownload() {
    }

    @Override
    public void onDownloadError() {
    }
}
