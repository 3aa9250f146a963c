/*
 * Plays audio through one MediaPlayer behind the IAudioPlayer interface. play picks a data source
 * by URL prefix (app asset, raw resource id, a file still being written on API 23+, or any other
 * URL handed over as is), prepares it asynchronously, and lets the prepared callback seek and
 * start. The State field is shared by the public calls and the MediaPlayer callbacks, so a pause
 * or stop made while preparing is honoured when preparation ends. While playing, a main-thread
 * handler reports position to the listener every 25 ms. stop resets the player for the next play;
 * release frees it.
 */
package com.nortetia.roav.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AudioPlayer implements IAudioPlayer {

    private Context mContext;
    private MediaPlayer mMediaPlayer;
    private AudioPlayerListener mListener;
    /**
     * Starts as STOPPED, so the first play call skips stop().
     */
    private AudioPlayer.State mState = AudioPlayer.State.STOPPED;
    private String mDataSourceUrl;
    /**
     * Last buffer percentage passed to onPlay. stop resets it to 0, and non-http sources force it
     * to 100.
     */
    private int mBufferPercent;
    private Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by onPrepared and cleared by stop. resume uses it to choose between starting the player
     * now and waiting for onPrepared.
     */
    private boolean mPrepared;

    /**
     * @param streamType audio stream type, see {@code AudioManager}.
     */
    public AudioPlayer(Context context, int streamType) {
        // Asset and raw resource lookups in play go through the application context.
        mContext = context.getApplicationContext();
        mMediaPlayer = new MediaPlayer();
        // Holds a partial wake lock while playing, so the CPU keeps running with the screen off.
        mMediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        mMediaPlayer.setAudioStreamType(streamType);
        mMediaPlayer.setOnCompletionListener(mCompletionListener);
        mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
    }

    @Override
    public void setAudioPlayerListener(AudioPlayerListener listener) {
        this.mListener = listener;
    }

    @Override
    public void play(String dataSourceUrl, long offsetInMilliseconds) {
        // Stopping resets the MediaPlayer to the idle state, which setDataSource below requires.
        if (mState != AudioPlayer.State.STOPPED) {
            stop();
        }
        mDataSourceUrl = dataSourceUrl;

        try {
            Uri uri = Uri.parse(dataSourceUrl);
            if (dataSourceUrl.startsWith("asset")) {
                final String asset = uri.getLastPathSegment();
                AssetFileDescriptor assetFileDescriptor = mContext.getAssets().openFd(asset);
                if (assetFileDescriptor != null) {
                    mMediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                    // setDataSource has already received the descriptor, offset and length, so the
                    // asset descriptor is closed at once.
                    assetFileDescriptor.close();
                } else {
                    throw new IOException("data source error!");
                }
            } else if (dataSourceUrl.startsWith("rawresource")) {
                final String resource = uri.getLastPathSegment();
                final AssetFileDescriptor assetFileDescriptor = mContext.getResources().openRawResourceFd(Integer.parseInt(resource));
                if (assetFileDescriptor != null) {
                    mMediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                    assetFileDescriptor.close();
                } else {
                    throw new IOException("data source error!");
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && dataSourceUrl.startsWith("rww")
                && isWritableFile(uri.getPath())) {
                // MediaDataSource exists from API 23. The path must name an existing, writable
                // regular file, or the URL falls through to the plain string branch.
                File file = new File(uri.getPath());
                mMediaPlayer.setDataSource(new RWWFileMediaDataSource(file));
            }else{
                mMediaPlayer.setDataSource(dataSourceUrl);
            }
            // A new listener for each play carries this call's offset into onPrepared.
            mMediaPlayer.setOnPreparedListener(new WithSeekPreparedListener(offsetInMilliseconds));
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            // Set before prepareAsync so onPrepared can see whether stop() or pause() ran while
            // preparing. After stop() it does nothing; after pause() it only seeks.
            mState = State.IN_READY;
            mMediaPlayer.prepareAsync();
            if (mListener != null) {
                mListener.onPlayPrepare(mDataSourceUrl);
            }
        } catch (Exception e) {
            if (mListener != null) {
                mListener.onPlayError(dataSourceUrl, e);
            }
            stop();
        }
    }

    @Override
    public void pause() {
        // From IN_READY the MediaPlayer has not been started, so only the state changes.
        // onPrepared then seeks but does not start.
        if (mState == AudioPlayer.State.PLAYING || mState == AudioPlayer.State.IN_READY) {
            if (mState == AudioPlayer.State.PLAYING) {
                mMediaPlayer.pause();
            }
            mState = AudioPlayer.State.PAUSED;
            if (mListener != null) {
                mListener.onPlayPause(mDataSourceUrl);
            }
        }
    }

    @Override
    public void resume() {
        if (mState == AudioPlayer.State.PAUSED) {
            // Callbacks are cleared before playerLoop so only one progress loop runs. If
            // preparation is still pending, the state goes back to IN_READY and onPrepared or the
            // seek callback starts playback.
            if (mPrepared) {
                mMediaPlayer.start();
                mState = AudioPlayer.State.PLAYING;
                mMainThreadHandler.removeCallbacksAndMessages(null);
                playerLoop();
            } else {
                mState = AudioPlayer.State.IN_READY;
            }
            if (mListener != null) {
                mListener.onPlayResume(mDataSourceUrl);
            }
        }
    }

    @Override
    public void stop() {
        if (mState != AudioPlayer.State.STOPPED) {
            // The URL is captured before it is cleared, so onPlayStop still receives it.
            String dataSource = mDataSourceUrl;
            // stop followed by reset returns the MediaPlayer to idle, ready for the next
            // setDataSource.
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mState = State.STOPPED;
            mDataSourceUrl = null;
            mBufferPercent = 0;
            mPrepared = false;
            if (mListener != null) {
                mListener.onPlayStop(dataSource);
            }
        }
    }

    @Override
    public AudioPlayer.State getState() {
        return mState;
    }

    @Override
    public void release() {
        // Stopping first sends onPlayStop to the listener before the native player is freed.
        stop();
        mMediaPlayer.release();
    }

    @Override
    public void setVolume(float volume) {
        mMediaPlayer.setVolume(volume, volume);
    }

    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Sends a final progress report with buffer 100, then stops. Completions in PAUSED or
            // STOPPED state are ignored.
            if (mState == State.PLAYING || mState == State.IN_READY) {
                if (mListener != null) {
                    mListener.onPlay(mDataSourceUrl, mp.getDuration(), mp.getCurrentPosition(), 100);
                }
                stop();
            }
        }
    };

    private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Avoid local resources affecting MediaPlayer's percent update
            mBufferPercent = mDataSourceUrl == null || !mDataSourceUrl.startsWith("http") ? 100 : percent;
        }
    };

    private void playerLoop() {
        // The loop reschedules itself only while the state is PLAYING and the player is playing,
        // so pause, stop or completion end it at the next tick. 25 ms gives about 40 reports a
        // second.
        mMainThreadHandler.postDelayed(() -> {
            if (mState == State.PLAYING && mMediaPlayer.isPlaying()) {
                postProgress();
                playerLoop();
            }
        }, 25);
    }

    private void postProgress() {
        final int position = mMediaPlayer.getCurrentPosition();
        if (mListener != null) {
            mListener.onPlay(mDataSourceUrl, mMediaPlayer.getDuration(), position, mBufferPercent);
        }
    }

    class WithSeekPreparedListener implements MediaPlayer.OnPreparedListener {

        private long offsetInMilliseconds;

        public WithSeekPreparedListener(long offsetInMilliseconds) {
            this.offsetInMilliseconds = offsetInMilliseconds;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Set even if stop ran meanwhile. The state check below then skips everything, because
            // stop leaves the state as STOPPED.
            mPrepared = true;
            if (mState == State.IN_READY || mState == State.PAUSED) {
                // Avoid local resources affecting MediaPlayer's percent update
                if (mDataSourceUrl != null && !mDataSourceUrl.startsWith("http")) {
                    mBufferPercent = 100;
                }

                // With a positive offset, seek first and start only when the seek completes and
                // the state is still IN_READY. A pause taken meanwhile leaves the player waiting
                // at the offset until resume. Zero or negative offsets start immediately.
                if (offsetInMilliseconds > 0) {
                    mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mediaPlayer) {
                            if (mState == State.IN_READY) {
                                start();
                            }
                        }
                    });
                    // seekTo takes an int millisecond position, so the long offset is narrowed.
                    mp.seekTo((int) offsetInMilliseconds);
                } else if (mState == State.IN_READY) {
                    start();
                }
            }
        }

        /**
         * Shared by the seek and no-seek paths. It reports onPlayStart and begins the progress
         * loop.
         */
        private void start() {
            mMediaPlayer.start();
            mState = State.PLAYING;
            if (mListener != null) {
                mListener.onPlayStart(mDataSourceUrl);
            }
            playerLoop();
        }

    }


    private boolean isWritableFile(String filePath) {
        File file = new File(filePath);
        return file.exists() && file.isFile() && file.canWrite();
    }


    /**
     * Serves a file that another writer is still appending to. The writer marks completion by
     * ending the file with the ASCII trailer "EOF". Until that trailer is seen, reads wait for
     * more data, and the trailer bytes are never returned as audio.
     */
    private static class RWWFileMediaDataSource extends MediaDataSource {


        private RWWFileMediaDataSource(File file) throws IOException {
            mRWWAccessFile = new RandomAccessFile(file, "r");
        }

        private RandomAccessFile mRWWAccessFile;
        private boolean hasEOF;
        private static final int EOF_LENGTH = "EOF".getBytes().length;

        @Override
        public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
            if (mRWWAccessFile == null) {
                return -1;
            }
            // Checks for the trailer only while it has not been seen. Then it waits in 50 ms
            // sleeps until the length exceeds position + 3. For example, position 1000 waits until
            // the file holds at least 1004 bytes.
            if (!hasEOF) {
                if (mRWWAccessFile.length() > EOF_LENGTH) {
                    mRWWAccessFile.seek(mRWWAccessFile.length() - EOF_LENGTH);
                    final byte[] eofByte = new byte[EOF_LENGTH];
                    mRWWAccessFile.read(eofByte);
                    hasEOF = "EOF".equals(new String(eofByte));
                }
                while (!hasEOF && mRWWAccessFile.length() - EOF_LENGTH <= position) {
                    SystemClock.sleep(50);
                }
            }
            mRWWAccessFile.seek(position);
            // The last EOF_LENGTH bytes are always excluded. For example, with length 1003,
            // position 900 and size 200, it reads min(200, 1003 - 3 - 900) = 100 bytes.
            int readLength = (int) Math.min(size, mRWWAccessFile.length() - EOF_LENGTH - position);
            return mRWWAccessFile.read(buffer, offset, readLength);
        }

        @Override
        public long getSize() throws IOException {
            // The size is known only once the trailer has been seen. Returning -1 tells
            // MediaDataSource that the size is unknown.
            if (mRWWAccessFile != null && hasEOF) {
                return mRWWAccessFile.length() - EOF_LENGTH;
            }
            return -1;
        }

        @Override
        public void close() throws IOException {
            if (mRWWAccessFile != null) {
                mRWWAccessFile.close();
            }
        }
    }

}
