/*
 * MVP view contract through which settings logic reaches its widgets (voice cue, answer mode and
 * music mode rows with labels, a voice monitor image, two SwitchButtons, a music-mode view, USB
 * and BT radio buttons) plus battery-saver and disconnect callbacks.
 */
package com.zenvaria.app.roav.fmplayer_f2.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f2.widget.switchbutton.SwitchButton;
import com.qc.app.library.view.MvpView;

public interface SettingView extends MvpView {
    RelativeLayout getVoiceCueRl();

    TextView getVoiceCueTv();

    RelativeLayout getAnswerModeRl();

    RelativeLayout getMusicModeRl();

    TextView getAnswerModeTv();

    ImageView getVoiceMonitorIv();

    SwitchButton getPlayMusicModeView();

    SwitchButton getBatterySaverView();

    View getMusicModeV();

    RadioButton getRadioUsb();

    RadioButton getRadioBt();

    void onBatterySaver();

    void onDisconnect();
}
