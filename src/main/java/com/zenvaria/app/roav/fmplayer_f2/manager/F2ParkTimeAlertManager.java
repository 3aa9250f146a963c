/*
 * Schedules a parking-time alarm with AlarmManager that broadcasts to ParkingTimeReceiver, and
 * plays an alert tone on the music stream that repeats up to eight times. One AudioPlayer is
 * wrapped by one internal listener that counts finished plays and restarts the tone until the
 * count or a cancel stops it. That listener passes the other playback events on to the registered
 * listeners. startPlayingAlert resets the counter and cancel flag before the first play.
 * cancelClock removes the pending alarm and releases the player, which innerPlay rebuilds on the
 * next play.
 */
package com.zenvaria.app.roav.fmplayer_f2.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import com.zenvaria.app.roav.fmplayer_f2.receiver.ParkingTimeReceiver;
import com.qc.app.common.R;
import com.qc.app.common.utils.AlertClockExecutor;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.adapt.level.PendingIntentSafe;
import com.nortetia.roav.player.AudioPlayer;
import com.nortetia.roav.player.AudioPlayerListener;
import com.nortetia.roav.player.PlayItem;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class F2ParkTimeAlertManager implements AlertClockExecutor {
    private static final String TAG = "ParkingTimeAlert";
    private AlarmManager am;
    private AudioPlayer audioPlayer;
    /**
     * Duplicates are kept, so a listener added twice is notified twice and needs two removals.
     */
    private ArrayList<AudioPlayerListener> audioPlayerListeners = new ArrayList<>();
    /**
     * Set by stopPlayingAlert and cleared by startPlayingAlert; while it is set, a finished play
     * is not restarted.
     */
    private boolean hasCancelPlaying;
    private final Context mContext;
    /**
     * Count of completed plays since startPlayingAlert, incremented in onPlayStop.
     */
    private int playTimes;
    private static final String PARKING_NOTIFY_ACTION = "com.nortetia.roav.charger.parkingNotify.ALERT";

    private F2ParkTimeAlertManager() {
        mContext = ContextUtils.getInstance().getContext();
        initParkTimeAlert();
    }

    private void initParkTimeAlert() {
        audioPlayer = new AudioPlayer(mContext, AudioManager.STREAM_MUSIC);
        // Single internal listener: most events pass straight through to audioPlayerListeners,
        // while stop is intercepted to drive the repeat loop.
        audioPlayer.setAudioPlayerListener(new AudioPlayerListener() {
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
                // The count rises before the check, so after a reset to 0 the tone plays eight
                // times: stops one through seven start a replay, and the eighth stop (count 8) is
                // the first that listeners see.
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
            public void onPlayError(String url, Exception e) {

            }

            // A pause is reported to listeners as a stop, but unlike onPlayStop it leaves
            // playTimes alone and starts no replay.
            @Override
            public void onPlayPause(String url) {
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
        am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    public void startPlayingAlert() {
        LogUtil.d(TAG, "startPlayingAlert" + System.currentTimeMillis());
        // Both resets must come before innerPlay; a cancel flag or count left over from an earlier
        // run would end the loop after the first play.
        hasCancelPlaying = false;
        playTimes = 0;
        innerPlay();
    }

    private void innerPlay() {
        PlayItem playItem = PlayItem.buildFromRaw(R.raw.med_system_alerts_melodic_02);
        // The player is null after releasePlay (reached through cancelClock); rebuilding it also
        // re-registers the internal listener and fetches the AlarmManager again.
        if (audioPlayer == null) {
            initParkTimeAlert();
        }
        audioPlayer.play(playItem.url, 0);

    }

    public void stopPlayingAlert() {
        // The flag is set before stop so that any onPlayStop callback the stop produces goes to
        // listeners instead of starting another play.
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

    public static F2ParkTimeAlertManager getInstance() {
        return InnerClass.instance;
    }

    @Override
    public void setAlertClock(long parkAlertTime) {
        // The logged value is now minus the target time, which is negative while the alarm is
        // still in the future.
        LogUtil.d(TAG, "setAlertClock" + (System.currentTimeMillis() - parkAlertTime));

        Intent intent = new Intent(PARKING_NOTIFY_ACTION);
        intent.setClass(mContext, ParkingTimeReceiver.class);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces the earlier pending intent for this
        // action and receiver, so a new call supersedes the previous alarm.
        PendingIntent pi = PendingIntentSafe.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Manufacturers whose upper-cased name contains ZTE get the inexact set call on API 23 or
        // 25. Every other case gets an exact alarm: setExactAndAllowWhileIdle, which may fire
        // during Doze idle, on API 23 and above, and setExact below that.
        Pattern pattern = Pattern.compile("ZTE");
        Matcher matcher = pattern.matcher(android.os.Build.MANUFACTURER.toUpperCase());
        boolean isZTE = matcher.find();
        if (isZTE && (Build.VERSION.SDK_INT == Build.VERSION_CODES.M || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1)) {
            am.set(AlarmManager.RTC_WAKEUP, parkAlertTime, pi);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, parkAlertTime, pi);
            } else {
                am.setExact(AlarmManager.RTC_WAKEUP, parkAlertTime, pi);
            }
        }
    }

    @Override
    public void cancelClock() {
        if (am == null) {
            return;
        }
        Intent intent = new Intent(PARKING_NOTIFY_ACTION);
        // must match the intent used in setAlertClock, component included
        intent.setClass(mContext, ParkingTimeReceiver.class);
        // FLAG_NO_CREATE yields null when no matching pending intent exists, so with no alarm set
        // nothing is cancelled and no intent is created.
        PendingIntent pi = PendingIntentSafe.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_NO_CREATE);
        if (pi != null) {
            am.cancel(pi);
        }
        // The player is released even when no alarm was pending; the next innerPlay rebuilds it.
        releasePlay();
    }

    private static class InnerClass {
        static F2ParkTimeAlertManager instance = new F2ParkTimeAlertManager();
    }
}
