package com.nortetia.roav.player;

/**
 * Something to play, given by the url an IAudioPlayer takes. A raw resource becomes
 * "rawresource:///" followed by its id, the form AudioPlayer opens with openRawResourceFd.
 */
public class PlayItem {

    public static final String RAW_RESOURCE_SCHEME = "rawresource";

    public final String url;

    public PlayItem(String url) {
        this.url = url;
    }

    public static PlayItem buildFromRaw(int rawResId) {
        return new PlayItem(RAW_RESOURCE_SCHEME + ":///" + rawResId);
    }
}
