/*
 * Shows the screen for retuning the FM frequency. launch packs a frequency string and a level into
 * the intent, and getBundleExtras reads them back. initViewData saves both to PreferenceUtil, then
 * creates an FmUpdatePresenter and attaches this activity to it as its FmUpdateView. The presenter
 * reaches each widget through the getters here, and bus events 3 and 19 are passed to it once it
 * exists. A disconnect shows an alert that is built on first use, and onDestroy detaches the
 * presenter.
 */
package com.zenvaria.app.roav.fmplayer_f3.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.presenter.FmUpdatePresenter;
import com.zenvaria.app.roav.fmplayer_f3.view.FmUpdateView;
import com.zenvaria.app.roav.fmplayer_f3.widget.AdjustFmImageView;
import com.zenvaria.app.roav.fmplayer_f3.widget.AudioPlayView;
import com.zenvaria.app.roav.fmplayer_f3.widget.TitleView;
import com.qc.app.library.ui.activity.BaseAppCompatActivity;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.netstatus.NetUtils;
import com.qc.app.library.utils.other.PreferenceUtil;

public class FMUpdateActivity extends BaseAppCompatActivity implements FmUpdateView {
    private TitleView backIv;
    private TextView fmSetTv;
    private SeekBar fmSeek;
    private TextView fmTv;
    private TextView leftFmTv,rightFmTv;
    private AdjustFmImageView leftFmIv,rightFmIv;
    private ImageView fmPlayIv;
    private AudioPlayView playView;
    private String pitch;
    private int level;
    private FmUpdatePresenter presenter;
    private AlertDialog alertDialog;
    /**
     * The frequency text goes under "fm_update" and the int level under "fm_pitch".
     * getBundleExtras reads the same keys with the same types, so renaming a key on only one side
     * leaves pitch null or level 0.
     */
    public static void launch(Activity activity, String pitch, int level) {
        Intent intent = new Intent(activity, FMUpdateActivity.class);
        intent.putExtra("fm_update", pitch);
        intent.putExtra("fm_pitch", level);
        activity.startActivity(intent);
    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    /**
     * Runs before initViewsAndEvents, which needs pitch to be set, because initViewData parses it.
     */
    @Override
    protected void getBundleExtras(Bundle extras) {
        pitch = extras.getString("fm_update");
        level = extras.getInt("fm_pitch");
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f3_activity_reset_station;
    }
    /**
     * Every widget is bound before initViewData runs, so the getters already return real views
     * when the presenter is created and attached.
     */
    @Override
    protected void initViewsAndEvents() {
        backIv = (TitleView)findViewById(R.id.title_view);
        fmTv = (TextView) findViewById(R.id.tv_frequency);
        leftFmIv=(AdjustFmImageView)findViewById(R.id.iv_fm_left);
        rightFmIv=(AdjustFmImageView)findViewById(R.id.iv_fm_right);
        leftFmTv=(TextView) findViewById(R.id.left_fm_tv);
        rightFmTv=(TextView) findViewById(R.id.right_fm_tv);
        fmSeek = (SeekBar)findViewById(R.id.fm_seek);
        fmSetTv = (TextView)findViewById(R.id.fm_set_tv);
        fmPlayIv = (ImageView)findViewById(R.id.iv_fm_play);
        playView = (AudioPlayView)findViewById(R.id.play_view);
        initViewData();
    }

    /**
     * Saves the level and frequency that were passed in before the presenter exists.
     */
    private void initViewData() {
        PreferenceUtil preferenceUtil = PreferenceUtil.getIntance();
        preferenceUtil.setFmPitchLevel(level);
        // The frequency text may use a comma as the decimal mark, so it is normalised first:
        // "87,5" becomes "87.5" and then 87.5f. A null pitch, or text that is still not a number,
        // throws here.
        preferenceUtil.setFrequency(Float.parseFloat(pitch.replaceAll(",",".")));
        // presenter is assigned only here, so it stays null until initViewsAndEvents runs. That is
        // why onEventComming and onDestroy check it first.
        presenter = new FmUpdatePresenter(this);
        presenter.attachView(this);
    }

    @Override
    protected void onNetworkDisConnected() {

    }

    /**
     * Event code 3 makes the presenter set up its frequency utilities again, and code 19 reports a
     * change of FM band range. Both are dropped while no presenter exists, and any other code is
     * ignored.
     */
    @Override
    protected void onEventComming(EventCenter eventCenter) {
        if(eventCenter.getEventCode() == 3){
            if(presenter==null){
                return;
            }
            presenter.initFrequencyUtils();
        }else if(eventCenter.getEventCode() == 19){
            if(presenter==null){
                return;
            }
            presenter.onFmBandRangeChange();
        }
    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {

    }

    /**
     * These getters fulfil FmUpdateView. They hand the presenter the views bound in
     * initViewsAndEvents and return null if called before that.
     */
    @Override
    public TitleView getBackIv() {
        return backIv;
    }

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
    public ImageView getFmPlayIv() {
        return fmPlayIv;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    public AudioPlayView getPlayView() {
        return playView;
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
    public TextView getSetTv() {
        return fmSetTv;
    }

    /**
     * The dialog is built on the first disconnect and reused after that, so later disconnects show
     * the same instance.
     */
    @Override
    public void onDisconnect() {
        if (alertDialog == null) {
            initAlertDialog();
        }
        alertDialog.show();
    }

    /**
     * Base teardown runs first, then the presenter is detached. The null check covers an activity
     * destroyed before initViewData ran.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(presenter!=null) {
            presenter.detachView();
        }
    }
    /**
     * Default back handling runs first, then the presenter is told to finish.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        presenter.finish();
    }

    /**
     * The OK button has no listener, so pressing it only dismisses the dialog.
     */
    private void initAlertDialog() {
        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(mContext);
        mAlertDialog.setTitle(R.string.f3_alert_dialog_title);
        mAlertDialog.setMessage(R.string.f3_alert_dialog_content);
        mAlertDialog.setPositiveButton(R.string.f3_btn_ok, null);
        alertDialog = mAlertDialog.create();
    }
}
