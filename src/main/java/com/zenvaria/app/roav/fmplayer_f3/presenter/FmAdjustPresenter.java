/*
 * Presenter for an FM adjust screen. It keeps the displayed frequency, three preset pitch buttons
 * and the device's frequency reports in step, sends a chosen frequency through FrequencyUtils, and
 * plays a bundled test clip. On attach, the stored frequency goes to the text view and marks
 * whichever preset matches. A tap puts a value in currentFrequency, and adjustFm stores it and
 * sends it as an integer a thousand times larger. Device reports arrive through
 * BluetoothGetFrequency, are divided by 1000 and shown. currentFrequency and mediaPlayer are
 * shared by all handlers, and attachView must run before any of them, since they read the attached
 * view.
 */
package com.zenvaria.app.roav.fmplayer_f3.presenter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.activity.FMUpdateActivity;
import com.zenvaria.app.roav.fmplayer_f3.manager.F3BluetoothStateManager;
import com.zenvaria.app.roav.fmplayer_f3.utils.EmptyFmHelpDialog;
import com.zenvaria.app.roav.fmplayer_f3.utils.FrequencyUtils;
import com.zenvaria.app.roav.fmplayer_f3.utils.LoadingDialog;
import com.zenvaria.app.roav.fmplayer_f3.view.FmAdjustView;
import com.zenvaria.app.roav.fmplayer_f3.widget.AudioPlayView;
import com.zenvaria.app.roav.fmplayer_f3.widget.FrequencyPitch;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.common.config.AppConfig;
import com.qc.app.library.presenter.BasePresenter;
import com.qc.app.library.utils.other.PreferenceUtil;

public class FmAdjustPresenter extends BasePresenter<FmAdjustView> implements FrequencyUtils.BluetoothGetFrequencyListener {

    /**
     * Taken from F3BluetoothStateManager in initFrequencyUtils; adjustFm and the empty-frequency
     * search do nothing to the device while it is null.
     */
    private FrequencyUtils frequencyUtils;
    private BluetoothTransferUtils bluetoothTransferUtils;
    /**
     * Frequency as shown to the user, for example 88.5; adjustFm multiplies it by 1000 before
     * sending.
     */
    private float currentFrequency;
    private Activity activity;
    private PreferenceUtil preferenceUtil;
    /**
     * Band limits are read once in the constructor and only passed to the empty-frequency help
     * dialog, so later preference changes don't reach them.
     */
    private float min;
    private float max;
    /**
     * Test-clip player; it is null when nothing has been created or after a stop has released it.
     */
    private MediaPlayer mediaPlayer;

    public FmAdjustPresenter(Activity activity) {
        this.activity = activity;
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance();
        preferenceUtil = PreferenceUtil.getIntance();
        min = preferenceUtil.getMinFrequency();
        max = preferenceUtil.getMaxFrequency();
    }

    /**
     * Loads the stored frequency into the view and subscribes this presenter to frequency reports.
     * It does nothing until initFrequencyUtils has set frequencyUtils.
     */
    private void initFrequencyListener() {
        if (frequencyUtils == null) {
            return;
        }

        currentFrequency = preferenceUtil.getFrequency();
        Log.d("MISS"," initFrequencyListener ------------ " + currentFrequency);
        setFrequencyTvText(currentFrequency);
        frequencyUtils.addBluetoothGetFrequencyListener(this);
        setFrequencyPitchChecked(getMvpView().getFrequencyTv().getText().toString().replaceAll(",", "."));
    }


    /**
     * Device report handler. The value is divided by 1000, so 88500 becomes 88.5f.
     */
    @Override
    public void BluetoothGetFrequency(boolean success, int frequency) {
        Log.d("MISS","F3_BluetoothGetFrequency ------- " + frequency + " --- " + success);
        // The inline assignment updates the field even when no view is attached, because
        // setFrequencyTvText returns before its own assignment in that case.
        setFrequencyTvText(currentFrequency = frequency / 1000f);
        Log.d("MISS"," activity ----- " + activity.isDestroyed() + " --- " + activity.isFinishing());
    }

    /**
     * Called from attachView, and public so the frequency helper can be fetched again later; it
     * also reapplies the preset labels and the stored frequency.
     */
    public void initFrequencyUtils() {
        frequencyUtils = F3BluetoothStateManager.getFrequencyUtils();
        initFrequencyListener();
        setFrequencyPitchText();
        onFmBandRangeChange();
    }

