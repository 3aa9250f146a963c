/*
 * Keeps one process-wide instance over the "review" preferences file and stores a single flag,
 * which reads as false until it is set; writes go through apply(), so they are saved
 * asynchronously.
 */
package com.nortetia.roav.review;

import android.content.Context;
import android.content.SharedPreferences;

public class ReviewPreferenceUtil {
    private static ReviewPreferenceUtil instance;
    /**
     * Static, but assigned only in the constructor, so it stays null until getIntance has run
     * once.
     */
    private static SharedPreferences sp;
    private static final String HAS_PLAYED = "has_played";
    private ReviewPreferenceUtil(Context context) {
        sp = context.getSharedPreferences("review", Context.MODE_PRIVATE);
    }


    public static ReviewPreferenceUtil getIntance(Context context) {
        if (instance == null) {
            synchronized (ReviewPreferenceUtil.class) {
                if (instance == null) {
                    // Uses the application context, so no Activity passed in is kept alive by the
                    // singleton.
                    instance = new ReviewPreferenceUtil(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    public void setHasPlayed(boolean hasPlayed) {
        sp.edit().putBoolean(HAS_PLAYED, hasPlayed).apply();
    }

    public boolean isPlayed() {
        return sp.getBoolean(HAS_PLAYED, false);
    }
}
