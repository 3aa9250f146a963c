/*
 * Runs firmware downloads in the background on command from start intents. Each intent carries an
 * action, a URL, a target directory and a file name. Start actions hand a task to the shared
 * LoaderExecutor, and stop actions cancel by URL. Each loader callback becomes a DownloadEvent
 * keyed by the URL and posted on the default EventBus, so screens can follow a download without
 * binding to the service.
 */
package com.nortetia.roav.spectrum.ota;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qc.app.common.event.AppLogs;
import com.nortetia.roav.base.util.FileUtil;
import com.nortetia.roav.downloader.LoaderExecutor;
import com.nortetia.roav.downloader.LoaderInfo;
import com.nortetia.roav.downloader.LoaderListener;
import com.nortetia.roav.downloader.error.DownloadException;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DownloadService extends Service {

    /**
     * Intent extra keys. A start action uses all three strings, while a stop action reads only the
     * URL.
     */
    public static final String EXTRA_URL = "extra_url";

    public static final String EXTRA_FILE_PATH = "extra_file_path";

    public static final String EXTRA_FILE_NAME = "extra_file_name";

    public static final String EXTRA_ACTION = "extra_action";

    /**
     * ACTION_UNKNOWN is the default when the extra is absent. It matches no case in the switch, so
     * such intents do nothing.
     */
    public static final int ACTION_UNKNOWN = -1;
    public static final int ACTION_START_DOWNLOAD = 0;
    public static final int ACTION_STOP_DOWNLOAD = 1;


    public static String TAG = "DownloadService";

    private LoaderExecutor mExecutor;

    private Map<String, String> downloadKeyMap = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The executor is initialised with the application here. onCreate runs before the first
        // onStartCommand, so this happens before any download is queued.
        mExecutor = LoaderExecutor.getInstance();
        mExecutor.init(getApplication());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is skipped without reading any extras.
        if (intent != null) {
            int action = intent.getIntExtra(EXTRA_ACTION, ACTION_UNKNOWN);
            String url = intent.getStringExtra(EXTRA_URL);
            String filePath = intent.getStringExtra(EXTRA_FILE_PATH);
            String fileName = intent.getStringExtra(EXTRA_FILE_NAME);
            switch (action) {
                case ACTION_START_DOWNLOAD:
                    startDownload(url, filePath, fileName);
                    break;
                case ACTION_STOP_DOWNLOAD:
                    stopDownload(url);
                    break;
            }
        }
        // The restart behaviour comes from the base Service, not from this class.
        return super.onStartCommand(intent, flags, startId);
    }

    private void startDownload(String url, String filePath, String fileName) {
        LoaderInfo info = new LoaderInfo.Builder().url(url).dir(filePath).name(fileName).splitter(5).build();
        // The target directory is created before the task is queued.
        FileUtil.createDir(filePath);
        mExecutor.download(info, new LoaderListener() {
            // Listener events report the URL, not the loader id, so subscribers match events to
            // the URL they started with.
            @Override
            public void onStarted(String id) {
                AppLogs.i(TAG,  "onStarted: " + url);
                EventBus.getDefault().post(new DownloadEvent(url, DownloadEvent.ACTION_ONSTARTED));
            }

            @Override
            public void onConnecting(String id) {
                AppLogs.i(TAG,  "onConnecting: " + url);
                EventBus.getDefault().post(new DownloadEvent(url, DownloadEvent.ACTION_ONCONNECTING));
            }

            @Override
            public void onConnected(String id, long total, long rangeStart, boolean isRangeSupport) {
                AppLogs.i(TAG,  "onConnected: " + url);
                EventBus.getDefault().post(new DownloadEvent(url, DownloadEvent.ACTION_ONCONNECTED));
            }

            @Override
            public void onDownloading(String id, long increase, long range, int progress) {
                AppLogs.i(TAG,  "onDownloading: " + progress + ":" + url);
                    // Only downloading events carry a progress value. Every other event keeps the
                    // default of 0.
                    DownloadEvent event = new DownloadEvent(url, DownloadEvent.ACTION_ONDOWNLOADING);
                    event.setProcess(progress);
                    EventBus.getDefault().post(event);
            }

            @Override
            public void onPaused(String id) {
                AppLogs.i(TAG,  "onPaused: " + url);
                EventBus.getDefault().post(new DownloadEvent(url, DownloadEvent.ACTION_ONPAUSED));
            }

            @Override
            public void onCanceled(String id) {
                AppLogs.i(TAG,  "onCanceled: " + url);
                EventBus.getDefault().post(new DownloadEvent(url, DownloadEvent.ACTION_ONCANCELED));
            }

            @Override
            public void onCompleted(String id, String filePath) {
                AppLogs.i(TAG,  "onCompleted: " + url);
                EventBus.getDefault().post(new DownloadEvent(url, DownloadEvent.ACTION_ONCOMPLETED));
            }

            @Override
            public void onFailed(String id, DownloadException e) {
                // The exception is only printed and logged. Subscribers get the failed action with
                // no cause attached.
                e.printStackTrace();
                AppLogs.i(TAG,  "onFailed: " + url);
                EventBus.getDefault().post(new DownloadEvent(url, DownloadEvent.ACTION_ONFAILED));
            }
        });
    }

    private void stopDownload(String url) {
        // Cancels using the URL as the key, the same value sent in the start intent.
        mExecutor.cancel(url);
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind. The service is driven only by start intents.
        return null;
    }

    /**
     * Inner class, so each event holds a reference to the service that created it. The action
     * constants tell which loader callback fired.
     */
    public class DownloadEvent{
        public DownloadEvent(String url, int action) {
            mUrl = url;
            mAction = action;
        }
        public static final int ACTION_UNKNOW = -1;
        public static final int ACTION_ONSTARTED = 0x00;
        public static final int ACTION_ONCONNECTING = 0x01;
        public static final int ACTION_ONCONNECTED = 0x02;
        public static final int ACTION_ONDOWNLOADING = 0x03;
        public static final int ACTION_ONCOMPLETED = 0x04;
        public static final int ACTION_ONPAUSED = 0x05;
        public static final int ACTION_ONCANCELED = 0x06;
        public static final int ACTION_ONFAILED = 0x07;

        private int process = 0;

        public int getProcess() {
            return process;
        }

        public void setProcess(int process) {
            this.process = process;
        }

        public int getAction() {
            return mAction;
        }

        public void setAction(int action) {
            this.mAction = action;
        }

        private int mAction;

        public String getUrl() {
            return mUrl;
        }

        public void setUrl(String url) {
            mUrl = url;
        }

        private String mUrl;
    }
}