    /**
     * Both the view and its text view must exist; otherwise neither the field nor any checked
     * state changes.
     */
    private void setFrequencyTvText(float currentFrequency) {
        if (getMvpView() == null || getMvpView().getFrequencyTv() == null) {
            return;
        }
        this.currentFrequency = currentFrequency;
        getMvpView().getFrequencyTv().setText((String.valueOf(currentFrequency)).replaceAll(",", "."));
        // Re-marking the presets after every text change keeps the checked button equal to the
        // shown value.
        setFrequencyPitchChecked(getMvpView().getFrequencyTv().getText().toString().replaceAll(",", "."));
    }


    /**
     * Stores currentFrequency as the preferred frequency and sends it as an int. For example,
     * 88.5f times 1000f is 88500; the cast drops any fraction left by float rounding.
     */
    private void adjustFm() {


        int i = (int) (currentFrequency * 1000f);
        if (frequencyUtils == null)
            return;
        // Integer.parseInt throws NumberFormatException if the stored firmware version does not
        // map to a numeric code. Codes above 118 set adjust-by-Bluetooth to true and all others
        // set it to false.
        int currentVersion = Integer.parseInt(AppConfig.getVersionCode(preferenceUtil.getFirmwareVersion()));
        if (currentVersion > 118) {
            frequencyUtils.setAdjustByBt(true);
        } else {
            frequencyUtils.setAdjustByBt(false);
        }
        preferenceUtil.setFrequency(currentFrequency);
        frequencyUtils.sendFrequency(i);
    }

