/*
 * Presenter for an FM player settings screen. It loads stored preferences into the attached
 * SettingView's switches, radio buttons and labels, and wires listeners that pass user choices to
 * the Bluetooth device manager and the preferences. It also builds two popup dialogs, one for
 * answer mode and one for voice cue. The constructor builds both dialogs before any view exists.
 * attachView fills the view first and then installs the listeners. The public change* methods let
 * outside callers push device state into the view. Music mode values 0 and 2 select the RadioBt
 * and RadioUsb buttons; answer and voice modes each use 0, 1 and 2.
 */
package com.zenvaria.app.roav.fmplayer_f2.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.manager.F2BluetoothStateManager;
import com.zenvaria.app.roav.fmplayer_f2.utils.FrequencyUtils;
import com.zenvaria.app.roav.fmplayer_f2.view.SettingView;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;
import com.qc.app.bt.bean.MusicMode;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.library.popupdialog.library.PopupDialog;
import com.qc.app.library.presenter.BasePresenter;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the settings view through BasePresenter. The dialogs and the device manager are shared by
 * the view listeners and the dialog listeners.
 */
public class SettingPresenter extends BasePresenter<SettingView> {
    private Context context;
    private BluetoothTransferUtils bluetoothTransferUtils;
    private PreferenceUtil preferenceUtil;
    /**
     * Taken from BluetoothTransferUtils in the constructor and possibly null there. Both dialog
     * listeners fetch it again when it is null and store it here, so later calls reuse it.
     */
    private BluetoothDeviceManager bluetoothDeviceManager;
    /**
     * Created in the constructor with three fixed options: default, device and phone. It is only
     * shown from the answer mode row's click listener.
     */
    private PopupDialog answerModeDialog;
    /**
     * Options are fixed when the dialog is built, so the third "off" entry depends on the firmware
     * version stored at construction time, not on the current one.
     */
    private PopupDialog voiceCueDialog;

    /**
     * Runs its steps in order: the dialogs need context and preferenceUtil already assigned.
     * initVoiceCueDialog reads the stored firmware version at this point.
     */
    public SettingPresenter(Context context) {
        this.context = context;
        this.bluetoothTransferUtils = BluetoothTransferUtils.getInstance();
        this.bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
        this.preferenceUtil = PreferenceUtil.getIntance();
        initVoiceCueDialog();
        initAnswerModeDialog();
    }

    @Override
    public void attachView(SettingView mvpView) {
        super.attachView(mvpView);
        initViewData();
        initViewListener();
    }

    /**
     * Reads every setting from PreferenceUtil and applies it to whichever widgets the view
     * supplies. A null widget is simply skipped.
     */
    private void initViewData() {
        if (getMvpView() == null) {
            return;
        }
        boolean power = preferenceUtil.getBatterySaver();
        int mode = preferenceUtil.getMusicMode();
        boolean isAutoPlay = preferenceUtil.isPlayMusicModeOn();
        int cueMode = preferenceUtil.getVoiceMode();
        int answerMode = preferenceUtil.getAnswerModePhone();

        if (getMvpView().getPlayMusicModeView() != null) {
            getMvpView().getPlayMusicModeView().setChecked(isAutoPlay);
        }
        if (getMvpView().getBatterySaverView() != null) {
            getMvpView().getBatterySaverView().setChecked(power);
        }
        // Only modes 0 and 2 change the radios. Any other stored value leaves both buttons as the
        // layout set them.
        if (getMvpView().getRadioBt() != null && getMvpView().getRadioUsb() != null) {
            if (mode == 0) {
                getMvpView().getRadioBt().setChecked(true);
                getMvpView().getRadioUsb().setChecked(false);
            } else if (mode == 2) {
                getMvpView().getRadioBt().setChecked(false);
                getMvpView().getRadioUsb().setChecked(true);
            }
        }
        setVoiceCueText(cueMode);
        setAnswerModeText(answerMode);

        // The music mode row's visibility is only updated while connected. Otherwise it keeps its
        // current visibility.
        if (bluetoothDeviceManager != null && bluetoothTransferUtils.isConnected()) {
            setMusicModeVisibility(bluetoothDeviceManager.isDevicePlugIn(3));
        }
    }

