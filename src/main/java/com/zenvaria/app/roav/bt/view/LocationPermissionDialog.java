/*
 * Modal dialog for the location-permission prompt. It inflates its layout with two buttons; each
 * one dismisses the dialog and then calls the optional listener, onAgreen for OK and onCancle for
 * cancel. The dialog is not cancelable, so only these buttons close it.
 */
package com.zenvaria.app.roav.bt.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenvaria.app.roav.bt.R;

public class LocationPermissionDialog extends Dialog {
    public LocationPermissionDialog(@NonNull Context context) {
        super(context);

        // Inflated with the application context and no parent, so the layout's root parameters are
        // not applied.
        LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
        View v = inflater.inflate(R.layout.dialog_location_permisson, null);
        TextView tvCancle = (TextView) v.findViewById(R.id.tv_cancle);
        TextView tvok = (TextView) v.findViewById(R.id.tv_ok);
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback, so the listener runs with the dialog already
                // closed; with no listener set, a tap only closes it.
                dismiss();
                if (onClickInterface != null) {
                    onClickInterface.onCancle();
                }
            }
        });
        tvok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onClickInterface != null) {
                    onClickInterface.onAgreen();
                }
            }
        });
        this.setContentView(v);
        // A transparent window background leaves only the layout's own shape visible.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.getWindow().setGravity(Gravity.CENTER);
        // The back key does not close it, so one of the two callbacks is reached on every close
        // made through these buttons.
        this.setCancelable(false);
    }

    private onClickInterface onClickInterface;

    public LocationPermissionDialog.onClickInterface getOnClickInterface() {
        return onClickInterface;
    }

    public void setOnClickInterface(LocationPermissionDialog.onClickInterface onClickInterface) {
        this.onClickInterface = onClickInterface;
    }

    public interface onClickInterface{
        void onAgreen();
        void onCancle();
    }
}
