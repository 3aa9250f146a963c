package com.qc.app.library.other;

import android.content.Context;
import android.util.TypedValue;

/**
 * Screen size and dp conversion from the context's display metrics.
 */
public class DensityUtils {

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Pixels for the given size in dp.
     */
    public static float getMetricSize(Context context, int dp) {
        // Not rounded: 5 dp at density 2.625 gives 13.125, so callers cast or round the result
        // themselves.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
