package com.qc.app.library.utils.other;

import android.widget.Toast;

/**
 * Short toasts on the application context.
 */
public class ToastUtils {

    public static void showShortToast(int resId) {
        // Needs ContextUtils.init to have run, and a thread with a looper, such as the main
        // thread.
        Toast.makeText(ContextUtils.getInstance().getContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
