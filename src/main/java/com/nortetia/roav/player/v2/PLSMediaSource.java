/*
 * Plays a PLS playlist by first downloading and parsing the playlist, then handing playback to a
 * child source built for the first URL it lists. prepareSource starts a Loader that fetches
 * manifestUri and parses it with parsePlaylist, and the Loader then calls back into
 * onLoadCompleted or onLoadError. onLoadCompleted picks an HLS or an extractor-based child source,
 * prepares it with the same player and relays its timeline to the listener given to prepareSource.
 * Creating and releasing periods is then delegated to that child, so those calls depend on
 * onLoadCompleted having run first.
 */
package com.nortetia.roav.player.v2;

import android.net.Uri;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.Loader;
import com.google.android.exoplayer2.upstream.ParsingLoadable;
import com.nortetia.roav.player.util.PLSParseUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class PLSMediaSource implements MediaSource, Loader.Callback<ParsingLoadable<List<String>>> {

    private final Uri manifestUri;
    private final DataSource.Factory dataSourceFactory;
    private ExoPlayer player;
    private Loader initialPlaylistLoader;
    /**
     * Child source for the playlist's first URL; it stays null until the playlist load completes.
     */
    private MediaSource mediaSource;
    private Listener sourceListener;

    public PLSMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory) {
        this.manifestUri = manifestUri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public void prepareSource(ExoPlayer player, boolean isTopLevelSource, Listener listener) {
        this.player = player;
        this.sourceListener = listener;
        initialPlaylistLoader = new Loader("PLSMediaSource:MasterPlaylist");
        ParsingLoadable.Parser<List<String>> parser = PLSMediaSource::parsePlaylist;
        // The loadable reads manifestUri through a fresh data source and passes the stream to
        // parsePlaylist; 4 is its data type argument.
        ParsingLoadable<List<String>> initialPlaylistLoadable = new ParsingLoadable<>(dataSourceFactory
                .createDataSource(), manifestUri, 4, parser);

        // This object receives the completion, cancel and error callbacks, and 1 is the default
        // minimum retry count handed to the loader.
        initialPlaylistLoader.startLoading(initialPlaylistLoadable, this, 1);
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        // The playlist load is checked first, then the child source once it exists.
        initialPlaylistLoader.maybeThrowError();
        if (mediaSource != null) mediaSource.maybeThrowSourceInfoRefreshError();
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator) {
        return mediaSource.createPeriod(id, allocator);
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        mediaSource.releasePeriod(mediaPeriod);
    }

    @Override
    public void releaseSource() {
        // Releases the playlist loader and, once created, the child source.
        if (initialPlaylistLoader != null) initialPlaylistLoader.release();
        if (mediaSource != null) mediaSource.releaseSource();
    }

    @Override
    public void onLoadCompleted(ParsingLoadable<List<String>> loadable, long elapsedRealtimeMs, long loadDurationMs) {
        // Only the first URL is used; parsePlaylist ensures the list holds at least one entry.
        Uri childUri = Uri.parse(loadable.getResult().get(0));

        String filePath = childUri.getPath();

        // The choice goes by the path's ending alone: for example /live/stream.m3u8 gets an
        // HlsMediaSource, while /radio/stream.mp3 falls to the extractor branch.
        if (filePath.endsWith("m3u") || filePath.endsWith("m3u8")) {
            mediaSource = new HlsMediaSource(childUri, dataSourceFactory, null, null);
        } else {
            mediaSource = new ExtractorMediaSource(childUri, dataSourceFactory, new DefaultExtractorsFactory(), null,
                    null);
        }

        // The child is prepared as a non-top-level source, and its listener forwards each timeline
        // and manifest unchanged to the listener saved in prepareSource.
        mediaSource.prepareSource(player, false, new Listener() {
            @Override
            public void onSourceInfoRefreshed(Timeline timeline, Object manifest) {
                sourceListener.onSourceInfoRefreshed(timeline, manifest);
            }
        });
    }

    @Override
    public void onLoadCanceled(ParsingLoadable<List<String>> loadable, long elapsedRealtimeMs, long loadDurationMs,
            boolean released) {
    }

    @Override
    public int onLoadError(ParsingLoadable<List<String>> loadable, long elapsedRealtimeMs, long loadDurationMs,
            IOException error) {
        // A ParserException stops loading for good and is later rethrown by
        // maybeThrowSourceInfoRefreshError; any other IOException, including the one parsePlaylist
        // throws for an empty list, is retried.
        return error instanceof ParserException ? Loader.DONT_RETRY_FATAL : Loader.RETRY;
    }

    /**
     * Delegates parsing to PLSParseUtils and turns a null or empty result into an IOException, so
     * onLoadCompleted can rely on at least one entry.
     */
    static List parsePlaylist(Uri uri, InputStream inputStream) throws IOException {
        List<String> urlList = PLSParseUtils.parsePLS(inputStream);
        if (urlList == null || urlList.isEmpty()) {
            throw new IOException("No url found in pls file");
        }
        return urlList;
    }
}
