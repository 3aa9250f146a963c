/*
 * Decodes, rotates, scales, merges and saves Android bitmaps. Decoding from a file takes two
 * passes. A bounds-only pass fills outWidth and outHeight, calculateInSampleSize picks a
 * power-of-two reduction from them, and a full decode then uses that reduction. Rotation and
 * scaling both go through adjustBitmap, which recycles the input bitmap whenever it returns a
 * different one, so callers must keep only the returned bitmap. Saving a view first draws it into
 * a new bitmap and then compresses that bitmap to a file.
 */
package com.nortetia.roav.utils.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    public static Bitmap decodeBitmapFromStream(Context context, int resId) {
        return decodeBitmapFromStream(context, resId, Bitmap.Config.ARGB_8888);
    }

    /**
     * Returns whatever BitmapFactory.decodeStream gives, which is null when the resource data
     * cannot be decoded.
     */
    public static Bitmap decodeBitmapFromStream(Context context, int resId, Bitmap.Config inPreferredConfig) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = inPreferredConfig;
        options.inPurgeable = true;
        options.inInputShareable = true;
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, options);
    }

    /**
     * The view must already be laid out, because createBitmap rejects a width or height of zero.
     */
    public static Bitmap decodeBitmapFromView(View view, Config config) {
        if (view == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), config);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * With inJustDecodeBounds set, decodeFile allocates no pixels and returns null, but fills
     * outWidth and outHeight. On a decode error these are set to -1, and calculateInSampleSize
     * then returns 1.
     */
    public static BitmapFactory.Options decodeFileOptionsInJustDecodeBounds(String pathName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        return options;
    }

    /**
     * Parameters come in height-then-width order. The same options object carries the bounds into
     * the second, real decode.
     */
    public static Bitmap decodeFileReferenceRequestSize(String pathName,
                                                        int reqHeight,
                                                        int reqWidth) {
        BitmapFactory.Options options =
                decodeFileOptionsInJustDecodeBounds(pathName);
        options.inSampleSize = calculateInSampleSize(options, reqHeight, reqWidth);
        // Without clearing this flag, the second decode would again return only bounds and a null
        // bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

    public static Bitmap decodeFileInSampleSize(String pathName, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(pathName, options);
    }

    /**
     * Decodes from a file path, not a resource. It samples the image down toward the requested
     * size, then rotates it by degree, for example by the value from readImageDegree.
     */
    public static Bitmap decodeSampledBitmapFromResource(String pathName, int degree,
                                                         int reqHeight, int reqWidth) {
        Bitmap bitmap = decodeFileReferenceRequestSize(pathName, reqHeight, reqWidth);
        // 按角度旋转
        return adjustBitmapDegree(bitmap, degree);
    }

    /**
     * Example: an image of 4000 wide by 3000 high, with a request of 1000 by 1000. Then halfHeight
     * is 1500 and halfWidth is 2000. At a sample size of 1 both halves are at least 1000, so it
     * doubles to 2. At 2, 1500/2 = 750 is below 1000, so the loop stops and the decode is
     * 2000x1500. An image already within the request returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqHeight, int reqWidth) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps the halved
            // height and width no smaller than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static int calculateFileInSampleSize(String pathName, int reqHeight, int reqWidth) {
        return calculateInSampleSize(decodeFileOptionsInJustDecodeBounds(pathName),
                reqHeight, reqWidth);
    }

    /**
     * Maps the EXIF orientation to a clockwise rotation in degrees. Mirrored orientations, a
     * missing tag and an unreadable file all give 0.
     */
    public static int readImageDegree(String pathName) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(pathName);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            degree = 0;
        }
        return degree;
    }

    /**
     * Returns the raw EXIF strings with longitude first and latitude second, not decimal degrees.
     * An entry is null when its tag is absent, and the whole array is null on IOException.
     */
    public static String[] readImagePOI(String pathName) {
        String[] poi = null;
        try {
            ExifInterface exifInterface = new ExifInterface(pathName);
            poi = new String[] {
                    exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE),
                    exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE) };
        } catch (IOException ignored) {
        }
        return poi;
    }

    /**
     * Any multiple of 360, including 0 and -360 (Java's remainder is 0 for both), returns the same
     * bitmap untouched and unrecycled.
     */
    public static Bitmap adjustBitmapDegree(Bitmap data, int degree) {
        // 按角度旋转
        if (degree % 360 == 0) {
            return data;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return adjustBitmap(data, matrix);
    }

    /**
     * Each scale factor is truncated to four decimals. For example, 100 from 300 gives 0.3333, so
     * the output can differ slightly from the requested size.
     */
    public static Bitmap adjustBitmapSize(Bitmap data, int width, int height) {
        // check size
        if (data.getWidth() == width && data.getHeight() == height) {
            return data;
        }
        // adjust scale
        float scaleW = new BigDecimal(width).divide(new BigDecimal(data.getWidth()), 4, BigDecimal.ROUND_DOWN).floatValue();
        float scaleH = new BigDecimal(height).divide(new BigDecimal(data.getHeight()), 4, BigDecimal.ROUND_DOWN).floatValue();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleH);
        return adjustBitmap(data, matrix);
    }

    /**
     * createBitmap may hand back the source itself when nothing changes. The identity check stops
     * the returned bitmap from being recycled. Otherwise the source is recycled and must not be
     * drawn again.
     */
    private static Bitmap adjustBitmap(Bitmap data, Matrix matrix) {
        Bitmap adjustedBitmap = Bitmap.createBitmap(data, 0, 0, data.getWidth(), data.getHeight(), matrix, true);
        if (adjustedBitmap != data) {
            data.recycle();
        }
        return adjustedBitmap;
    }

    public static void saveBitmapAsFile(Bitmap bm, CompressFormat format, String fileName) throws IOException {
        saveBitmapAsFile(bm, format, new File(fileName));
    }

    public static void saveBitmapAsFile(Bitmap bm, CompressFormat format, File file) throws IOException {
        saveBitmapAsFile(bm, format, 100, file);
    }

    /**
     * A null or recycled bitmap, or a null file, is ignored silently. Missing parent directories
     * are created, and an existing file is overwritten. PNG ignores quality.
     */
    public static void saveBitmapAsFile(Bitmap bm, CompressFormat format, int quality, File file) throws IOException {
        if (bm == null || bm.isRecycled() || file == null) {
            return;
        }
        File parentFile = file.getParentFile();
        if (!parentFile.exists() && !parentFile.mkdirs()) {
            throw new IOException("Can not mkdirs: " + parentFile);
        }
        FileOutputStream out = new FileOutputStream(file);
        bm.compress(format, quality, out);
        out.flush();
        out.close();
    }


    public static void saveViewAsPngFile(View view, File file) throws IOException {
        // ARGB_8888 keeps the alpha channel that PNG can store.
        Bitmap bm = decodeBitmapFromView(view, Config.ARGB_8888);
        saveBitmapAsFile(bm, CompressFormat.PNG, file);
    }

    public static void saveViewAsJpegFile(View view, File file) throws IOException {
        // JPEG has no alpha, so RGB_565 halves the bitmap memory at no visible loss in the saved
        // file.
        Bitmap bm = decodeBitmapFromView(view, Config.RGB_565);
        saveBitmapAsFile(bm, CompressFormat.JPEG, file);
    }

    /**
     * Returns a mutable ARGB_8888 copy of secondBitmap with bitmap drawn centred on it. Neither
     * input is changed or recycled. Example: a 50x50 overlay on a 200x100 base is drawn at (75,
     * 25). A larger overlay gets negative offsets and is clipped.
     */
    public static Bitmap mergeBitmap(Bitmap secondBitmap, Bitmap bitmap) {
        int w = secondBitmap.getWidth();
        int h = secondBitmap.getHeight();
        Bitmap newBitmap = secondBitmap.copy(Config.ARGB_8888, true);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int posX = (w - bitmapWidth) / 2;
        int posY = (h - bitmapHeight) / 2;
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(bitmap, posX, posY, null);
        return newBitmap;
    }

}
