/*
 * Stand-in for android-gif-drawable's GifDrawable: the real package decodes with a native library
 * that cannot load on this build's JVM host. Own code, written from its caller: decodes a GIF
 * resource with the platform's own decoder (android.graphics.Movie, present on every API level the
 * app supports) and draws its frames while started. Frame positions for seekToFrame are read
 * from the GIF's own frame delays.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GifDrawable extends Drawable implements Animatable {

    private final Movie movie;
    /** Start time in ms of each frame within the animation. */
    private final int[] frameStarts;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Starts stopped here; the library's GifDrawable plays as soon as it is created.
     */
    private boolean running;
    private long startTime;
    /** Position in ms shown while stopped. */
    private int position;

    /**
     * @throws IOException if the resource is not a GIF the platform can decode
     */
    public GifDrawable(Resources res, int id) throws IOException {
        byte[] data;
        try (InputStream in = res.openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            data = out.toByteArray();
        }
        frameStarts = readFrameStarts(data);
        movie = Movie.decodeByteArray(data, 0, data.length);
        if (frameStarts == null || movie == null || movie.width() <= 0 || movie.height() <= 0) {
            throw new IOException("Resource " + id + " is not a decodable GIF");
        }
    }

    /**
     * Shows the frame with the given 0-based index (the last frame if the index is past the end).
     */
    public void seekToFrame(int frameIndex) {
        // A negative index shows the first frame here; the library throws
        // IndexOutOfBoundsException.
        int index = Math.max(0, Math.min(frameIndex, frameStarts.length - 1));
        position = frameStarts[index];
        startTime = SystemClock.uptimeMillis() - position;
        invalidateSelf();
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            startTime = SystemClock.uptimeMillis() - position;
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        if (running) {
            position = currentTime();
            running = false;
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void draw(Canvas canvas) {
        movie.setTime(currentTime());
        Rect bounds = getBounds();
        int save = canvas.save();
        canvas.translate(bounds.left, bounds.top);
        canvas.scale((float) bounds.width() / movie.width(), (float) bounds.height() / movie.height());
        movie.draw(canvas, 0, 0, paint);
        canvas.restoreToCount(save);
        // Redraw for the next frame while the animation runs.
        if (running && movie.duration() > 0) {
            invalidateSelf();
        }
    }

    private int currentTime() {
        int duration = movie.duration();
        if (!running || duration <= 0) {
            return position;
        }
        // Loops forever here; the library stops after the GIF's loop count.
        return (int) ((SystemClock.uptimeMillis() - startTime) % duration);
    }

    /**
     * Walks the GIF blocks and returns the start time in ms of each frame, from the delays of the
     * graphic control extensions (1/100 s units); null if the data is not a GIF.
     */
    private static int[] readFrameStarts(byte[] d) {
        if (d.length < 13 || d[0] != 'G' || d[1] != 'I' || d[2] != 'F') {
            return null;
        }
        int i = 13;
        int flags = d[10] & 0xff;
        if ((flags & 0x80) != 0) {
            i += 3 * (1 << ((flags & 0x07) + 1));
        }
        List<Integer> starts = new ArrayList<>();
        int time = 0;
        int delay = 0;
        while (i < d.length) {
            int block = d[i++] & 0xff;
            if (block == 0x21 && i < d.length) {
                int label = d[i++] & 0xff;
                if (label == 0xf9 && i + 4 < d.length) {
                    delay = ((d[i + 2] & 0xff) | ((d[i + 3] & 0xff) << 8)) * 10;
                }
                i = skipSubBlocks(d, i);
            } else if (block == 0x2c && i + 9 <= d.length) {
                int imageFlags = d[i + 8] & 0xff;
                i += 9;
                if ((imageFlags & 0x80) != 0) {
                    i += 3 * (1 << ((imageFlags & 0x07) + 1));
                }
                i = skipSubBlocks(d, i + 1);
                starts.add(time);
                time += delay;
                delay = 0;
            } else {
                break;
            }
        }
        if (starts.isEmpty()) {
            return null;
        }
        int[] result = new int[starts.size()];
        for (int k = 0; k < result.length; k++) {
            result[k] = starts.get(k);
        }
        return result;
    }

    private static int skipSubBlocks(byte[] d, int i) {
        while (i < d.length) {
            int size = d[i++] & 0xff;
            if (size == 0) {
                break;
            }
            i += size;
        }
        return i;
    }

    @Override
    public int getIntrinsicWidth() {
        return movie.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return movie.height();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
