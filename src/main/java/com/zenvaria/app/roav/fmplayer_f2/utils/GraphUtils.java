package com.zenvaria.app.roav.fmplayer_f2.utils;

import android.content.Context;

public class GraphUtils {

    /** Density-independent pixels to pixels, rounded. */
    public static int dip2px(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