    /**
     * Wires every control on the screen. Each device-facing handler first checks the Bluetooth
     * connection and, when disconnected, only asks the view to show its disconnect state.
     */
    private void initViewListener() {

        if (getMvpView().getFmEmptyHelpTv() != null) {
            getMvpView().getFmEmptyHelpTv().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EmptyFmHelpDialog emptyFmHelpDialog = new EmptyFmHelpDialog(activity, min, max, R.style.f3_Dialog);
                    emptyFmHelpDialog.show();

                }
            });
        }

        if (getMvpView().getFrequencyPitchView1() != null) {
            getMvpView().getFrequencyPitchView1().setOnClickListener(new FrequencyPitch.OnClickListener() {
                @Override
                public void onClick() {
                    // A short tap on a preset checks it, shows its value and sends it. Commas are
                    // replaced so labels stored with a comma decimal separator still parse.
                    if (!bluetoothTransferUtils.isConnected()) {
                        showDialog();
                        return;
                    }
                    String text = getMvpView().getFrequencyPitchView1().getText().replaceAll(",", ".");
                    setFrequencyPitchChecked(text);
                    float frequency = Float.parseFloat(text);
                    setFrequencyTvText(frequency);
                    Log.d("MISS"," ---------------- getFrequencyPitchView1 ----- " + text);
                    adjustFm();
                }
            });
            // A long press stops any test clip, saves the frequency currently shown as the last
            // frequency, sends the preset's value, and opens FMUpdateActivity with the preset text
            // and its index. The text view is not updated here.
            getMvpView().getFrequencyPitchView1().setOnLongClickListener(new FrequencyPitch.OnLongClickListener() {
                @Override
                public void onLongClick() {
                    if (!bluetoothTransferUtils.isConnected()) {
                        showDialog();
                        return;
                    }
                    setPlayViewVisibility();
                    // This must run before currentFrequency changes, so the saved last frequency
                    // is the one shown before the press.
                    preferenceUtil.setLastFrequency(Float.parseFloat(getMvpView().getFrequencyTv().getText().toString().replaceAll(",", ".")));
                    String string = getMvpView().getFrequencyPitchView1().getText().replaceAll(",", ".");
                    currentFrequency = Float.parseFloat(string);
                    adjustFm();
                    FMUpdateActivity.launch(activity, string, 1);
                }
            });
        }

        // Same as preset 1, for preset index 2.
        if (getMvpView().getFrequencyPitchView2() != null) {
            getMvpView().getFrequencyPitchView2().setOnClickListener(new FrequencyPitch.OnClickListener() {
                @Override
                public void onClick() {
                    if (!bluetoothTransferUtils.isConnected()) {
                        showDialog();
                        return;
                    }
                    String text = getMvpView().getFrequencyPitchView2().getText().replaceAll(",", ".");
                    setFrequencyPitchChecked(text);
                    Log.d("MISS"," ---------------- getFrequencyPitchView2 ----- " + text);
                    float frequency = Float.parseFloat(text);
                    setFrequencyTvText(frequency);
                    adjustFm();
                }
            });
            getMvpView().getFrequencyPitchView2().setOnLongClickListener(new FrequencyPitch.OnLongClickListener() {
                @Override
                public void onLongClick() {
                    if (!bluetoothTransferUtils.isConnected()) {
                        showDialog();
                        return;
                    }
                    setPlayViewVisibility();
                    preferenceUtil.setLastFrequency(Float.parseFloat(getMvpView().getFrequencyTv().getText().toString().replaceAll(",", ".")));
                    String string = getMvpView().getFrequencyPitchView2().getText().replaceAll(",", ".");
                    currentFrequency = Float.parseFloat(string);
                    adjustFm();
                    FMUpdateActivity.launch(activity, string, 2);
                }
            });
        }


        // Same as preset 1, for preset index 3.
        if (getMvpView().getFrequencyPitchView3() != null) {
            getMvpView().getFrequencyPitchView3().setOnClickListener(new FrequencyPitch.OnClickListener() {
                @Override
                public void onClick() {
                    if (!bluetoothTransferUtils.isConnected()) {
                        showDialog();
                        return;
                    }
                    String text = getMvpView().getFrequencyPitchView3().getText().replaceAll(",", ".");
                    setFrequencyPitchChecked(text);
                    float frequency = Float.parseFloat(text);
                    setFrequencyTvText(frequency);
                    adjustFm();
                }
            });
            getMvpView().getFrequencyPitchView3().setOnLongClickListener(new FrequencyPitch.OnLongClickListener() {
                @Override
                public void onLongClick() {
                    if (!bluetoothTransferUtils.isConnected()) {
                        showDialog();
                        return;
                    }
                    setPlayViewVisibility();
                    preferenceUtil.setLastFrequency(Float.parseFloat(getMvpView().getFrequencyTv().getText().toString().replaceAll(",", ".")));
                    String string = getMvpView().getFrequencyPitchView3().getText().replaceAll(",", ".");
                    currentFrequency = Float.parseFloat(string);
                    adjustFm();
                    FMUpdateActivity.launch(activity, string, 3);
                }
            });
        }

        if (getMvpView().getEmptyFrequencyTv() != null) {
            getMvpView().getEmptyFrequencyTv().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!bluetoothTransferUtils.isConnected()) {
                        showDialog();
                        return;
                    }

                    // Starts an empty-frequency search, which always forces adjust-by-Bluetooth to
                    // true whatever the firmware version. The loading dialog is closed after a
                    // fixed 1000 ms, whether or not a result has arrived; a found frequency
                    // reaches the screen only through BluetoothGetFrequency.
                    LoadingDialog.show(activity, activity.getResources().getString(R.string.f3_detecting), false);
                    if (frequencyUtils != null) {
                        frequencyUtils.setAdjustByBt(true);
                        frequencyUtils.searchEmptyFrequency();
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                        }
                    }, 1000);

                }
            });
        }

        if (getMvpView().getFmPlayIv() != null) {
            getMvpView().getFmPlayIv().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!bluetoothTransferUtils.isConnected()) {
                        showDialog();
                        return;
                    }
                    // MediaPlayer.create returns null when the clip can't be prepared. The play
                    // view still appears, with progress 0, so the finish callback can restore the
                    // button. Each tap makes a new player and overwrites the field.
                    mediaPlayer = MediaPlayer.create(activity, R.raw.fm_test);
                    getMvpView().getFmPlayIv().setVisibility(View.GONE);
                    getMvpView().getPlayView().setVisibility(View.VISIBLE);
                    // The clip length in milliseconds is passed to the play view as its progress
                    // value.
                    getMvpView().getPlayView().setProgress(mediaPlayer == null ? 0 : mediaPlayer.getDuration());
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                    }
                }
            });
        }

        // When the play view reports that playback has finished, the play button is shown again;
        // the view may already be detached, hence the null checks.
        getMvpView().getPlayView().setonAudioPlayFinishListener(new AudioPlayView.onAudioPlayFinishListener() {
            @Override
            public void onAudioPlayFinish() {
                if (getMvpView() == null) {
                    return;
                }
                if (getMvpView().getFmPlayIv() == null || getMvpView().getPlayView() == null) {
                    return;
                }
                getMvpView().getFmPlayIv().setVisibility(View.VISIBLE);
                getMvpView().getPlayView().setVisibility(View.GONE);
            }
        });

        // Tapping the play view hides it at once. The player is stopped and released only while it
        // is playing, and only then is the field cleared.
        getMvpView().getPlayView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMvpView().getFmPlayIv().setVisibility(View.VISIBLE);
                getMvpView().getPlayView().setVisibility(View.GONE);
                if (mediaPlayer == null) {
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        });

    }

    /**
     * "Dialog" here means the view's own onDisconnect handling; it does nothing once the view is
     * detached.
     */
    private void showDialog() {
        if (getMvpView() == null) return;
        getMvpView().onDisconnect();
    }

    /**
     * Marks each of the three presets checked when its label equals the given value as a float, so
     * "88,5" and "88.5" match. The checks are independent, so presets with equal labels are all
     * checked. Every label and the given text must parse as a float, or Float.parseFloat throws
     * NumberFormatException.
     */
    private void setFrequencyPitchChecked(String text) {
        float currentFrequency = Float.parseFloat(text.replaceAll(",", "."));
        Log.d("MISS"," setFrequencyPitchChecked--- " + currentFrequency + " --- " + Float.parseFloat(getMvpView().getFrequencyPitchView1().getText().replaceAll(",", ".")));
        if (currentFrequency == Float.parseFloat(getMvpView().getFrequencyPitchView1().getText().replaceAll(",", "."))) {
            getMvpView().getFrequencyPitchView1().check(true);
        } else {
            getMvpView().getFrequencyPitchView1().check(false);
        }

        if (currentFrequency == Float.parseFloat(getMvpView().getFrequencyPitchView2().getText().replaceAll(",", "."))) {
            getMvpView().getFrequencyPitchView2().check(true);
        } else {
            getMvpView().getFrequencyPitchView2().check(false);
        }

        if (currentFrequency == Float.parseFloat(getMvpView().getFrequencyPitchView3().getText().replaceAll(",", "."))) {
            getMvpView().getFrequencyPitchView3().check(true);
        } else {
            getMvpView().getFrequencyPitchView3().check(false);
        }
    }

    /**
     * The order matters. super.attachView makes getMvpView non-null, and the preset labels must be
     * set before setFrequencyPitchChecked compares against them.
     */
    @Override
    public void attachView(FmAdjustView mvpView) {
        super.attachView(mvpView);
        currentFrequency = preferenceUtil.getFrequency();
        initFrequencyUtils();
        setFrequencyPitchText();
        initViewListener();
        setFrequencyTvText(currentFrequency);
        setFrequencyPitchChecked(getMvpView().getFrequencyTv().getText().toString().replaceAll(",", "."));
    }

    /**
     * Unregistering keeps device reports from reaching this presenter after detach; reports that
     * still arrive only update currentFrequency.
     */
    @Override
    public void detachView() {
        super.detachView();
        if (frequencyUtils != null)
            frequencyUtils.removeBluetoothGetFrequencyListener(this);
    }

    /**
     * Preset labels come from preferences; the three pitch views are assumed non-null once
     * attached.
     */
    private void setFrequencyPitchText() {
        if (!isViewAttached()) return;
        getMvpView().getFrequencyPitchView1().setText(preferenceUtil.getPitch1());
        getMvpView().getFrequencyPitchView2().setText(preferenceUtil.getPitch2());
        getMvpView().getFrequencyPitchView3().setText(preferenceUtil.getPitch3());
    }

    /**
     * Re-reads the stored frequency and preset labels so the screen reflects a changed band range.
     * It expects an attached view.
     */
    public void onFmBandRangeChange() {
        currentFrequency = preferenceUtil.getFrequency();
        setFrequencyPitchText();
        setFrequencyTvText(currentFrequency);
        setFrequencyPitchChecked(getMvpView().getFrequencyTv().getText().toString().replaceAll(",", "."));
    }

    /**
     * Stops the test clip before the update screen opens. The animation is cancelled and the
     * player released only if the play view was visible and the clip still playing.
     */
    private void setPlayViewVisibility() {
        if (getMvpView().getPlayView().getVisibility() == View.VISIBLE) {
            getMvpView().getPlayView().setVisibility(View.GONE);
            getMvpView().getFmPlayIv().setVisibility(View.VISIBLE);
            getMvpView().getPlayView().cancelAnimator();
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }


}
