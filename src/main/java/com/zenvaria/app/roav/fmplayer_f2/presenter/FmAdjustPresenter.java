/*
 * Presenter that links the FM adjust screen to the Bluetooth device. It keeps the current
 * frequency, shows it in a text view and a seek bar, and sends each chosen value to the device
 * through frequencyUtils after saving it in preferences. Reports from the device come back through
 * BluetoothGetFrequency and update the same state. The arrow buttons step by 0.1 and wrap around
 * the band, three preset slots store and recall frequencies, and each seek bar unit is one 0.1
 * step above the band minimum. Most user actions check the Bluetooth connection first and ask the
 * view to show its disconnect prompt instead; attachView does the wiring and detachView
 * unregisters the device listener.
 */
package com.zenvaria.app.roav.fmplayer_f2.presenter;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.manager.F2BluetoothStateManager;
import com.zenvaria.app.roav.fmplayer_f2.utils.EmptyFmHelpDialog;
import com.zenvaria.app.roav.fmplayer_f2.utils.FrequencyUtils;
import com.zenvaria.app.roav.fmplayer_f2.view.FmAdjustView;
import com.zenvaria.app.roav.fmplayer_f2.widget.AdjustFmImageView;
import com.zenvaria.app.roav.fmplayer_f2.widget.FrequencyPitch;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.library.presenter.BasePresenter;
import com.qc.app.library.utils.other.PreferenceUtil;

import java.math.BigDecimal;

public class FmAdjustPresenter extends BasePresenter<FmAdjustView> implements FrequencyUtils.BluetoothGetFrequencyListener {

    /**
     * 当前的fm频率
     */
    private float currentFrequency;

    private Activity activity;

    /**
     * Band bounds, first read from preferences and replaced in initFmValue by the range
     * frequencyUtils reports when it is available.
     */
    private float min;
    private float max;

    /**
     * Seek bar origin: progress is (frequency − this) × scaleFactor, so the minimum itself maps to
     * progress 0.
     */
    private BigDecimal minFrequencyDecimal;

    /**
     * 10
     */
    private BigDecimal scaleFactor;

    /**
     * Set while that arrow's long press is stepping; each arrow's click and long press return
     * early while the other arrow's flag is set.
     */
    private boolean leftLongPressAdjustFm = false;
    private boolean rightLongPressAdjustFm = false;

    private FrequencyUtils frequencyUtils;

    private BluetoothTransferUtils bluetoothTransferUtils;

    private PreferenceUtil preferenceUtil;

    /**
     * Reads the band from preferences so the presenter has a range before frequencyUtils exists;
     * minFrequencyDecimal is rebuilt with one-decimal rounding in initFmValue.
     */
    public FmAdjustPresenter(Activity activity) {
        this.activity = activity;
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance();
        preferenceUtil = PreferenceUtil.getIntance();
        min = preferenceUtil.getMinFrequency();
        max = preferenceUtil.getMaxFrequency();
        minFrequencyDecimal = new BigDecimal(min);
        scaleFactor = new BigDecimal(10);
    }

    /**
     * 获取当前fm频率的监听
     */
    private void initFrequencyListener() {
        // Without frequencyUtils nothing is shown or registered here; attachView still shows the
        // saved frequency itself.
        if (frequencyUtils == null) {
            return;
        }

        float frequency = preferenceUtil.getFrequency();
        this.currentFrequency = frequency;
        setFrequencyTvText(currentFrequency);
        changeSeekBarValue(currentFrequency, true);
        // Registered only after the saved value is shown, so later device reports replace it.
        frequencyUtils.addBluetoothGetFrequencyListener(this);
    }

    @Override
    public void BluetoothGetFrequency(int value) {
        Log.d("MISS", " BluetoothGetFrequency ----- " + value);
        // The device reports thousandths, the reverse of adjustFm: 98600 becomes 98.6.
        float frequency = value / 1000f;
        this.currentFrequency = frequency;
        setFrequencyTvText(currentFrequency);
        changeSeekBarValue(currentFrequency, true);
        //设置自定义fm的选中
        if (frequencyUtils != null) {
            // The value is read back from the text view and commas become dots, so a comma decimal
            // separator still parses before the presets are compared.
            String fmText = getMvpView().getFrequencyTv().getText().toString();
            fmText = fmText.replaceAll(",", ".");
            setFrequencyPitchChecked(fmText);
        }
    }

