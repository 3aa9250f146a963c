/*
 * Drives an FM frequency picker screen. It reads the stored frequency and band limits, shows them
 * in a text view and a seek bar, and sends the chosen value to the device through FrequencyUtils,
 * which in turn reports device frequencies back through BluetoothGetFrequency. attachView must run
 * first: it wires every listener and installs the band limits. Taps step by 0.1 and wrap around at
 * the band ends. Long presses step repeatedly while held and send only on release, with the device
 * listener removed meanwhile. The Set button saves the value and closes the activity, while
 * finish() puts the last frequency back; every path reads and writes the shared currentFrequency.
 */
package com.zenvaria.app.roav.fmplayer_f3.presenter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.manager.F3BluetoothStateManager;
import com.zenvaria.app.roav.fmplayer_f3.utils.FrequencyUtils;
import com.zenvaria.app.roav.fmplayer_f3.view.FmUpdateView;
import com.zenvaria.app.roav.fmplayer_f3.widget.AdjustFmImageView;
import com.zenvaria.app.roav.fmplayer_f3.widget.AudioPlayView;
import com.zenvaria.app.roav.fmplayer_f3.widget.TitleView;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.common.config.AppConfig;
import com.qc.app.library.presenter.BasePresenter;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.other.PreferenceUtil;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;

public class FmUpdatePresenter extends BasePresenter<FmUpdateView> implements FrequencyUtils.BluetoothGetFrequencyListener {

    /**
     * Frequency as displayed; the device receives it multiplied by 1000.
     */
    private float currentFrequency;
    private float max;
    private float min;
    private Activity activity;
    private BluetoothTransferUtils bluetoothTransferUtils;
    /**
     * While one arrow is long-pressed, its flag makes the other arrow ignore both clicks and long
     * presses.
     */
    private boolean leftLongPressAdjustFm = false;
    private boolean rightLongPressAdjustFm = false;
    private FrequencyUtils frequencyUtils;
    private PreferenceUtil preferenceUtil;
    private MediaPlayer mediaPlayer;
    /**
     * Seek bar origin: progress 0 corresponds to this frequency.
     */
    private BigDecimal minFrequencyDecimal;
    /**
     * Converts a difference in 0.1 steps into whole seek bar progress units.
     */
    private BigDecimal tenthsFactor;

    public FmUpdatePresenter(Activity activity) {
        this.activity = activity;
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance();
        preferenceUtil = PreferenceUtil.getIntance();
        min = preferenceUtil.getMinFrequency();
        max = preferenceUtil.getMaxFrequency();
        minFrequencyDecimal = new BigDecimal(min);
        tenthsFactor = new BigDecimal(10.0);
    }

    /**
     * Does nothing without FrequencyUtils; otherwise shows the stored frequency, sets the seek bar
     * after a delay, and only then starts listening for device reports.
     */
    private void initFrequencyListener() {
        if (frequencyUtils == null) {
            return;
        }
        currentFrequency = preferenceUtil.getFrequency();
        setFrequencyTvText(currentFrequency);
        changeSeekBarValue(currentFrequency, true);
        frequencyUtils.addBluetoothGetFrequencyListener(this);
    }

    @Override
    public void BluetoothGetFrequency(boolean isFrequencyBluetooth, int frequency) {
        currentFrequency = (float) frequency / 1000;
        setFrequencyTvText(currentFrequency);
        changeSeekBarValue(currentFrequency, true);
    }

    /**
     * Band limits are installed before the listener starts, so the seek bar max is already correct
     * when progress is first set.
     */
    public void initFrequencyUtils() {
        frequencyUtils = F3BluetoothStateManager.getFrequencyUtils();
        initFmValue();
        initFrequencyListener();
    }


    private void setFrequencyTvText(float frequency) {
        if(getMvpView() == null || getMvpView().getFrequencyTv() == null){
            return;
        }
        getMvpView().getFrequencyTv().setText(String.valueOf(frequency).replaceAll(",", "."));
    }

