package com.nortetia.roav.player;

/**
 * A player of one audio source at a time (AudioPlayer on MediaPlayer, AudioPlayer2 on ExoPlayer).
 * play() starts from an offset, pause()/resume()/stop() move between the states below, and the
 * listener is told of every change.
 */
public interface IAudioPlayer {

    /** STOPPED until play(), IN_READY while the source prepares, then PLAYING or PAUSED. */
    enum State {
        STOPPED,
        IN_READY,
        PLAYING,
        PAUSED
    }

    void setAudioPlayerListener(AudioPlayerListener listener);

    /**
     * The offset counts milliseconds from the start of the source, so 0 plays from the beginning.
     */
    void play(String dataSourceUrl, long offsetInMilliseconds);

    void pause();

    void resume();

    void stop();

    State getState();

    void release();

    void setVolume(float volume);
}
