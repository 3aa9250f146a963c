/*
 * MVP view contract for an FM frequency screen: it hands its presenter the play icon, the
 * frequency label, three FrequencyPitch views, the empty-state labels and the AudioPlayView, and
 * receives a disconnect callback.
 */
package com.zenvaria.app.roav.fmplayer_f3.view;

import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f3.widget.AudioPlayView;
import com.zenvaria.app.roav.fmplayer_f3.widget.FrequencyPitch;
import com.qc.app.library.view.MvpView;

public interface FmAdjustView extends MvpView{

    ImageView getFmPlayIv();

    TextView getFrequencyTv();

    FrequencyPitch getFrequencyPitchView1();
    FrequencyPitch getFrequencyPitchView2();
    FrequencyPitch getFrequencyPitchView3();
    TextView getEmptyFrequencyTv();
    TextView getFmEmptyHelpTv();
    AudioPlayView getPlayView();
    void onDisconnect();
}
