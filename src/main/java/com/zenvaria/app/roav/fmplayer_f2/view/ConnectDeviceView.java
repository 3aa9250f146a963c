/*
 * MVP view contract exposing the connection widgets (hint and name labels, device image and its
 * shadow, a ProgressButton, a DrawableCenterTextView) plus callbacks for the connecting, success
 * and failure states.
 */
package com.zenvaria.app.roav.fmplayer_f2.view;

import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f2.widget.DrawableCenterTextView;
import com.zenvaria.app.roav.fmplayer_f2.widget.ProgressButton;
import com.qc.app.library.view.MvpView;

public interface ConnectDeviceView extends MvpView {
    TextView getConnectedHintTv();

    ProgressButton getProgressButton();

    ImageView getDeviceView();

    ImageView getDeviceShadowView();

    TextView getDeviceNameTextView();

    DrawableCenterTextView getConnectedTextView();

    void onConnecting();

    void onConnectSuccess();

    void onConnectFail();
}