    /**
     * Needs an attached view: initFmValue writes to the seek bar and band labels without checking
     * for null.
     */
    public void initFrequencyUtils() {
        frequencyUtils = F2BluetoothStateManager.getFrequencyUtils();
        initFmValue();
        initFrequencyListener();
    }

    /**
     * 设置fm频率文本
     *
     * @param frequency
     */
    private void setFrequencyTvText(float frequency) {
        if (getMvpView() == null || getMvpView().getFrequencyTv() == null) {
            return;
        }
        getMvpView().getFrequencyTv().setText(String.valueOf(frequency));
    }

    /**
     * 改变seekbar的值
     *
     * @param frequency           fm频率
     * @param fromByReceiveValues 该方法是否由于接收到蓝牙数值而调用
     */
    private void changeSeekBarValue(final float frequency,
                                    boolean fromByReceiveValues) {
        if (getMvpView() == null || getMvpView().getFmSeekBar() == null) {
            return;
        }
        // Example with a minimum of 87.5: 98.7 rounds to 98.7, minus 87.5 gives 11.2, times 10
        // gives progress 112.
        final int progress = new BigDecimal(frequency).setScale(1,
                BigDecimal.ROUND_HALF_UP).subtract(minFrequencyDecimal)
                .multiply(scaleFactor).intValue();
        if (fromByReceiveValues) {
            // Values from the device reach the seek bar 500 ms later, and the runnable checks
            // again that the view is still attached, since it may be detached before it runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isViewAttached()) {
                        return;
                    }
                    getMvpView().getFmSeekBar().setProgress(progress);
                }
            }, 500);
        } else {
            getMvpView().getFmSeekBar().setProgress(progress);
        }

    }

    /**
     * 改变fm状态
     *
     * @param num 可以为负的变化量
     */
    private void changeFm(float num) {
        // The sum is done on the decimal strings so repeated 0.1 steps stay on one-decimal values;
        // adding the floats directly would build up binary rounding error.
        BigDecimal d1 = new BigDecimal(Float.toString(currentFrequency));
        BigDecimal b2 = new BigDecimal(Float.toString(num));
        float value = d1.add(b2).floatValue();

        currentFrequency = value;
        // Stepping past either end wraps: with a band of 87.5 to 108.0, 87.5 − 0.1 gives 87.4,
        // which is below min, so the value becomes 108.0.
        if (currentFrequency < min) {
            currentFrequency = max;
        } else if (currentFrequency > max) {
            currentFrequency = min;
        }

        setFrequencyTvText(currentFrequency);
        changeSeekBarValue(currentFrequency, false);
        adjustFm(false);
    }

    /**
     * 调节fm
     *
     * @param fromUser 该方法是否由于用户操作而调用
     */
    private void adjustFm(boolean fromUser) {
        float f = this.currentFrequency;
        // The device takes thousandths, so 98.6 is sent as 98600.
        int value = (int) (f * 1000);
        // With no frequencyUtils the value is neither saved nor sent.
        if (frequencyUtils == null) {
            return;
        }
        // The preference is written before the send, so the saved frequency is the one the seek
        // bar falls back to when a drag ends without a connection.
        preferenceUtil.setFrequency(f);
        frequencyUtils.sendFrequency(value);
    }

    /**
     * 初始化视图事件监听
     */
    private void initViewListener() {

        // Each optional widget is null-checked on its own, so a layout without one of them still
        // gets the other listeners.
        if (getMvpView().getFmEmptyHelpIv() != null) {
            //空白fm帮助
            getMvpView().getFmEmptyHelpIv().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new EmptyFmHelpDialog(activity, min, max, R.style.f2_Dialog).show();
                }
            });
        }

        // ------自定义Fm的监听 start-----

        if (getMvpView().getFrequencyPitchView1() != null) {
            getMvpView().getFrequencyPitchView1().setOnClickListener(new FrequencyPitch.OnClickListener() {
                @Override
                public void onClick() {
                    if (!bluetoothTransferUtils.isConnected()) {
                        showDialog();
                        return;
                    }

                    try {
                        // The preset is applied through the seek bar: setProgress fires
                        // onProgressChanged, which, while connected and when the progress actually
                        // changes, recomputes currentFrequency from it, and adjustFm then sends
                        // that value. Unparsable preset text is logged and ignored.
                        float frequenceFloatValue = Float.parseFloat(getMvpView().getFrequencyPitchView1().getText().replaceAll(",", "."));
                        changeSeekBarValue(frequenceFloatValue, false);
                        adjustFm(true);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }
            });
            getMvpView().getFrequencyPitchView1().setOnLongClickListener(new FrequencyPitch.OnLongClickListener() {
                @Override
                public void onLongClick() {
                    if (!bluetoothTransferUtils.isConnected()) {
                        showDialog();
                        return;
                    }
                    // A long press saves the frequency now shown as preset 1 and marks that slot
                    // checked.
                    String fmText = getMvpView().getFrequencyTv().getText().toString();
                    fmText = fmText.replaceAll(",", ".");
                    preferenceUtil.setPitch1(fmText);
                    getMvpView().getFrequencyPitchView1().setText(fmText);
                    getMvpView().getFrequencyPitchView1().check(true);
                }
            });

        }

        if (getMvpView().getFrequencyPitchView2() != null) {
            getMvpView().getFrequencyPitchView2().setOnClickListener(new FrequencyPitch.OnClickListener() {
                @Override
                public void onClick() {
                    if (!bluetoothTransferUtils.isConnected()) {
                        showDialog();
                        return;
                    }

                    // Same flow as preset 1: the seek bar update sets currentFrequency before
                    // adjustFm sends it.
                    String frequenceString = getMvpView().getFrequencyPitchView2().getText().replaceAll(",", ".");
                    try {
                        float frequenceFloatValue = Float.parseFloat(frequenceString);
                        changeSeekBarValue(frequenceFloatValue, false);
                        adjustFm(true);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            });
            getMvpView().getFrequencyPitchView2().setOnLongClickListener(new FrequencyPitch.OnLongClickListener() {
                @Override
                public void onLongClick() {
                    if (!bluetoothTransferUtils.isConnected()) {
                        showDialog();
                        return;
                    }
                    String fmText = getMvpView().getFrequencyTv().getText().toString();
                    fmText = fmText.replaceAll(",", ".");
                    // Saves the frequency now shown into slot 2, as the long press on slot 1 does.
                    preferenceUtil.setPitch2(fmText);
                    getMvpView().getFrequencyPitchView2().setText(fmText);
                    getMvpView().getFrequencyPitchView2().check(true);
                }
            });
        }

        if (getMvpView().getFrequencyPitchView3() != null) {
            getMvpView().getFrequencyPitchView3().setOnClickListener(new FrequencyPitch.OnClickListener() {
                @Override
                public void onClick() {
                    if (!bluetoothTransferUtils.isConnected()) {
                        showDialog();
                        return;
                    }

                    String frequenceString = getMvpView().getFrequencyPitchView3().getText().replaceAll(",", ".");
                    try {
                        float frequenceFloatValue = Float.parseFloat(frequenceString);
                        changeSeekBarValue(frequenceFloatValue, false);
                        adjustFm(true);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            });
            getMvpView().getFrequencyPitchView3().setOnLongClickListener(new FrequencyPitch.OnLongClickListener() {
                @Override
                public void onLongClick() {
                    if (!bluetoothTransferUtils.isConnected()) {
                        showDialog();
                        return;
                    }
                    String fmText = getMvpView().getFrequencyTv().getText().toString();
                    fmText = fmText.replaceAll(",", ".");
                    // Saves the frequency now shown into slot 3.
                    preferenceUtil.setPitch3(fmText);
                    getMvpView().getFrequencyPitchView3().setText(fmText);
                    getMvpView().getFrequencyPitchView3().check(true);
                }
            });
        }
        // ------自定义Fm的监听 end-----

        if (getMvpView() == null || getMvpView().getLeftIv() == null || getMvpView().getRightIv() == null) {
            // If either arrow is missing the method stops here, so the seek bar listener below is
            // not set either.
            return;
        }

        /* ---变频监听--- */
        getMvpView().getLeftIv().setOnClickListener(new AdjustFmImageView.OnClickListener() {

            @Override
            public void onLongClick(boolean isDown) {
                if (!bluetoothTransferUtils.isConnected()) {
                    // The dialog goes through runOnUiThread, as do the view updates further down
                    // in this callback.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDialog();
                        }
                    });
                    return;
                }
                // A long press on one arrow is ignored while the other arrow's long press is
                // stepping.
                if (rightLongPressAdjustFm) {
                    return;
                }
                leftLongPressAdjustFm = true;
                // Each call moves the frequency down by 0.1, using the same decimal sum as
                // changeFm; the release call with isDown false also takes one step before the
                // value is sent.
                BigDecimal d1 = new BigDecimal(Float.toString(currentFrequency));
                BigDecimal b2 = new BigDecimal(Float.toString(-0.1f));
                float value = d1.add(b2).floatValue();
                currentFrequency = value;
                // Only the lower end is checked here, as this arrow only lowers the frequency.
                if (currentFrequency < min) {
                    currentFrequency = max;
                }

                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The flag is checked again inside the runnable because the release
                            // call may already have cleared it and added the listener back before
                            // this runs. While the button is held, device reports are blocked so
                            // they cannot overwrite the stepped value.
                            if (frequencyUtils != null && leftLongPressAdjustFm) {
                                frequencyUtils
                                        .removeBluetoothGetFrequencyListener(FmAdjustPresenter.this);
                            }
                            setFrequencyTvText(currentFrequency);
                            changeSeekBarValue(currentFrequency, false);
                        }
                    });
                }
                // On release the final value is sent once, the flag is cleared and the device
                // listener is added back.
                if (!isDown) {
                    adjustFm(true);
                    leftLongPressAdjustFm = false;
                    if (frequencyUtils != null) {
                        frequencyUtils
                                .addBluetoothGetFrequencyListener(FmAdjustPresenter.this);
                    }
                }
            }

            @Override
            public void onClick() {
                if (!bluetoothTransferUtils.isConnected()) {
                    showDialog();
                    return;
                }
                if (rightLongPressAdjustFm) {
                    return;
                }
                // A single tap lowers by one 0.1 step, wrapping through changeFm.
                changeFm(-0.1f);
            }
        });
        getMvpView().getRightIv().setOnClickListener(new AdjustFmImageView.OnClickListener() {

            @Override
            public void onLongClick(boolean isDown) {
                if (!bluetoothTransferUtils.isConnected()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDialog();
                        }
                    });
                    return;
                }
                // Mirror of the left arrow: this arrow is blocked while the left long press is
                // running, and it steps up by 0.1.
                if (leftLongPressAdjustFm) {
                    return;
                }
                rightLongPressAdjustFm = true;
                BigDecimal d1 = new BigDecimal(Float.toString(currentFrequency));
                BigDecimal b2 = new BigDecimal(Float.toString(0.1f));
                float value = d1.add(b2).floatValue();
                currentFrequency = value;
                // Only the upper end can be crossed here, so it wraps to min.
                if (currentFrequency > max) {
                    currentFrequency = min;
                }
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (frequencyUtils != null && rightLongPressAdjustFm) {
                                frequencyUtils
                                        .removeBluetoothGetFrequencyListener(FmAdjustPresenter.this);
                            }
                            setFrequencyTvText(currentFrequency);
                            changeSeekBarValue(currentFrequency, false);
                        }
                    });
                }
                if (!isDown) {
                    adjustFm(true);
                    rightLongPressAdjustFm = false;
                    if (frequencyUtils != null) {
                        frequencyUtils.addBluetoothGetFrequencyListener(FmAdjustPresenter.this);
                    }
                }
            }

            @Override
            public void onClick() {
                if (!bluetoothTransferUtils.isConnected()) {
                    showDialog();
                    return;
                }
                if (leftLongPressAdjustFm) {
                    return;
                }
                changeFm(0.1f);
            }
        });

        getMvpView().getFmSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // When the drag ends, a connected device gets the new value; otherwise the seek
                // bar jumps back to the last saved frequency.
                if (bluetoothTransferUtils.isConnected()) {
                    adjustFm(true);
                } else {
                    changeSeekBarValue(preferenceUtil.getFrequency(), false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (!bluetoothTransferUtils.isConnected()) {
                    showDialog();
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Runs for programmatic setProgress calls as well as drags, because fromUser is
                // not checked; it only acts while connected. Example with min 87.5: minProgress is
                // 875, so progress 112 becomes 987 and the frequency 98.7.
                if (bluetoothTransferUtils.isConnected()) {
                    float minFm = min;
                    int minProgress = (int) (minFm * 10);
                    progress += minProgress;
                    currentFrequency = (float) progress / 10;
                    setFrequencyTvText(currentFrequency);
                    String fmText = String.valueOf(currentFrequency);
                    setFrequencyPitchChecked(fmText);
                }
            }
        });

    }

    /**
     * @param value String的频率值，如"99.7"
     */
    private void setFrequencyPitchChecked(String value) {
        try {
            // Each preset is checked exactly when its stored value, parsed the same way, equals
            // the given frequency as a float.
            float frequenceFloatValue = Float.parseFloat(value.replaceAll(",", "."));
            float frequencePitch1 = Float.parseFloat(preferenceUtil.getPitch1().replaceAll(",", "."));
            if (frequenceFloatValue == frequencePitch1) {
                getMvpView().getFrequencyPitchView1().check(true);
            } else {
                getMvpView().getFrequencyPitchView1().check(false);
            }
            float frequencePitch2 = Float.parseFloat(preferenceUtil.getPitch2().replaceAll(",", "."));
            if (frequenceFloatValue == frequencePitch2) {
                getMvpView().getFrequencyPitchView2().check(true);
            } else {
                getMvpView().getFrequencyPitchView2().check(false);
            }
            float frequencePitch3 = Float.parseFloat(preferenceUtil.getPitch3().replaceAll(",", "."));
            if (frequenceFloatValue == frequencePitch3) {
                getMvpView().getFrequencyPitchView3().check(true);
            } else {
                getMvpView().getFrequencyPitchView3().check(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 显示蓝牙断开的dialog
     */
    private void showDialog() {
        if (getMvpView() == null) {
            return;
        }
        // The view decides how to show the disconnected state.
        getMvpView().onDisconnect();
    }

    @Override
    public void attachView(FmAdjustView mvpView) {
        // super.attachView must come first so getMvpView is not null during setup; the range and
        // listener setup then run before the view listeners and the displayed values.
        super.attachView(mvpView);
        currentFrequency = preferenceUtil.getFrequency();
        initFrequencyUtils();
        initViewListener();
        setFrequencyPitchText();
        setFrequencyTvText(currentFrequency);
        changeSeekBarValue(currentFrequency, false);
        setFrequencyPitchChecked(String.valueOf(currentFrequency));
    }

    private void setFrequencyPitchText() {
        if (!isViewAttached()) {
            return;
        }
        // Shows the stored preset texts as they are saved, without changing the commas.
        String pitch1 = preferenceUtil.getPitch1();
        getMvpView().getFrequencyPitchView1().setText(pitch1);
        String pitch2 = preferenceUtil.getPitch2();
        getMvpView().getFrequencyPitchView2().setText(pitch2);
        String pitch3 = preferenceUtil.getPitch3();
        getMvpView().getFrequencyPitchView3().setText(pitch3);
    }

    private void initFmValue() {
        if (frequencyUtils != null) {
            // The device-side range replaces the range from preferences when frequencyUtils
            // exists.
            min = frequencyUtils.getMinFrequency();
            max = frequencyUtils.getMaxFrequency();
        }

        // Example with a band of 87.5 to 108.0: the seek bar max is (108.0 − 87.5) × 10 = 205
        // steps.
        minFrequencyDecimal = new BigDecimal(min).setScale(1, BigDecimal.ROUND_HALF_UP);
        int SeekBarMax = (int) ((max - min) * 10);
        getMvpView().getFmSeekBar().setMax(SeekBarMax);
        getMvpView().getLeftFmTv().setText(String.valueOf(min));
        getMvpView().getRightFmTv().setText(String.valueOf(max));

        setFrequencyPitchText();
    }

    public void onFmBandRangeChange() {
        // Called when the band changes: it re-reads the range, rescales the seek bar and redraws
        // the current value and preset checks against the new range.
        initFmValue();
        setFrequencyPitchText();
        setFrequencyTvText(currentFrequency);
        changeSeekBarValue(currentFrequency, false);
        String fmText = getMvpView().getFrequencyTv().getText().toString();
        fmText = fmText.replaceAll(",", ".");
        setFrequencyPitchChecked(fmText);
    }

    @Override
    public void detachView() {
        super.detachView();
        // Stops device reports from reaching this presenter after the view is gone.
        if (frequencyUtils != null) {
            frequencyUtils.removeBluetoothGetFrequencyListener(this);
        }
    }

}
