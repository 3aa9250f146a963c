package com.nortetia.roav.player;

/**
 * Playback callbacks. The url argument is the string passed to play(). onPlayStop receives it even
 * though the player has already cleared it.
 */
public interface AudioPlayerListener {

    void onPlayStart(String url);

    void onPlayStop(String url);

    void onPlayPause(String url);

    void onPlayResume(String url);

    /**
     *
     * @param url Audio url.
     * @param duration Total duration, It is equal to {@link MediaPlayer#getDuration()}.
     * @param position Current play position, It is equal to {@link MediaPlayer#getCurrentPosition()}.
     * @param bufferPercent Buffer percent of stream media data source.
     *                      It always 100 on local media resources.
     */
    void onPlay(String url, long duration, long position, int bufferPercent);

    void onPlayError(String url, Exception e);

    void onPlayPrepare(String url);
}
