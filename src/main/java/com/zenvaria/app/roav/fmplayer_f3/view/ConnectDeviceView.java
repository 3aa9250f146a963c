/*
 * MVP view contract for connecting to a device: it exposes the name label, the connected label and
 * the progress button widgets, and receives the connecting, success and failure callbacks.
 */
package com.zenvaria.app.roav.fmplayer_f3.view;

import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f2.widget.DrawableCenterTextView;
import com.zenvaria.app.roav.fmplayer_f2.widget.ProgressButton;
import com.qc.app.library.view.MvpView;

public interface ConnectDeviceView extends MvpView {
    TextView getDeviceNameTextView();

    DrawableCenterTextView getConnectedTextView();

    ProgressButton getProgressButton();

    void onConnecting();

    void onConnectSuccess();

    void onConnectFail();
}
