/*
 * Picks the guide animation offsets for the current screen. Each method reads the display width
 * and height and starts from a default dimension resource. It swaps in another resource only when
 * the pair matches one of a few exact sizes, and returns the value from getDimension.
 */
package com.zenvaria.app.roav.fmplayer_f2.utils;

import android.content.Context;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.qc.app.library.other.DensityUtils;

public class GuideAnimationUtils {
    /**
     * The default is f2_dp_94. 480x800 takes f2_dp_63 and 1080x1776 takes f2_dp_120. 720x1280 and
     * 1080x1920 pick the default resource again, so their result is unchanged.
     */
    public static float getFirstAnimationPosition(Context context) {

        int width = DensityUtils.getDisplayWidth(context);
        int height = DensityUtils.getDisplayHeight(context);
        float customSize = context.getResources().getDimension(R.dimen.f2_dp_94);
        // Matches are exact. A screen that differs by one unit in either dimension, or a rotated
        // one with width and height swapped, falls back to the default.
        if (width == 480 && height == 800) {
            customSize = context.getResources().getDimension(R.dimen.f2_dp_63);
        } else if (width == 720 && height == 1280) {
            customSize = context.getResources().getDimension(R.dimen.f2_dp_94);
        } else if (width == 1080 && height == 1920) {
            customSize = context.getResources().getDimension(R.dimen.f2_dp_94);
        } else if (width == 1080 && height == 1776) {
            customSize = context.getResources().getDimension(R.dimen.f2_dp_120);
        }
        return customSize;
    }

    /**
     * The default is f2_dp_215. 480x800 maps to f2_dp_160, and both 1080x1794 and 1440x2392 map to
     * f2_dp_240. A 1080x1776 screen stays on the default here, although getFirstAnimationPosition
     * gives it its own value.
     */
    public static float getSecondAnimationPosition(Context context) {
        int width = DensityUtils.getDisplayWidth(context);
        int height = DensityUtils.getDisplayHeight(context);
        float customSize = context.getResources().getDimension(R.dimen.f2_dp_215);
        if (width == 480 && height == 800) {
            customSize = context.getResources().getDimension(R.dimen.f2_dp_160);
        } else if (width == 720 && height == 1280) {
            customSize = context.getResources().getDimension(R.dimen.f2_dp_215);
        } else if (width == 1080 && height == 1920) {
            customSize = context.getResources().getDimension(R.dimen.f2_dp_215);
        } else if (width == 1080 && height == 1794) {
            customSize = context.getResources().getDimension(R.dimen.f2_dp_240);
        } else if (width == 1440 && height == 2392) {
            customSize = context.getResources().getDimension(R.dimen.f2_dp_240);
        }
        return customSize;
    }

    /**
     * The default is f2_dp_85. Unlike in the first two methods, the 480x800 case takes a different
     * resource, f2_dp_95, while 1080x1794 and 1440x2392 take f2_dp_110.
     */
    public static float getThirdAnimationPosition(Context context) {
        int width = DensityUtils.getDisplayWidth(context);
        int height = DensityUtils.getDisplayHeight(context);
        float customSize = context.getResources().getDimension(R.dimen.f2_dp_85);
        if (width == 480 && height == 800) {
            customSize = context.getResources().getDimension(R.dimen.f2_dp_95);
        } else if (width == 720 && height == 1280) {
            customSize = context.getResources().getDimension(R.dimen.f2_dp_85);
        } else if (width == 1080 && height == 1920) {
            customSize = context.getResources().getDimension(R.dimen.f2_dp_85);
        } else if (width == 1080 && height == 1794) {
            customSize = context.getResources().getDimension(R.dimen.f2_dp_110);
        } else if (width == 1440 && height == 2392) {
            customSize = context.getResources().getDimension(R.dimen.f2_dp_110);
        }
        return customSize;
    }

    /**
     * The default is f2_dp_120. 1080x1794 gives f2_dp_130, 1080x1920 gives f2_dp_123, and both
     * 720x1136 and 1080x1776 give f2_dp_102.
     */
    public static float getInertAnimation1(Context context) {

        int width = DensityUtils.getDisplayWidth(context);
        int height = DensityUtils.getDisplayHeight(context);
        float position = context.getResources().getDimension(R.dimen.f2_dp_120);
        if (width == 1080 && height == 1794) {
            position = context.getResources().getDimension(R.dimen.f2_dp_130);
        } else if (width == 720 && height == 1136) {
            position = context.getResources().getDimension(R.dimen.f2_dp_102);
        } else if (width == 1080 && height == 1920) {
            position = context.getResources().getDimension(R.dimen.f2_dp_123);
        } else if (width == 1080 && height == 1776) {
            position = context.getResources().getDimension(R.dimen.f2_dp_102);
        }
        return position;
    }

    /**
     * Checks the same screen sizes as getInertAnimation1 and applies the same overrides. Only the
     * default differs: f2_dp_110 instead of f2_dp_120, which is what any unlisted screen gets.
     */
    public static float getInertAnimation2(Context context) {

        int width = DensityUtils.getDisplayWidth(context);
        int height = DensityUtils.getDisplayHeight(context);

        float position = context.getResources().getDimension(R.dimen.f2_dp_110);
        if (width == 1080 && height == 1794) {
            position = context.getResources().getDimension(R.dimen.f2_dp_130);
        } else if (width == 720 && height == 1136) {
            position = context.getResources().getDimension(R.dimen.f2_dp_102);
        } else if (width == 1080 && height == 1920) {
            position = context.getResources().getDimension(R.dimen.f2_dp_123);

        } else if (width == 1080 && height == 1776) {
            position = context.getResources().getDimension(R.dimen.f2_dp_102);
        }
        return position;
    }

}
