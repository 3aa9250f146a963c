/*
 * Runs the FM screen. It finds the frequency text, play button, play animation view, three
 * FrequencyPitch views and the scan and help texts, and exposes them through FmAdjustView getters
 * to an FmAdjustPresenter. The presenter is attached when the view is created, re-attached on a
 * visible pass or event 25, and detached in onDestroyView. Event 3 and each visible pass re-run
 * initFrequencyUtils, event 19 forwards a band range change, and event 24 stores the latest
 * FmEmptyMode. A disconnect shows an alert dialog that is built once.
 */
package com.zenvaria.app.roav.fmplayer_f3.fragments;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.presenter.FmAdjustPresenter;
import com.zenvaria.app.roav.fmplayer_f3.utils.FmHelpDialog;
import com.zenvaria.app.roav.fmplayer_f3.view.FmAdjustView;
import com.zenvaria.app.roav.fmplayer_f3.widget.AudioPlayView;
import com.zenvaria.app.roav.fmplayer_f3.widget.FrequencyPitch;
import com.qc.app.bt.bean.FmEmptyMode;
import com.qc.app.library.ui.fragment.BaseLazyFragment;
import com.qc.app.library.utils.eventbus.EventCenter;

/**
 * @ClassName FmFragment
 */
public class FmFragment extends BaseLazyFragment implements FmAdjustView {

    private ImageView fmPlayIv;
    private TextView fmTv;
    private AudioPlayView playView;
    private ImageView fmHelpIv;

    private FrequencyPitch pitch1;
    private FrequencyPitch pitch2;
    private FrequencyPitch pitch3;
    private TextView fmScanTv;
    private TextView fmEmptyHelpTv;

    private AlertDialog alertDialog;
    private AlertDialog disconnectDialog;
    private FmAdjustPresenter presenter;

    private FmEmptyMode fmEmptyMode;

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f3_frag_fm;
    }

    @Override
    protected void initViewsAndEvents() {
        fmTv = findViewById(R.id.tv_frequency);
        fmPlayIv = findViewById(R.id.iv_fm_play);
        playView = findViewById(R.id.play_view);
        fmHelpIv = findViewById(R.id.iv_fm_help);

        pitch1 = findViewById(R.id.fp_collect1);
        pitch2 = findViewById(R.id.fp_collect2);
        pitch3 = findViewById(R.id.fp_collect3);
        fmScanTv = findViewById(R.id.tv_smart_scan);
        fmEmptyHelpTv = findViewById(R.id.iv_get_help);


        initViewData();
    }

    private void initViewData() {
        // mContext is cast to Activity for the presenter, so this fragment must be hosted with an
        // Activity context.
        presenter = new FmAdjustPresenter((Activity) mContext);
        presenter.attachView(this);
        // Each tap on the help icon builds and shows a new FmHelpDialog.
        fmHelpIv.setOnClickListener(v -> {
            FmHelpDialog dialog = new FmHelpDialog(mContext, R.style.f3_Dialog);
            dialog.show();
        });
    }

    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onUserVisible() {
        // presenter stays null until initViewsAndEvents has run. On every visible pass the view is
        // re-attached if it was detached, and the frequency data is then reloaded.
        if (presenter == null) {
            return;
        }
        if (!presenter.isViewAttached()) {
            presenter.attachView(this);
        }
        presenter.initFrequencyUtils();
    }


    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {
        // 3: init FM, 19: FM band range change, 24: FM empty mode, 25: app connected
        if (eventCenter.getEventCode() == 3) {
            if (presenter == null) {
                return;
            }
            presenter.initFrequencyUtils();
        } else if (eventCenter.getEventCode() == 19) {
            if (presenter == null) {
                return;
            }
            Log.d("MISS", " onFmBandRangeChange ----> ");
            presenter.onFmBandRangeChange();
        } else if (eventCenter.getEventCode() == 24) {
            fmEmptyMode = (FmEmptyMode) eventCenter.getData();
            Log.d("MISS", " fmEmptyMode ----> " + fmEmptyMode);
        } else if (eventCenter.getEventCode() == 25) {
            if (presenter == null) {
                return;
            }
            presenter.attachView(this);

        }
    }


    /**
     * These getters hand the presenter the live views, which are null until initViewsAndEvents has
     * run.
     */
    @Override
    public TextView getFrequencyTv() {
        return fmTv;
    }

    @Override
    public ImageView getFmPlayIv() {
        return fmPlayIv;
    }

    @Override
    public AudioPlayView getPlayView() {
        return playView;
    }

    @Override
    public TextView getFmEmptyHelpTv() {
        return fmEmptyHelpTv;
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
    public TextView getEmptyFrequencyTv() {
        return fmScanTv;
    }

    @Override
    public void onDisconnect() {
        // The dialog is built on the first disconnect and reused after that, so later disconnects
        // only show it again.
        if (disconnectDialog == null) {
            initAlertDialog();
        }
        disconnectDialog.show();
    }

    private void initAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        //设置对话框标题
        builder.setTitle(R.string.f3_alert_dialog_title);
        //设置对话框内容
        builder.setMessage(R.string.f3_alert_dialog_content);
        //设置按钮文字
        builder.setPositiveButton(R.string.f3_btn_ok,
                null);

        disconnectDialog = builder.create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // presenter is used without a null check, so this relies on initViewsAndEvents having
        // created it.
        presenter.detachView();
    }
}
