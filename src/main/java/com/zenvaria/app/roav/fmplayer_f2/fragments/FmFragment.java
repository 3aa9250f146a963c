/*
 * Runs the FM frequency screen. It binds two AdjustFmImageViews, the frequency text, a seek bar,
 * left and right labels, three FrequencyPitch views and two help icons, and exposes them through
 * the FmAdjustView getters. An FmAdjustPresenter built with the host activity is attached to this
 * view in initViewData, re-attached on becoming visible if needed, and detached in onDestroyView.
 * Events with codes 3 and 19 go to the presenter, and onDisconnect shows one reusable alert
 * dialog.
 */
package com.zenvaria.app.roav.fmplayer_f2.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.presenter.FmAdjustPresenter;
import com.zenvaria.app.roav.fmplayer_f2.utils.FmHelpDialog;
import com.zenvaria.app.roav.fmplayer_f2.view.FmAdjustView;
import com.zenvaria.app.roav.fmplayer_f2.widget.AdjustFmImageView;
import com.zenvaria.app.roav.fmplayer_f2.widget.FrequencyPitch;
import com.qc.app.library.ui.fragment.BaseLazyFragment;
import com.qc.app.library.utils.eventbus.EventCenter;

public class FmFragment extends BaseLazyFragment implements FmAdjustView {
    private AdjustFmImageView leftFmIv;
    private AdjustFmImageView rightFmIv;
    private TextView fmTv;
    private SeekBar fmSeek;
    private TextView leftFmTv;
    private TextView rightFmTv;
    private FrequencyPitch pitch1;
    private FrequencyPitch pitch2;
    private FrequencyPitch pitch3;
    private FmAdjustPresenter presenter;
    private ImageView fmHelpIv;
    private ImageView fmEmptyHelpIv;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f2_frag_fm;
    }

    @Override
    protected void initViewsAndEvents() {
        leftFmIv = (AdjustFmImageView) findViewById(R.id.iv_fm_left);
        rightFmIv = (AdjustFmImageView) findViewById(R.id.iv_fm_right);
        fmTv = (TextView) findViewById(R.id.tv_frequency);
        fmSeek = (SeekBar) findViewById(R.id.fm_seek);
        leftFmTv = (TextView) findViewById(R.id.left_fm_tv);
        rightFmTv = (TextView) findViewById(R.id.right_fm_tv);
        pitch1 = (FrequencyPitch) findViewById(R.id.fp_collect1);
        pitch2 = (FrequencyPitch) findViewById(R.id.fp_collect2);
        pitch3 = (FrequencyPitch) findViewById(R.id.fp_collect3);
        fmHelpIv = (ImageView) findViewById(R.id.iv_fm_help);
        fmEmptyHelpIv = (ImageView) findViewById(R.id.iv_get_help);
        // Runs after every view is bound, so the presenter can reach them through the getters once
        // attached.
        initViewData();
    }

    private void initViewData() {
        // The presenter exists only from this point on. onEventComming checks for null so that any
        // event arriving earlier is dropped.
        presenter = new FmAdjustPresenter(getActivity());
        presenter.attachView(this);
        // Each tap builds and shows a new FmHelpDialog.
        fmHelpIv.setOnClickListener(v -> {
            new FmHelpDialog(mContext, R.style.f2_Dialog).show();
        });
    }

    @Override
    protected void onUserVisible() {
        // Re-attaches only when detached, so the attachment made in initViewData is not made
        // twice.
        if(!presenter.isViewAttached()) {
            presenter.attachView(this);
        }
    }

    @Override
    protected void onUserInvisible() {
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {
        // Code 3 makes the presenter reinitialise its frequency helpers, code 19 reports a
        // band-range change, and every other code is ignored.
        if(eventCenter.getEventCode()== 3) {
            if(presenter==null) {
                return;
            }
            presenter.initFrequencyUtils();
        }else if(eventCenter.getEventCode()==19) {
            if(presenter==null) {
                return;
            }
            presenter.onFmBandRangeChange();
        }
    }

    /**
     * These getters hand the bound widgets to the FmAdjustView caller; they return null before
     * initViewsAndEvents runs.
     */
    @Override
    public AdjustFmImageView getLeftIv() {
        return leftFmIv;
    }

    @Override
    public AdjustFmImageView getRightIv() {
        return rightFmIv;
    }

    @Override
    public TextView getFrequencyTv() {
        return fmTv;
    }

    @Override
    public TextView getLeftFmTv() {
        return leftFmTv;
    }

    @Override
    public TextView getRightFmTv() {
        return rightFmTv;
    }

    @Override
    public SeekBar getFmSeekBar() {
        return fmSeek;
    }

    @Override
    public ImageView getFmEmptyHelpIv() {
        return fmEmptyHelpIv;
    }

    @Override
    public FrequencyPitch getFrequencyPitchView1() {
        return pitch1;
    }

    @Override
    public FrequencyPitch getFrequencyPitchView2() {
        return pitch2;
    }

    @Override
    public FrequencyPitch getFrequencyPitchView3() {
        return pitch3;
    }

    @Override
    protected void onFirstUserVisible() {

    }

    /**
     * Returns true so the base class delivers events to onEventComming.
     */
    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    /**
     * Built on the first onDisconnect and reused for every later one.
     */
    private AlertDialog alertDialog;
    @Override
    public void onDisconnect() {
        if(alertDialog==null) {
            initAlertDialog();
        }
        // Later disconnects show the same dialog again. The OK button has no listener, so a tap
        // only dismisses it.
        alertDialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the attachView calls in initViewData and onUserVisible.
        presenter.detachView();
    }

    private void initAlertDialog()  {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle(R.string.f2_alert_dialog_title);
        dialog.setMessage(R.string.f2_alert_dialog_content);
        // A null listener still closes the dialog when OK is tapped.
        dialog.setPositiveButton(R.string.f2_btn_ok, null);
        alertDialog = dialog.create();
    }

}
