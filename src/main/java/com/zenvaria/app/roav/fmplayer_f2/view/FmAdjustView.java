/*
 * MVP view contract that hands out the FM adjustment widgets: an empty-help image, three
 * FrequencyPitch views, a frequency label, a seek bar, and left and right AdjustFmImageView and
 * label pairs, plus a disconnect callback.
 */
package com.zenvaria.app.roav.fmplayer_f2.view;

import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f2.widget.AdjustFmImageView;
import com.zenvaria.app.roav.fmplayer_f2.widget.FrequencyPitch;
import com.qc.app.library.view.MvpView;

public interface FmAdjustView extends MvpView {
    ImageView getFmEmptyHelpIv();
    FrequencyPitch getFrequencyPitchView1();
    FrequencyPitch getFrequencyPitchView2();
    FrequencyPitch getFrequencyPitchView3();
    TextView getFrequencyTv();
    AdjustFmImageView getLeftIv();
    TextView getLeftFmTv();
    SeekBar getFmSeekBar();
    AdjustFmImageView getRightIv();
    TextView getRightFmTv();

    void onDisconnect();
}
