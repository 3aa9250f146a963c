/*
 * Shows a loading dialog held in one static field: show builds a new dialog with an optional
 * message, and dismiss closes whichever one was built last.
 */
package com.zenvaria.app.roav.fmplayer_f3.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f3.R;

public class LoadingDialog {

    private static Dialog dialog;

    public static void show(Context context, CharSequence message, boolean cancelable) {
        dialog = new Dialog(context, R.style.f3_dialog_loading);
        dialog.setTitle("");
        dialog.setContentView(R.layout.f3_layout_loading);

        if(message == null || message.length() == 0) {
            dialog.findViewById(R.id.message).setVisibility(View.GONE);
        } else {
            ((TextView) dialog.findViewById(R.id.message)).setText(message);
        }

        dialog.setCancelable(cancelable);
        // context must be an Activity, because it is cast here; a dialog built for a finishing
        // Activity is still stored but never shown.
        if(!((Activity) context).isFinishing()){
            dialog.show();
        }
    }

    public static void dismiss() {
        if(dialog != null){
            dialog.dismiss();
        }
    }

}
