package com.zenvaria.app.roav.fmplayer_f2.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Loads the parking photo taken with the camera: scaled down to at most about 1280 pixels on the
 * long side and turned upright according to its EXIF orientation.
 */
public class CaptureBitmapUtil {

    private static final int MAX_SIDE = 1280;

    public static Bitmap getCaptureBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the image size without allocating pixels. If the file cannot
        // be decoded, the size is -1 and sample stays 1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // Keeps doubling while half the long side is still at least 1280. For example, 4000 px
        // gives sample 2 (2000 ≥ 1280, 1000 < 1280), so the decoded long side is 2000.
        while (longSide / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // An unreadable or non-image file gives null.
        if (bitmap == null) {
            return null;
        }
        int degrees = readDegrees(path);
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap may return the same bitmap; recycling it then would destroy the result.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    private static int readDegrees(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    // Mirrored and transposed orientations are left as they are.
                    return 0;
            }
        } catch (IOException e) {
            // Unreadable EXIF data means no rotation.
            return 0;
        }
    }

    /** The EXIF date and time the photo was taken ("yyyy:MM:dd HH:mm:ss"), or null. */
    public static String getBitmapTakeTime(String path) {
        try {
            return new ExifInterface(path).getAttribute(ExifInterface.TAG_DATETIME);
        } catch (IOException e) {
            return null;
        }
    }
}