    /**
     * Called only after a view is attached, because it dereferences getMvpView() directly. Values
     * outside 0 to 2 fall through the switch and show the default label.
     */
    private void setAnswerModeText(int answerMode) {
        if (getMvpView().getAnswerModeTv() != null) {
            int ans = R.string.f2_default;
            switch (answerMode) {
                case 0:
                    ans = R.string.f2_default;
                    break;
                case 1:
                    ans = R.string.f2_device;
                    break;
                case 2:
                    ans = R.string.f2_phone;
                    break;
            }
            getMvpView().getAnswerModeTv().setText(ans);
        }
    }

    /**
     * Shows or hides both the row and its companion view together. Nothing changes unless both
     * widgets exist.
     */
    public void setMusicModeVisibility(boolean visibility) {
        if (getMvpView() != null) {
            if (getMvpView().getMusicModeRl() != null && getMvpView().getMusicModeV() != null) {
                if (visibility) {
                    getMvpView().getMusicModeRl().setVisibility(View.VISIBLE);
                    getMvpView().getMusicModeV().setVisibility(View.VISIBLE);
                } else {
                    getMvpView().getMusicModeRl().setVisibility(View.GONE);
                    getMvpView().getMusicModeV().setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Once attachView has run, the radio listeners are installed. These setChecked calls therefore
     * run them, and the newly checked button also calls setMode on the device manager.
     */
    public void changeMusicModeRg(MusicMode musicMode) {
        if (!isViewAttached()) {
            return;
        }
        if (getMvpView().getRadioBt() != null && getMvpView().getRadioUsb() != null) {
            if (musicMode.getMode() == 0) {
                getMvpView().getRadioBt().setChecked(true);
                getMvpView().getRadioUsb().setChecked(false);
            } else if (musicMode.getMode() == 2) {
                getMvpView().getRadioBt().setChecked(false);
                getMvpView().getRadioUsb().setChecked(true);
            }
        }
    }

    public void changePlayMode(boolean isAutoPlayAfterPowerOn) {
        if (getMvpView().getPlayMusicModeView() != null) {
            getMvpView().getPlayMusicModeView().setChecked(isAutoPlayAfterPowerOn);
        }
    }

    /**
     * Maps 0 to male, 1 to female and 2 to the off label. Any other value also keeps the off label
     * set as the starting value.
     */
    private void setVoiceCueText(int sex) {
        if (getMvpView().getVoiceCueTv() != null) {
            int voice = R.string.f2_fm_off;
            switch (sex) {
                case 0:
                    voice = R.string.f2_male;
                    break;
                case 1:
                    voice = R.string.f2_female;
                    break;
                case 2:
                    voice = R.string.f2_fm_off;
                    break;
            }
            getMvpView().getVoiceCueTv().setText(voice);
        }
    }

    public void changeVoiceSex(int voiceMode) {
        setVoiceCueText(voiceMode);
    }

    public void changeAnswerMode(int answerMode) {
        setAnswerModeText(answerMode);
    }

    /**
     * Strips every dot so a dotted version becomes a plain digit string, for example "1.3.7" gives
     * "137". A null, empty or "0" name yields "0".
     */
    private String getVersionCode(String name) {
        String code = "0";
        if (!TextUtils.isEmpty(name) && !name.equals("0")) {
            code = name.replaceAll("\\.", "");
        }
        return code;
    }

    private void initViewListener() {
        if (getMvpView() == null) {
            return;
        }
        // The switch never stays on from here. Turning it on asks the view to handle it via
        // onBatterySaver and flips it back off. That flip re-enters this listener with false,
        // which stores false. Only the off branch writes the preference.
        if (getMvpView().getBatterySaverView() != null) {
            getMvpView().getBatterySaverView().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        getMvpView().onBatterySaver();
                        getMvpView().getBatterySaverView().setChecked(false);
                    } else {
                        preferenceUtil.setBatterySaver(false);
                    }
                }
            });
        }
        if (getMvpView().getPlayMusicModeView() != null) {
            getMvpView().getPlayMusicModeView().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Without a connection the view is told through onDisconnect, and the switch
                    // is set to the opposite of b. No device call is made.
                    if (!bluetoothTransferUtils.isConnected()) {
                        getMvpView().onDisconnect();
                        getMvpView().getPlayMusicModeView().setChecked(!b);
                        return;
                    }
                    // Skips the device call when the new state already equals the stored
                    // preference. This listener itself never writes that preference.
                    if (b == preferenceUtil.isPlayMusicModeOn()) {
                        return;
                    }
                    BluetoothDeviceManager musicManager = bluetoothTransferUtils.getBluetoothDeviceManager();
                    if (musicManager != null) {
                        musicManager.setDeviceISAutoPlayAfterConnected(b);
                    }
                }
            });
        }
        // The two radios form an exclusive pair. For example, checking RadioUsb runs its listener
        // with true, which unchecks RadioBt. RadioBt's listener then gets false and re-checks
        // RadioUsb, which is already checked, so nothing more fires. Finally setMode(2) is sent.
        if (getMvpView().getRadioBt() != null && getMvpView().getRadioUsb() != null) {
            getMvpView().getRadioBt().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        getMvpView().getRadioUsb().setChecked(false);
                        if (bluetoothDeviceManager != null)
                            bluetoothDeviceManager.setMode(0);
                    } else {
                        getMvpView().getRadioUsb().setChecked(true);
                    }
                }
            });
            getMvpView().getRadioUsb().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        getMvpView().getRadioBt().setChecked(false);
                        if (bluetoothDeviceManager != null) {
                            bluetoothDeviceManager.setMode(2);
                        }
                    } else {
                        getMvpView().getRadioBt().setChecked(true);
                    }
                }
            });
        }
        if (getMvpView().getAnswerModeRl() != null) {
            getMvpView().getAnswerModeRl().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses isLibConnected, unlike the other listeners, which check isConnected.
                    if (!bluetoothTransferUtils.isLibConnected()) {
                        getMvpView().onDisconnect();
                        return;
                    }
                    answerModeDialog.show();
                }
            });
        }
        if (getMvpView().getVoiceCueRl() != null) {
            getMvpView().getVoiceCueRl().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!bluetoothTransferUtils.isConnected()) {
                        getMvpView().onDisconnect();
                        return;
                    }
                    // Records that the voice cue row was opened and hides the indicator icon
                    // before showing the dialog.
                    CommonPreferenceUtil.getIntance(context).setF2VoiceMonitor(true);
                    getMvpView().getVoiceMonitorIv().setVisibility(View.GONE);
                    voiceCueDialog.show();
                }
            });
        }

    }

    /**
     * List order fixes the position numbers in the click listener: 0 default, 1 device, 2 phone.
     * These equal the stored answer mode values.
     */
    public void initAnswerModeDialog() {
        try {
            List<String> mData = new ArrayList<>();
            mData.clear();
            mData.add(context.getString(R.string.f2_default));
            mData.add(context.getString(R.string.f2_device));
            mData.add(context.getString(R.string.f2_phone));
            answerModeDialog = new PopupDialog(context, mData);
            answerModeDialog.setOnItemClickListener(new PopupDialog.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    int ans = R.string.f2_default;
                    int answerMode = preferenceUtil.getAnswerModePhone();
                    // Fetches the manager again in case it was null at construction, and keeps it
                    // in the field for later use.
                    if (bluetoothDeviceManager == null) {
                        bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
                    }
                    switch (position) {
                        case 0:
                            ans = R.string.f2_default;
                            if (answerMode == 0) {
                                return;
                            } else {
                                preferenceUtil.setAnswerModeIsPhone(0);
                                if (bluetoothDeviceManager != null) {
                                    bluetoothDeviceManager.setDeviceOutputSound(0);
                                }
                            }
                            break;
                        case 1:
                            ans = R.string.f2_device;
                            if (answerMode == 1) {
                                return;
                            } else {
                                preferenceUtil.setAnswerModeIsPhone(1);
                                if (bluetoothDeviceManager != null) {
                                    bluetoothDeviceManager.setDeviceOutputSound(1);
                                }
                            }
                            break;
                        case 2:
                            ans = R.string.f2_phone;
                            if (answerMode == 2) {
                                return;
                            } else {
                                preferenceUtil.setAnswerModeIsPhone(2);
                                if (bluetoothDeviceManager != null) {
                                    bluetoothDeviceManager.setDeviceOutputSound(2);
                                }
                            }
                            break;
                    }
                    // The label is only updated after a new mode was actually stored, because
                    // every unchanged choice returned earlier.
                    if (getMvpView().getAnswerModeTv() != null) {
                        getMvpView().getAnswerModeTv().setText(ans);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Positions 0 and 1 are always male and female. Position 2 exists only when the stored
     * firmware passes the version check below.
     */
    public void initVoiceCueDialog() {
        try {
            List<String> mData = new ArrayList<>();
            mData.clear();
            mData.add(context.getString(R.string.f2_male));
            mData.add(context.getString(R.string.f2_female));
            // The digit string is compared as a whole number. For example, "1.3.7" gives 137,
            // which passes, while "1.4" gives 14, which does not.
            String mCurrentDongleFirmwareVersion = getVersionCode(preferenceUtil.getFirmwareVersion());
            // the "off" option is only offered from firmware 137 on
            if (Integer.parseInt(mCurrentDongleFirmwareVersion) >= 137) {
                mData.add(context.getString(R.string.f2_fm_off));
            }
            voiceCueDialog = new PopupDialog(context, mData);
            voiceCueDialog.setOnItemClickListener(new PopupDialog.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Log.e("voiceCueDialog---",position+"");
                    int men = R.string.f2_female;
                    // Taken from F2BluetoothStateManager and possibly null. Each use below is
                    // guarded, so the preference and device writes still happen without it.
                    FrequencyUtils forequencyUtils = F2BluetoothStateManager.getFrequencyUtils();
                    int cueMode = preferenceUtil.getVoiceMode();
                    if (bluetoothDeviceManager == null) {
                        bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
                    }
                    switch (position) {
                        case 0:
                            men = R.string.f2_male;
                            if (cueMode == 0) {
                                return;
                            } else {
                                // For a voice choice, the mode is stored first, then the voice
                                // prompt is switched on if it was closed, then the hint sound
                                // number matching the position is sent.
                                preferenceUtil.setVoiceMode(0);
                                if (forequencyUtils != null) {
                                    if (!forequencyUtils.isVoicePromptOpen()) {
                                        forequencyUtils.changeVoicePromptStatus(true);
                                    }
                                }
                                if (bluetoothDeviceManager != null)
                                    bluetoothDeviceManager.setDeviceHintSoundNumber(0);
                            }
                            break;
                        case 1:
                            men = R.string.f2_female;
                            if (cueMode == 1) {
                                return;
                            } else {
                                preferenceUtil.setVoiceMode(1);
                                if (forequencyUtils != null) {
                                    if (!forequencyUtils.isVoicePromptOpen()) {
                                        forequencyUtils.changeVoicePromptStatus(true);
                                    }
                                }
                                if (bluetoothDeviceManager != null)
                                    bluetoothDeviceManager.setDeviceHintSoundNumber(1);
                            }
                            break;
                        case 2:
                            men = R.string.f2_fm_off;
                            if (cueMode == 2) {
                                return;
                            } else {
                                // Unlike the voice choices, off does not send a hint sound number.
                                // It stores the off mode and closes the voice prompt.
                                preferenceUtil.setVoiceMode(2);
                                if (forequencyUtils != null) {
                                    if (forequencyUtils.isVoicePromptOpen()) {
                                        forequencyUtils.changeVoicePromptStatus(false);
                                    }
                                }
                            }
                            break;
                    }
                    // Runs only after a changed choice. It shows the label that matches the
                    // position picked.
                    if (getMvpView().getVoiceCueTv() != null) {
                        getMvpView().getVoiceCueTv().setText(men);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
