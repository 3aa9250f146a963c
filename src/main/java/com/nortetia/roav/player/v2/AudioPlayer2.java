/*
 * Plays audio through ExoPlayer behind the same IAudioPlayer interface. play asks an ordered list
 * of mappers for a MediaSource, prepares it with play-when-ready set, and seeks to the offset.
 * ExoPlayer state callbacks move the local State from IN_READY to PLAYING, sending onPlayStart
 * once. They also stop playback at the end, and report and stop on an error. Progress is reported
 * every 100 ms by a task posted to a dedicated HandlerThread, and pause, stop and release cancel
 * that task.
 */
package com.nortetia.roav.player.v2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.nortetia.roav.player.AudioPlayerListener;
import com.nortetia.roav.player.IAudioPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AudioPlayer2 implements IAudioPlayer, Player.EventListener {

    /**
     * Milliseconds between progress reports.
     */
    private static final int UPDATE_PROGRESS_INTERVAL = 100;

    private String mDataSourceUrl;
    private AudioPlayerListener mListener;
    private SimpleExoPlayer mPlayer;
    private DataSource.Factory mDataSourceFactory;
    private State mState;
    private HandlerThread mHandlerThread;
    /**
     * Volatile because it is written on the HandlerThread and read from the calling thread.
     */
    private volatile Handler mLoopHandler;
    /**
     * Order matters: findMediaSource returns the first non-null result, and addMediaSourceMapper
     * keeps ExtractorMediaSourceMapper after any added mapper.
     */
    private List<MediaSourceMapper> mMappers;

    public AudioPlayer2(Context context, int streamType) {
        TrackSelection.Factory factory = new AdaptiveTrackSelection.Factory(null);
        TrackSelector trackSelector = new DefaultTrackSelector(factory);
        mPlayer = ExoPlayerFactory.newSimpleInstance(
            new AudioRenderFactory(context), trackSelector
        );
        mPlayer.setAudioStreamType(streamType);
        // With this listener registered, onPlayerStateChanged and onPlayerError drive the local
        // state.
        mPlayer.addListener(this);

        mDataSourceFactory = new AudioDataSourceFactory(context);
        mState = State.STOPPED;
        // mLoopHandler is assigned on the new thread once its looper is ready, so it is briefly
        // null after start(). Every use of it checks for null first.
        mHandlerThread = new HandlerThread("AudioPlayer2") {
                        @Override
            protected void onLooperPrepared() {
                mLoopHandler = new Handler(getLooper());
            }
        };
        mHandlerThread.start();
        mMappers = new ArrayList<>();
        mMappers.add(new HLSMediaSourceMapper());
        mMappers.add(new PLSMediaSourceMapper());
        mMappers.add(new ExtractorMediaSourceMapper(new DefaultExtractorsFactory()));
    }

    @Override
    public void setAudioPlayerListener(AudioPlayerListener listener) {
        mListener = listener;
    }

    @Override
    public void play(String dataSourceUrl, long offsetInMilliseconds) {
        if (mState != State.STOPPED) {
            stop();
        }
        // A null or empty URL is reported as an error, and the state stays STOPPED.
        if (TextUtils.isEmpty(dataSourceUrl)) {
            if (mListener != null) {
                mListener.onPlayError(dataSourceUrl, new IOException("play uri is empty."));
            }
            return;
        }
        mDataSourceUrl = dataSourceUrl;
        // IN_READY lets onPlayerStateChanged send onPlayStart exactly once, when the player first
        // reports READY with play-when-ready on.
        mState = State.IN_READY;
        // Also undoes a setPlayWhenReady(false) left by an earlier pause.
        mPlayer.setPlayWhenReady(true);

        Uri uri = Uri.parse(dataSourceUrl);
        // Null if no mapper accepts the URI.
        MediaSource mediaSource = findMediaSource(uri);

        mPlayer.prepare(mediaSource);

        // 允许seekTo
        mPlayer.seekTo(offsetInMilliseconds);

        if (mListener != null) {
            mListener.onPlayPrepare(mDataSourceUrl);
        }
    }

    private MediaSource findMediaSource(Uri uri) {
        for (MediaSourceMapper mapper : mMappers) {
            MediaSource mediaSource = mapper.accept(uri, mDataSourceFactory);
            if (mediaSource != null) {
                return mediaSource;
            }
        }
        return null;
    }

    /**
     * Inserts just before ExtractorMediaSourceMapper, or at the front if there is none. With the
     * defaults [HLS, PLS, Extractor], the new mapper lands at index 2.
     */
    public void addMediaSourceMapper(MediaSourceMapper mapper) {

        int pos = 0;
        for (MediaSourceMapper oldMapper : mMappers) {
            if (oldMapper instanceof ExtractorMediaSourceMapper) {
                pos = mMappers.indexOf(oldMapper);
                break;
            }
        }
        mMappers.add(pos, mapper);
    }

    @Override
    public void pause() {
        if (mState == State.PLAYING || mState == State.IN_READY) {
            if (mLoopHandler != null) {
                mLoopHandler.removeCallbacks(mUpdatePlayProgressTask);
            }
            // The prepared source is kept, so resume only needs to set play-when-ready again.
            mPlayer.setPlayWhenReady(false);
            mState = State.PAUSED;
            if (mListener != null) {
                mListener.onPlayPause(mDataSourceUrl);
            }
        }
    }

    @Override
    public void resume() {
        if (mState == State.PAUSED) {
            mPlayer.setPlayWhenReady(true);
            // Progress reports restart from the next onPlayerStateChanged call. Because the state
            // becomes PLAYING here, onPlayStart is not sent for a play that was paused before it
            // became ready.
            mState = State.PLAYING;
            if (mListener != null) {
                mListener.onPlayResume(mDataSourceUrl);
            }
        }
    }

    @Override
    public void stop() {
        if (mState != State.STOPPED) {
            if (mLoopHandler != null) {
                mLoopHandler.removeCallbacks(mUpdatePlayProgressTask);
            }
            String dataSource = mDataSourceUrl;
            // ExoPlayer stop keeps the instance, so the next play can prepare a new source on it.
            mPlayer.stop();
            mState = State.STOPPED;
            mDataSourceUrl = null;
            if (mListener != null) {
                mListener.onPlayStop(dataSource);
            }
        }
    }

    @Override
    public State getState() {
        return mState;
    }

    @Override
    public void release() {
        stop();
        if (mLoopHandler != null) {
            mLoopHandler.removeCallbacksAndMessages(null);
        }
        // The thread is quit only after pending tasks are removed, and the player is detached from
        // this listener before release.
        mHandlerThread.quit();
        mPlayer.removeListener(this);
        mPlayer.release();
    }

    @Override
    public void setVolume(float volume) {
        mPlayer.setVolume(volume);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        // Ignores events after stop, including the state changes triggered by mPlayer.stop()
        // itself.
        if (mDataSourceUrl == null) {
            return;
        }
        if (playWhenReady && playbackState == Player.STATE_READY) {
            if (mState == State.IN_READY && mListener != null && mDataSourceUrl != null) {
                mListener.onPlayStart(mDataSourceUrl);
            }
            mState = State.PLAYING;
        }
        // Ended playback stops. Any other state refreshes progress, and that refresh restarts the
        // loop after resume.
        if (playbackState == Player.STATE_ENDED) {
            stop();
        } else {
            updatePlayProgress();
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if (mListener != null) {
            mListener.onPlayError(mDataSourceUrl, error);
        }
        // The URL is still set here, so the error is reported with it before stop clears it.
        stop();
    }

    @Override
    public void onPositionDiscontinuity() {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    private Runnable mUpdatePlayProgressTask = () -> updatePlayProgress();

    private void updatePlayProgress() {
        if (mLoopHandler == null || mPlayer == null || mListener == null || mDataSourceUrl == null) {
            return;
        }
        if (mState != State.PLAYING) {
            return;
        }

        // Any pending task is removed before one is reposted, so at most one report is queued.
        // Idle or ended playback ends the loop without reposting.
        mLoopHandler.removeCallbacks(mUpdatePlayProgressTask);
        int playbackState = mPlayer.getPlaybackState();
        if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED) {
            return;
        }
        long duration = mPlayer.getDuration();
        long position = mPlayer.getCurrentPosition();
        long bufferPos = mPlayer.getBufferedPosition();

        // -1 when the duration is unknown or zero. For example, 50000 ms buffered of a 200000 ms
        // track gives 25.
        int bufferPercent = duration <= 0 ? -1 : (int)(bufferPos * 100 / duration);
        mListener.onPlay(mDataSourceUrl, duration, position, bufferPercent);
        mLoopHandler.postDelayed(mUpdatePlayProgressTask, UPDATE_PROGRESS_INTERVAL);
    }
}
