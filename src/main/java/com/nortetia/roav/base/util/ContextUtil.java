package com.nortetia.roav.base.util;

import android.content.Context;

public class ContextUtil {

    /**
     * Width of the screen in pixels, in the current orientation.
     */
    public static int getScreenWidth(Context context) {
        // Pixels, not dp, so convert before comparing with layout sizes.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