    private void changeSeekBarValue(final float frequency, boolean delay) {
        if (getMvpView() == null || getMvpView().getFmSeekBar() == null) {
            return;
        }
        // Example: 88.54 rounds to 88.5; minus a minimum of 87.5 gives 1.0, and times 10 gives
        // progress 10.
        final int progress = new BigDecimal(frequency).setScale(1, BigDecimal.ROUND_HALF_UP)
                .subtract(minFrequencyDecimal)
                .multiply(tenthsFactor).intValue();
        if (!delay) {
            getMvpView().getFmSeekBar().setProgress(progress);
            return;
        }
        // The Handler posts on the calling thread's looper, and the attach check prevents touching
        // a view released within the 500 ms delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isViewAttached()) {
                    return;
                }

                getMvpView().getFmSeekBar().setProgress(progress);
            }
        }, 500);
    }

    private void changeFm(float fm) {
        // Going through Float.toString makes 88.5 + 0.1 come out as 88.6 rather than picking up
        // binary float drift.
        currentFrequency = new BigDecimal(Float.toString(currentFrequency)).add(new BigDecimal(Float.toString(fm))).floatValue();
        // Wraps around the band, e.g. with a max of 108.0, stepping up from 108.0 gives 108.1,
        // which jumps to min.
        if (currentFrequency < min) {
            currentFrequency = max;
        } else if (currentFrequency > max) {
            currentFrequency = min;
        }
        setFrequencyTvText(currentFrequency);
        changeSeekBarValue(currentFrequency, false);
        // A tap sends at once, unlike a long press, which sends only on release.
        adjustFm(false);
    }

    /**
     * Saves the frequency to preferences before sending it. Integer.parseInt throws if the
     * firmware version code is not numeric.
     */
    private void adjustFm(boolean longPressIsIsAdjustFm) {
        int frequency = (int) (currentFrequency * 1000);
        if (frequencyUtils == null) {
            return;
        }
        int version = Integer.parseInt(AppConfig.getVersionCode(preferenceUtil.getFirmwareVersion()));
        // Only firmware above 118 receives the long-press flag; older firmware always gets false.
        if (version > 118) {
            frequencyUtils.setAdjustByBt(longPressIsIsAdjustFm);
        } else {
            frequencyUtils.setAdjustByBt(false);
        }
        preferenceUtil.setFrequency(currentFrequency);
        frequencyUtils.sendFrequency(frequency);
    }

    /**
     * Uses getMvpView without a null check, so it must be called while a view is attached, as
     * attachView does.
     */
    private void initViewListener(){
        if(getMvpView().getBackIv() != null){
            getMvpView().getBackIv().setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {
                @Override
                public void onLeftViewClick(View view) {
                    activity.onBackPressed();
                }

                @Override
                public void onCenterViewClick(View view) {

                }

                @Override
                public void onRightViewClick(View view) {

                }
            });
        }

        if(getMvpView().getLeftIv() != null){
            getMvpView().getLeftIv().setOnClickListener(new AdjustFmImageView.OnClickListener() {

                @Override
                public void onLongClick(boolean isPressing) {
                    // Long-press callbacks route dialog and view updates through runOnUiThread.
                    if(!bluetoothTransferUtils.isConnected()){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDialog();
                            }
                        });
                        return;
                    }
                    if (rightLongPressAdjustFm) return;
                    leftLongPressAdjustFm = true;
                    // Each callback while held moves down one 0.1 step. Only the lower bound wraps
                    // here, to max.
                    currentFrequency = new BigDecimal(Float.toString(currentFrequency)).add(new BigDecimal(Float.toString(-0.1f))).floatValue();
                    if (currentFrequency < min) {
                        currentFrequency = max;
                    }
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (frequencyUtils != null) {
                                    // Stops device reports from overwriting the value being
                                    // stepped while the button is held.
                                    frequencyUtils.removeBluetoothGetFrequencyListener(FmUpdatePresenter.this);
                                }
                                setFrequencyTvText(currentFrequency);
                                changeSeekBarValue(currentFrequency, false);
                            }
                        });
                    }
                    // While still pressing, only the display moves; release sends the value,
                    // clears the flag and re-registers the listener on the next loop.
                    if (isPressing) return;
                    adjustFm(true);
                    leftLongPressAdjustFm = false;
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (frequencyUtils != null) {
                                frequencyUtils.addBluetoothGetFrequencyListener(FmUpdatePresenter.this);
                            }
                        }
                    });
                }

                @Override
                public void onClick() {
                    if(!bluetoothTransferUtils.isConnected()){
                        showDialog();
                        return;
                    }
                    // A tap is ignored while the opposite arrow is long-pressed.
                    if (rightLongPressAdjustFm) return;

                    changeFm(-0.1f);

                }
            });
        }

        if(getMvpView().getRightIv() != null){
            getMvpView().getRightIv().setOnClickListener(new AdjustFmImageView.OnClickListener() {
                @Override
                public void onLongClick(boolean isPressing) {
                    if(!bluetoothTransferUtils.isConnected()){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDialog();
                            }
                        });
                        return;
                    }
                    if (leftLongPressAdjustFm) return;
                    rightLongPressAdjustFm = true;

                    // Mirror of the left arrow: one 0.1 step up, wrapping only past max to min.
                    currentFrequency = new BigDecimal(Float.toString(currentFrequency)).add(new BigDecimal(Float.toString(0.1f))).floatValue();
                    if (currentFrequency > max) {
                        currentFrequency = min;
                    }
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (frequencyUtils != null) {
                                    frequencyUtils.removeBluetoothGetFrequencyListener(FmUpdatePresenter.this);
                                }
                                setFrequencyTvText(currentFrequency);
                                changeSeekBarValue(currentFrequency, false);
                            }
                        });
                    }
                    // Release sends with the long-press flag set, then restores the device
                    // listener.
                    if (isPressing) return;
                    adjustFm(true);
                    rightLongPressAdjustFm = false;
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (frequencyUtils != null) {
                                frequencyUtils.addBluetoothGetFrequencyListener(FmUpdatePresenter.this);
                            }
                        }
                    });
                }

                @Override
                public void onClick() {
                    if(!bluetoothTransferUtils.isConnected()){
                        showDialog();
                        return;
                    }
                    // A tap is ignored while the left arrow is long-pressed.
                    if (leftLongPressAdjustFm) return;

                    changeFm(0.1f);
                }

            });
        }

        if(getMvpView().getFmSeekBar()!=null){
            getMvpView().getFmSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    if (bluetoothTransferUtils.isConnected()) {
                        // Inverse of changeSeekBarValue, e.g. progress 10 with a min of 87.5 gives
                        // 875 + 10 = 885, which is 88.5. Only the text changes here; sending waits
                        // for the drag to end.
                        int min10 = (int) (min * 10);
                        int p = progress + min10;
                        currentFrequency = (float) p / 10;
                        setFrequencyTvText(currentFrequency);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    if(!bluetoothTransferUtils.isConnected()){
                        showDialog();
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (bluetoothTransferUtils.isConnected()) {
                        adjustFm(false);
                    } else {
                        // When disconnected, the thumb snaps back to the stored frequency, since
                        // nothing was sent.
                        changeSeekBarValue(preferenceUtil.getFrequency(), false);
                    }
                }
            });
        }

        if(getMvpView().getSetTv()!=null){
            getMvpView().getSetTv().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!bluetoothTransferUtils.isConnected()){
                        showDialog();
                        return;
                    }
                    // Order matters: setFrequencyPitch reads the displayed text, so it runs before
                    // the activity is finished.
                    stopPlay();
                    adjustFm(true);
                    setFrequencyPitch();
                    EventBus.getDefault().post(new EventCenter<>(25));
                    activity.finish();
                }
            });
        }

        if(getMvpView().getFmPlayIv()!=null){
            getMvpView().getFmPlayIv().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!bluetoothTransferUtils.isConnected()){
                        showDialog();
                        return;
                    }
                    // MediaPlayer.create returns null on failure; the play view is still shown,
                    // with progress 0.
                    mediaPlayer = MediaPlayer.create(activity, R.raw.fm_test);
                    getMvpView().getFmPlayIv().setVisibility(View.GONE);
                    getMvpView().getPlayView().setVisibility(View.VISIBLE);
                    // Gives the play view the clip length in milliseconds to animate over.
                    getMvpView().getPlayView().setProgress(mediaPlayer == null ? 0 : mediaPlayer.getDuration());
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                    }
                }
            });
        }

        // When the play view reports the end of the clip, the play button comes back.
        getMvpView().getPlayView().setonAudioPlayFinishListener(new AudioPlayView.onAudioPlayFinishListener() {
            @Override
            public void onAudioPlayFinish() {
                if(getMvpView() == null){
                    return;
                }
                if(getMvpView().getFmPlayIv() != null && getMvpView().getPlayView()!=null) {
                    getMvpView().getFmPlayIv().setVisibility(View.VISIBLE);
                    getMvpView().getPlayView().setVisibility(View.GONE);
                }
            }
        });

        // Tapping the running play view stops playback early and swaps the icons back.
        getMvpView().getPlayView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMvpView().getFmPlayIv().setVisibility(View.VISIBLE);
                getMvpView().getPlayView().setVisibility(View.GONE);
                stopPlay();
            }
        });
    }

    private void stopPlay() {
        // Releases the player only while it is playing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Lets the view react to a lost connection; does nothing when no view is attached.
     */
    private void showDialog() {
        if(getMvpView() == null){
            return;
        }
        getMvpView().onDisconnect();
    }

    @Override
    public void attachView(FmUpdateView mvpView) {
        // The super call comes first so that getMvpView is set before any view access below.
        super.attachView(mvpView);
        currentFrequency = preferenceUtil.getFrequency();
        initFrequencyUtils();
        initViewListener();
        setFrequencyTvText(currentFrequency);
        // Sets the thumb immediately; initFrequencyListener has also scheduled a delayed update.
        changeSeekBarValue(currentFrequency,false);
    }

    @Override
    public void detachView() {
        super.detachView();
        if (frequencyUtils != null) {
            frequencyUtils.removeBluetoothGetFrequencyListener(this);
        }
    }

    /**
     * Band limits from the device override the ones stored in preferences. The seek bar max counts
     * 0.1 steps, e.g. 108.0 − 87.5 = 20.5, which gives 205.
     */
    private void initFmValue() {
        if (frequencyUtils != null) {
            min = frequencyUtils.getMinFrequency();
            max = frequencyUtils.getMaxFrequency();
        }
        minFrequencyDecimal = new BigDecimal(min).setScale(1, BigDecimal.ROUND_HALF_UP);
        int now = (int) ((max - min) * 10);

        getMvpView().getFmSeekBar().setMax(now);
        getMvpView().getLeftFmTv().setText(String.valueOf(min));
        getMvpView().getRightFmTv().setText(String.valueOf(max));
    }

    /**
     * Reapplies the band limits while keeping the current frequency, refreshing the text and the
     * thumb.
     */
    public void onFmBandRangeChange() {
        initFmValue();
        setFrequencyTvText(currentFrequency);
        changeSeekBarValue(currentFrequency, false);
    }

    /**
     * 将当前频率保存到当前档位
     */
    private void setFrequencyPitch() {
        Log.e("MISS", " setFrequencyPitch ------ " + preferenceUtil.getFmPitchLevel() + " ---- " + getMvpView().getFrequencyTv().getText().toString());
        // Fmpitch levels 1 to 3 choose a slot; any other level saves nothing. The value comes from
        // the displayed text rather than from currentFrequency.
        switch (preferenceUtil.getFmPitchLevel()) {
            case 1:
                preferenceUtil.setPitch1(getMvpView().getFrequencyTv().getText().toString().replaceAll(",", "."));
                break;
            case 2:
                preferenceUtil.setPitch2(getMvpView().getFrequencyTv().getText().toString().replaceAll(",", "."));
                break;
            case 3:
                preferenceUtil.setPitch3(getMvpView().getFrequencyTv().getText().toString().replaceAll(",", "."));
                break;
            default:
                break;
        }
    }

    /**
     * Reverts both the stored and the device frequency to the last saved one. Without
     * FrequencyUtils it returns before hiding the play view.
     */
    public void finish() {
        int f = (int) (preferenceUtil.getLastFrequency() * 1000);
        Log.d("MISS", " finish ----- " + f);
        if (frequencyUtils == null) {
            return;
        }
        Log.d("MISS", " frequencyUtils ----- finish ------ " + f);
        preferenceUtil.setFrequency(preferenceUtil.getLastFrequency());
        frequencyUtils.sendFrequency(f);
        setPlayViewVisibility();
    }

    /**
     * Acts only while the test clip view is showing: it cancels the animation and stops the audio.
     */
    private void setPlayViewVisibility() {
        if (getMvpView().getPlayView().getVisibility() == View.VISIBLE) {
            getMvpView().getPlayView().setVisibility(View.GONE);
            getMvpView().getFmPlayIv().setVisibility(View.VISIBLE);
            getMvpView().getPlayView().cancelAnimator();
            stopPlay();
        }
    }
}
