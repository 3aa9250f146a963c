/*
 * Supplies vertical offsets for guide animations. Each method reads the display width and height
 * from DensityUtils and, on an exact match with one of its listed resolutions, returns that
 * dimension resource through getDimension, which gives pixels for the current density. Any other
 * size, including the same pair with width and height swapped, falls through to the method's
 * default resource. Nothing is cached, so the display and resources are read on each call.
 */
package com.zenvaria.app.roav.fmplayer_f3.utils;

import android.content.Context;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.qc.app.library.other.DensityUtils;

public class GuideAnimationUtils {

    /**
     * Listed sizes are 480×800, 720×1280, 1080×1920 and 1080×1776; only 480×800 and 1080×1776 pick
     * a resource other than the f3_dp_94 default.
     */
    public static float getFirstAnimationPosition(Context context) {
        int width = DensityUtils.getDisplayWidth(context);
        int height = DensityUtils.getDisplayHeight(context);

        float top = context.getResources().getDimension(R.dimen.f3_dp_94);

        /*----------1. 480*800----------*/
        if (width == 480 && height == 800) {
            top = context.getResources().getDimension(R.dimen.f3_dp_63);

        } else if (width == 720 && height == 1280) {
            top = context.getResources().getDimension(R.dimen.f3_dp_94);

        } else if (width == 1080 && height == 1920) { //1080*1920
            top = context.getResources().getDimension(R.dimen.f3_dp_94);

        } else if (width == 1080 && height == 1776) { //1080*1776
            top = context.getResources().getDimension(R.dimen.f3_dp_120);
        }
        return top;
    }

    /**
     * A 1440×2392 screen picks f3_dp_240, while 1440×2560 is not listed and gets the f3_dp_215
     * default.
     */
    public static float getSecondAnimationPosition(Context context) {
        int width = DensityUtils.getDisplayWidth(context);
        int height = DensityUtils.getDisplayHeight(context);

        float top = context.getResources().getDimension(R.dimen.f3_dp_215);
        if (width == 480 && height == 800) {
            top = context.getResources().getDimension(R.dimen.f3_dp_160);

        } else if (width == 720 && height == 1280) { //720*1280
            top = context.getResources().getDimension(R.dimen.f3_dp_215);

        } else if (width == 1080 && height == 1920) { //1080*1920
            top = context.getResources().getDimension(R.dimen.f3_dp_215);

        } else if (width == 1080 && height == 1794) { //1080*1794
            top = context.getResources().getDimension(R.dimen.f3_dp_240);

        } else if (width == 1440 && height == 2392) { //1440*2392
            top = context.getResources().getDimension(R.dimen.f3_dp_240);
        }
        return top;
    }

    /**
     * Same sizes as the second method, but here 480×800 picks f3_dp_95 instead of the f3_dp_85
     * default.
     */
    public static float getThirdAnimationPosition(Context context) {
        int width = DensityUtils.getDisplayWidth(context);
        int height = DensityUtils.getDisplayHeight(context);

        float top = context.getResources().getDimension(R.dimen.f3_dp_85);
        if (width == 480 && height == 800) {
            top = context.getResources().getDimension(R.dimen.f3_dp_95);

        } else if (width == 720 && height == 1280) { //720*1280
            top = context.getResources().getDimension(R.dimen.f3_dp_85);

        } else if (width == 1080 && height == 1920) { //1080*1920
            top = context.getResources().getDimension(R.dimen.f3_dp_85);

        } else if (width == 1080 && height == 1794) { //1080*1794
            top = context.getResources().getDimension(R.dimen.f3_dp_110);

        } else if (width == 1440 && height == 2392) { //1440*2392
            top = context.getResources().getDimension(R.dimen.f3_dp_110);
        }
        return top;
    }

    /**
     * Matches a different set of sizes from the first three methods, including 720×1136; 720×1280
     * is not listed and so gets the f3_dp_120 default.
     */
    public static float getInertAnimation1(Context context) {
        int width = DensityUtils.getDisplayWidth(context);
        int height = DensityUtils.getDisplayHeight(context);

        float top = context.getResources().getDimension(R.dimen.f3_dp_120);
        if (width == 1080 && height == 1794) {
            top = context.getResources().getDimension(R.dimen.f3_dp_130);
        }else if (width == 720 && height == 1136) { //720*1136
            top = context.getResources().getDimension(R.dimen.f3_dp_102);
        } else if (width == 1080 && height == 1920) {
            top = context.getResources().getDimension(R.dimen.f3_dp_123);
        }else if (width == 1080 && height == 1776) {
            top = context.getResources().getDimension(R.dimen.f3_dp_102);
        }
        return top;
    }

    /**
     * Same sizes and resources as getInertAnimation1 except the default, f3_dp_110, so the two
     * differ only on unlisted resolutions.
     */
    public static float getInertAnimation2(Context context) {
        int width = DensityUtils.getDisplayWidth(context);
        int height = DensityUtils.getDisplayHeight(context);

        float top = context.getResources().getDimension(R.dimen.f3_dp_110);
        if (width == 1080 && height == 1794) {
            top = context.getResources().getDimension(R.dimen.f3_dp_130);
        }else if (width == 720 && height == 1136) { //720*1136
            top = context.getResources().getDimension(R.dimen.f3_dp_102);
        }else if (width == 1080 && height == 1920) {
            top = context.getResources().getDimension(R.dimen.f3_dp_123);
        }else if (width == 1080 && height == 1776) {
            top = context.getResources().getDimension(R.dimen.f3_dp_102);
        }
        return top;
    }

}
