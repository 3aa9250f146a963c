package com.qc.app.library.popupdialog.util;

import android.content.Context;

/**
 * dp to pixel conversion, rounded to the nearest pixel.
 */
public class DpUtils {

    public static int dpToPx(Context context, float dp) {
        // Rounded, not truncated: 0.5 dp at density 1.5 is 0.75, which gives 1 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
