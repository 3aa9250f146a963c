package com.zenvaria.app.roav.fmplayer.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer.R;

/**
 * Toast-like dialog: an icon above a short message, centred on a transparent window. The caller
 * shows it and dismisses it itself (after a delay).
 */
public class ToastShowDialog extends Dialog {

    private ToastShowDialog(Builder builder) {
        // The builder's context must be set before build(). It is used both for the dialog and for
        // inflating the layout.
        super(builder.context);
        View v = LayoutInflater.from(builder.context).inflate(R.layout.dialog_toast_show, null);
        ImageView icon = v.findViewById(R.id.toast_show_icon);
        TextView message = v.findViewById(R.id.toast_show_message);
        icon.setImageResource(builder.imageIcon);
        message.setText(builder.message);
        setContentView(v);
        // A transparent window background leaves only the layout's own shape visible, not the
        // standard dialog frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.CENTER);
        // Back presses cannot close it, so the caller must call dismiss() itself.
        setCancelable(false);
    }

    public static class Builder {
        private int imageIcon;
        private String message;
        private Context context;

        public Builder imageIcon(int imageIcon) {
            this.imageIcon = imageIcon;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        /**
         * Each call makes a new dialog from the builder's current values.
         */
        public ToastShowDialog build() {
            return new ToastShowDialog(this);
        }
    }
}
