/*
 * MVP view contract for editing an FM frequency: it exposes a seek bar, left and right
 * AdjustFmImageView buttons with their labels, the play icon, the frequency and set labels, the
 * AudioPlayView and the TitleView, plus a disconnect callback.
 */
package com.zenvaria.app.roav.fmplayer_f3.view;

import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f3.widget.AdjustFmImageView;
import com.zenvaria.app.roav.fmplayer_f3.widget.AudioPlayView;
import com.zenvaria.app.roav.fmplayer_f3.widget.TitleView;
import com.qc.app.library.view.MvpView;

public interface FmUpdateView extends MvpView{
    SeekBar getFmSeekBar();
    AdjustFmImageView getRightIv();
    AdjustFmImageView getLeftIv();
    TextView getRightFmTv();
    TextView getLeftFmTv();
    ImageView getFmPlayIv();
    TextView getFrequencyTv();
    TextView getSetTv();
    AudioPlayView getPlayView();
    TitleView getBackIv();
    void onDisconnect();
}
