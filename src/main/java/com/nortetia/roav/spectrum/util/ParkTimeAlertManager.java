/*
 * Singleton that schedules a wake-up broadcast to ParkingTimeReceiver at a given wall-clock time.
 * It also plays a raw alert sound that repeats until eight plays finish or the alert is stopped.
 * Player events are forwarded to registered listeners, except stops, which only go out once the
 * repeat loop ends. The shared fields hasCancelPlaying and playTimes drive that loop, and
 * startPlayingAlert resets both. cancelClock cancels the alarm and releases the player, and the
 * next play rebuilds the player lazily.
 */
package com.nortetia.roav.spectrum.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.qc.app.common.R;
import com.qc.app.common.utils.AlertClockExecutor;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.adapt.level.PendingIntentSafe;
import com.nortetia.roav.player.AudioPlayer;
import com.nortetia.roav.player.AudioPlayerListener;
import com.nortetia.roav.player.PlayItem;
import com.nortetia.roav.spectrum.ui.ParkingTimeReceiver;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class ParkTimeAlertManager implements AlertClockExecutor {

    private static final String TAG = "ParkingTimeAlert";
    private final Context mContext;
    private AlarmManager alarmManager;
    private AudioPlayer audioPlayer;
    private static final String PARKING_NOTIFY_ACTION = "com.nortetia.roav.charger.parkingNotify.ALERT";
    /**
     * Set by stopPlayingAlert and cleared by startPlayingAlert; read on each stop to decide
     * whether to replay.
     */
    private boolean hasCancelPlaying;
    /**
     * A plain list, so a listener added twice is notified twice.
     */
    private ArrayList<AudioPlayerListener> audioPlayerListeners = new ArrayList<>();
    /**
     * Number of plays finished since the last startPlayingAlert.
     */
    private int playTimes;

    /**
     * 播放时通知
     */
    private void initParkTimeAlert() {
        // Also called from innerPlay after releasePlay has cleared the player, which fetches the
        // AlarmManager again as well.
        audioPlayer = new AudioPlayer(mContext, AudioManager.STREAM_MUSIC);
        audioPlayer.setAudioPlayerListener(new AudioPlayerListener() {
            @Override
            public void onPlayPrepare(String playUrl) {
                for (AudioPlayerListener listener : audioPlayerListeners) {
                    listener.onPlayPrepare(playUrl);
                }
            }

            @Override
            public void onPlayStart(String playUrl) {
                LogUtil.d(TAG, "onPlayStart" + System.currentTimeMillis());
                for (AudioPlayerListener listener : audioPlayerListeners) {
                    listener.onPlayStart(playUrl);
                }
            }

            @Override
            public void onPlay(String playUrl, long totalDuration, long currentDuration, int percent) {
                for (AudioPlayerListener listener : audioPlayerListeners) {
                    listener.onPlay(playUrl, totalDuration, currentDuration, percent);
                }
            }

            @Override
            public void onPlayStop(String playUrl) {
                LogUtil.d(TAG, "onPlayStop" + System.currentTimeMillis() + "playTimes" + playTimes + "hasCancelPlaying" + hasCancelPlaying);
                // Example: after startPlayingAlert playTimes is 0. Stops one to seven raise it to
                // 1..7 and replay the sound. The eighth stop makes it 8 and is the only stop
                // listeners see. Each replay still forwards onPlayStart.
                playTimes++;
                if (hasCancelPlaying || playTimes >= 8) {//播放8次
                    for (AudioPlayerListener listener : audioPlayerListeners) {
                        listener.onPlayStop(playUrl);
                    }
                } else {
                    innerPlay();
                }
            }

            @Override
            public void onPlayError(String playUrl, Exception e) {

            }

            @Override
            public void onPlayPause(String playUrl) {
                // A pause is reported to listeners as a stop.
                for (AudioPlayerListener listener : audioPlayerListeners) {
                    listener.onPlayStop(playUrl);
                }
            }

            @Override
            public void onPlayResume(String playUrl) {
                for (AudioPlayerListener listener : audioPlayerListeners) {
                    listener.onPlayResume(playUrl);
                }
            }
        });
        alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    private ParkTimeAlertManager() {
        // The application context is held, so the singleton keeps no Activity alive.
        mContext = ContextUtils.getInstance().getContext();
        initParkTimeAlert();
    }

    /**
     * The holder class defers creating the instance until the first getInstance call; JVM class
     * initialization runs it once.
     */
    private static class InnerClass {
        static ParkTimeAlertManager instance = new ParkTimeAlertManager();
    }

    //为当前时刻创建当前物理播放器进行播放
    public void startPlayingAlert() {
        LogUtil.d(TAG, "startPlayingAlert" + System.currentTimeMillis());
        // Resetting both fields gives a fresh run of eight plays even after an earlier stop.
        hasCancelPlaying = false;
        playTimes = 0;
        innerPlay();
    }

    private void innerPlay() {
        // Every repeat plays the same raw resource from position 0.
        PlayItem playItem = PlayItem.buildFromRaw(R.raw.med_system_alerts_melodic_02);
        if (audioPlayer == null) {
            initParkTimeAlert();
        }
        audioPlayer.play(playItem.url, 0);
    }

    //为当前时刻取消当前物理播放器
    public void stopPlayingAlert() {
        // The flag is set before stopping, so any onPlayStop that follows forwards to listeners
        // instead of replaying.
        hasCancelPlaying = true;
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
    }

    private void releasePlay() {
        // After release the field is null, which makes innerPlay build a new player.
        if (audioPlayer == null) return;
        audioPlayer.release();
        audioPlayer = null;
    }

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

    //对外提供
    public static ParkTimeAlertManager getInstance() {
        return InnerClass.instance;
    }

    @Override
    public void setAlertClock(long parkingStartTime) {
        Log.d("MISS", " setAlertClock ------- " + Build.MANUFACTURER);
        // parkingStartTime is used as the RTC_WAKEUP trigger time in epoch milliseconds, so a
        // future trigger logs a negative difference here.
        LogUtil.d(TAG, "setAlertClock" + (System.currentTimeMillis() - parkingStartTime));
        Intent intent = new Intent(PARKING_NOTIFY_ACTION);
        intent.setClass(mContext, ParkingTimeReceiver.class);
        // Request code 0 and the same intent give one slot. FLAG_CANCEL_CURRENT cancels the
        // previous PendingIntent, so only the latest schedule can fire.
        PendingIntent pendingIntent = PendingIntentSafe.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Devices whose manufacturer contains "ZTE" and run API 23 or 25 get the inexact set().
        // All others get an exact alarm, and on API 23 and up it may also fire while the device
        // idles.
        if (Pattern.compile("ZTE").matcher(android.os.Build.MANUFACTURER.toUpperCase()).find() && (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.M || android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1)) {
            Log.e("MISS", "我是ZTE");
            alarmManager.set(AlarmManager.RTC_WAKEUP, parkingStartTime, pendingIntent);
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, parkingStartTime, pendingIntent);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, parkingStartTime, pendingIntent);
            }
        }
    }

    @Override
    public void cancelClock() {
        // With no AlarmManager this returns early and does not release the player either.
        if (alarmManager == null) return;
        Intent intent = new Intent(PARKING_NOTIFY_ACTION);
        // must match the intent used in setAlertClock so the pending alarm is found
        intent.setClass(mContext, ParkingTimeReceiver.class);
        // FLAG_NO_CREATE returns null when nothing is scheduled, so no PendingIntent is created
        // just to cancel it.
        PendingIntent pendingIntentCancel = PendingIntentSafe.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntentCancel != null) {
            alarmManager.cancel(pendingIntentCancel);
        }
        // Cancelling also frees the player; a later startPlayingAlert recreates it.
        releasePlay();
    }
}
