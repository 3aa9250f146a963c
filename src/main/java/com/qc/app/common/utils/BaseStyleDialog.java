package com.qc.app.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

/**
 * The app's dialog look: no title bar, the layout's own background, and most of the screen
 * width. Subclasses set their layout in onCreate.
 */
public class BaseStyleDialog extends Dialog {

    /** Share of the screen width the dialog takes. */
    private static final float WIDTH_RATIO = 0.85f;

    public BaseStyleDialog(Context context) {
        super(context);
        // Must come before any content is set. Subclasses set their layout later, in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        // Transparent, so the layout's own background and corners show.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Example: a 1080 px wide screen gives 918 px. This is reapplied on every start.
        int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * WIDTH_RATIO);
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
