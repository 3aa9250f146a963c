/*
 * Schedules a wake-up broadcast to ParkingTimeReceiver at a given wall-clock time and plays a
 * bundled alert sound in a loop of up to eight plays. One AudioPlayer is built at construction,
 * and its single internal listener forwards player events to the subscribers in
 * audioPlayerListeners while counting stops to decide whether to replay. startPlayingAlert resets
 * the counter and the cancel flag, and stopPlayingAlert sets the flag so the loop ends.
 * cancelClock removes the scheduled alarm and releases the player, which innerPlay rebuilds on its
 * next use. A single instance is created lazily through a holder class.
 */
package com.zenvaria.app.roav.fmplayer_f3.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.zenvaria.app.roav.fmplayer_f3.receiver.ParkingTimeReceiver;
import com.qc.app.common.R;
import com.qc.app.common.utils.AlertClockExecutor;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.adapt.level.PendingIntentSafe;
import com.nortetia.roav.player.AudioPlayer;
import com.nortetia.roav.player.AudioPlayerListener;
import com.nortetia.roav.player.PlayItem;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class F3ParkTimeAlertManager implements AlertClockExecutor {

    private final Context mContext;
    private AudioPlayer audioPlayer;
    private boolean hasCancelPlaying;//是否已取消响铃
    /**
     * Subscribers that receive the forwarded player events; null is ignored on add, and duplicates
     * are kept, so a listener added twice is called twice.
     */
    private ArrayList<AudioPlayerListener> audioPlayerListeners = new ArrayList<>();
    /**
     * Number of finished plays in the current alert, reset to 0 by startPlayingAlert and compared
     * with 8 in onPlayStop.
     */
    private int playTimes;
    private AlarmManager alarmManager;
    private static final String TAG = "ParkingTimeAlert";
    private static final String PARKING_NOTIFY_ACTION = "com.nortetia.roav.charger.parkingNotify.ALERT";

    private F3ParkTimeAlertManager() {
        mContext = ContextUtils.getInstance().getContext();
        initParkTimeAlert();
    }

    /**
     * 初始化警报铃声
     */
    private void initParkTimeAlert() {
        audioPlayer = new AudioPlayer(mContext, AudioManager.STREAM_MUSIC);

        audioPlayer.setAudioPlayerListener(new AudioPlayerListener() {
            @Override
            public void onPlayError(String url, Exception e) {

            }

            @Override
            public void onPlayPrepare(String url) {
                for (AudioPlayerListener audioPlayerListener : audioPlayerListeners) {
                    audioPlayerListener.onPlayPrepare(url);
                }
            }

            @Override
            public void onPlayStart(String url) {
                LogUtil.d(TAG, "onPlayStart" + System.currentTimeMillis());
                for (AudioPlayerListener audioPlayerListener : audioPlayerListeners) {
                    audioPlayerListener.onPlayStart(url);
                }
            }

            @Override
            public void onPlay(String url, long position, long duration, int percent) {
                for (AudioPlayerListener audioPlayerListener : audioPlayerListeners) {
                    audioPlayerListener.onPlay(url, position, duration, percent);
                }
            }

            @Override
            public void onPlayStop(String url) {
                LogUtil.d(TAG, "onPlayStop" + System.currentTimeMillis() + "playTimes" + playTimes + "hasCancelPlaying" + hasCancelPlaying);
                // Each stop counts as one finished play. Example: after startPlayingAlert the
                // count goes 1, 2 up to 7 with a replay each time; the eighth stop makes it 8, so
                // subscribers get onPlayStop only once, after the last play or after a cancel.
                playTimes++;
                if (!hasCancelPlaying && playTimes < 8) {
                    innerPlay();
                } else {
                    for (AudioPlayerListener audioPlayerListener : audioPlayerListeners) {
                        audioPlayerListener.onPlayStop(url);
                    }
                }
            }

            @Override
            public void onPlayPause(String url) {
                // A pause is reported to subscribers as a stop; it does not change playTimes or
                // trigger a replay.
                for (AudioPlayerListener audioPlayerListener : audioPlayerListeners) {
                    audioPlayerListener.onPlayStop(url);
                }
            }

            @Override
            public void onPlayResume(String url) {
                for (AudioPlayerListener audioPlayerListener : audioPlayerListeners) {
                    audioPlayerListener.onPlayResume(url);
                }
            }
        });

        alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * 响铃：播放默认铃声，最多播放8声
     */
    public void startPlayingAlert() {
        LogUtil.d(TAG, "startPlayingAlert" + System.currentTimeMillis());
        // Both must be reset before playing, otherwise a cancel flag left over from an earlier
        // alert would end the new loop after its first play.
        hasCancelPlaying = false;
        playTimes = 0;
        innerPlay();
    }

    private void innerPlay() {
        PlayItem playItem = PlayItem.buildFromRaw(R.raw.med_system_alerts_melodic_02);

        // audioPlayer is null after releasePlay, which cancelClock calls, so the player is rebuilt
        // here before use.
        if (audioPlayer == null) {
            initParkTimeAlert();
        }
        audioPlayer.play(playItem.url, 0);
    }

    /**
     * 停止当前正在播放的响铃
     */
    public void stopPlayingAlert() {
        // Set before stop so that a stop callback from the player, if one comes, ends the loop and
        // notifies subscribers instead of replaying.
        hasCancelPlaying = true;
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
    }

    private void releasePlay() {
        if (audioPlayer == null) {
            return;
        }
        audioPlayer.release();
        // Nulling the field lets innerPlay detect the release and rebuild the player.
        audioPlayer = null;
    }

    /**
     * 设置监听当前音乐播放状态
     *
     * @param audioPlayerListener 监听
     */
    public void addAlertPlayListener(AudioPlayerListener audioPlayerListener) {
        if (audioPlayerListener != null) {
            audioPlayerListeners.add(audioPlayerListener);
        }
    }

    public void removeAlertPlayListener(AudioPlayerListener audioPlayerListener) {
        if (audioPlayerListener != null) {
            audioPlayerListeners.remove(audioPlayerListener);
        }
    }

    @Override
    public void setAlertClock(long time) {
        // The logged value is now minus time, which is negative while the alarm still lies in the
        // future.
        LogUtil.d(TAG, "setAlertClock" + (System.currentTimeMillis() -time));
        // The action, the target class and request code 0 must match those in cancelClock, or the
        // cancel lookup cannot find this PendingIntent.
        Intent intent = new Intent(PARKING_NOTIFY_ACTION);
        intent.setClass(mContext, ParkingTimeReceiver.class);

        // FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent and creates a new one, so
        // a new schedule replaces the old alarm.
        PendingIntent broadcast = PendingIntentSafe.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Devices whose manufacturer contains ZTE and that run API 23 or 25 get the inexact set;
        // elsewhere API 23 and up use setExactAndAllowWhileIdle so the alarm can fire while idle,
        // and older versions use setExact. All use RTC_WAKEUP, so time is wall-clock milliseconds.
        if (Pattern.compile("ZTE").matcher(android.os.Build.MANUFACTURER.toUpperCase()).find()
                && (Build.VERSION.SDK_INT == Build.VERSION_CODES.M || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1)) {
            Log.e("MISS", "我是ZTE");
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, broadcast);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, broadcast);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, broadcast);
            }
        }
    }

    @Override
    public void cancelClock() {

        if (alarmManager == null) {
            return;
        }
        Intent intent = new Intent(PARKING_NOTIFY_ACTION);
        intent.setClass(mContext, ParkingTimeReceiver.class);
        // FLAG_NO_CREATE returns null rather than creating a PendingIntent when none matches, so
        // cancel runs only for an alarm that is scheduled.
        PendingIntent sender = PendingIntentSafe.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_NO_CREATE);
        if (sender != null) {
            alarmManager.cancel(sender);
        }
        //取消的时候，释放
        releasePlay();
    }

    public static F3ParkTimeAlertManager getInstance() {
        return F3ParkTimeAlertManager.InnerClass.instance;
    }

    /**
     * The instance is built when this holder class is first loaded by getInstance.
     */
    private static class InnerClass {
        static F3ParkTimeAlertManager instance = new F3ParkTimeAlertManager();
    }
}
