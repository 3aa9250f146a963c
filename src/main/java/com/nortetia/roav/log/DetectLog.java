package com.nortetia.roav.log;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Log checker that pops a Toast when a message contains CJK ideographs or when log calls come too
 * often.
 */
final class DetectLog implements ILog {

    private int detectFlagV;
    private int detectFlagD;
    private int detectFlagI;
    private int detectFlagW;
    private int detectFlagE;
    private int detectFlagWtf;
    public VLog.DetectConfig.DetectFrequencyParams detectFrequencyParams;
    private Context context;
    private Handler mHandler;
    private ArrayBlockingQueue<Long> mQueue;
    /**
     * A single worker thread keeps the frequency queue touched by one thread at a time, in
     * submission order.
     */
    private ExecutorService mExecutor = Executors.newFixedThreadPool(1);

    DetectLog(VLog.DetectConfig inPut) {
        detectFlagV = inPut.detectFlagV;
        detectFlagD = inPut.detectFlagD;
        detectFlagI = inPut.detectFlagI;
        detectFlagW = inPut.detectFlagW;
        detectFlagE = inPut.detectFlagE;
        detectFlagWtf = inPut.detectFlagWtf;
        context = inPut.context;
        detectFrequencyParams = inPut.detectFrequencyParams;
        if (inPut.detectFrequencyParams == null) {
            // new 出实例，并且为默认
            detectFrequencyParams = new VLog.DetectConfig.DetectFrequencyParams();
        }
        // Capacity equals frequencyTimes, so the queue holds at most that many recent timestamps.
        mQueue = new ArrayBlockingQueue<>(detectFrequencyParams.frequencyTimes);
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void v(String tag, String msg) {
        // A flag of 0 enables both checks; otherwise bit 1 enables the character check and bit 2
        // the frequency check.
        if (detectFlagV == 0 || (detectFlagV & 1) == 1) {
            detectChinese(msg);
        }
        if (detectFlagV == 0 || (detectFlagV & 2) == 2) {
            detectFreQuency(tag, msg);
        }
    }

    @Override
    public void d(String tag, String msg) {
        if (detectFlagD == 0 || (detectFlagD & 1) == 1) {
            detectChinese(msg);
        }
        if (detectFlagD == 0 || (detectFlagD & 2) == 2) {
            detectFreQuency(tag, msg);
        }
    }

    @Override
    public void i(String tag, String msg) {
        if (detectFlagI == 0 || (detectFlagI & 1) == 1) {
            detectChinese(msg);
        }
        if (detectFlagI == 0 || (detectFlagI & 2) == 2) {
            detectFreQuency(tag, msg);
        }
    }

    @Override
    public void w(String tag, String msg) {
        if (detectFlagW == 0 || (detectFlagW & 1) == 1) {
            detectChinese(msg);
        }
        if (detectFlagW == 0 || (detectFlagW & 2) == 2) {
            detectFreQuency(tag, msg);
        }
    }

    @Override
    public void e(String tag, String msg) {
        if (detectFlagE == 0 || (detectFlagE & 1) == 1) {
            detectChinese(msg);
        }
        if (detectFlagE == 0 || (detectFlagE & 2) == 2) {
            detectFreQuency(tag, msg);
        }
    }

    @Override
    public void wtf(String tag, Throwable tr) {
        if ((detectFlagWtf == 0 || (detectFlagWtf & 1) == 1)) {
            if (tr != null) {
                detectChinese(tr.getMessage());
            }
        }
        if (detectFlagWtf == 0 || (detectFlagWtf & 2) == 2) {
            // An empty message is passed so the frequency toast shows only the tag for wtf calls.
            detectFreQuency(tag, "");
        }
    }

    @Override
    public void close() throws IOException {

    }

    private void detectChinese(final String msg) {
        // Null or empty messages are skipped before any work is queued.
        if (TextUtils.isEmpty(msg)) return;
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (DetectLog.isChineseCharacter(msg)) {
                    showToast("detectChinese:" + msg);
                }
            }
        });
    }

    /**
     * Toasts must be shown on the main thread, so the call is routed through runInMainThread.
     */
    private void showToast(final String msg) {
        runInMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fires when frequencyTimes calls land within frequencyTimeInterval ms; e.g. times 5, interval
     * 1000 means the 6th call within 1s of the oldest kept one triggers.
     */
    private void detectFreQuency(final String tag, final String msg) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                long oneTime = 0;
                // Only a full queue drops its oldest timestamp, so nothing is compared until
                // frequencyTimes calls have been recorded.
                if (mQueue.size() == detectFrequencyParams.frequencyTimes) {
                    oneTime = mQueue.poll();
                }
                if (oneTime != 0) {
                    if (currentTime - oneTime < detectFrequencyParams.frequencyTimeInterval) {
                        showToast("detectFreQuency :" + tag + ":" + msg);
                        // Clearing after a toast restarts the count, so one burst gives one toast
                        // instead of one per call.
                        mQueue.clear();
                    }
                }
                mQueue.add(currentTime);
            }
        });
    }

    /**
     * 判断一个字符串中是否含有中文
     *
     */
    public static boolean isChineseCharacter(String chineseStr) {
        // Checks each UTF-16 unit against 0x4E00..0x9FBB; characters outside this range, including
        // supplementary ones, are not counted.
        char[] charArray = chineseStr.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            // 利用字符判断
            boolean isChinese = charArray[i] >= 0x4E00 && charArray[i] <= 0x9FBB;
            if (isChinese) {
                return true;
            }
        }
        return false;
    }


    private void runInMainThread(Runnable runnable) {
        // Runs inline on the main thread and posts from any other thread.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            mHandler.post(runnable);
        } else {
            runnable.run();
        }
    }
}
