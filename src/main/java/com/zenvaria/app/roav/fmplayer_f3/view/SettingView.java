/*
 * MVP view contract for settings: it exposes the voice-monitor icon, the music-mode and
 * battery-saver SwitchButtons, two RadioButtons, and the answer-mode, music-mode and voice-cue
 * rows with their labels, and it receives disconnect and battery-saver callbacks.
 */
package com.zenvaria.app.roav.fmplayer_f3.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f2.widget.switchbutton.SwitchButton;
import com.qc.app.library.view.MvpView;

public interface SettingView extends MvpView {
    ImageView getVoiceMonitorIv();

    SwitchButton getPlayMusicModeView();

    SwitchButton getBatterySaverView();

    RadioButton getRadioBt();

    RadioButton getRadioUsb();

    void onDisconnect();

    View getMusicModeV();

    RelativeLayout getAnswerModeRl();

    RelativeLayout getMusicModeRl();

    RelativeLayout getVoiceCueRl();

    TextView getAnswerModeTv();

    TextView getVoiceCueTv();

    void onBatterySaver();
}
