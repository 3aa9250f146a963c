/*
 * Presenter for the F3 settings screen. It copies stored preferences into the attached
 * SettingView's switches, radio buttons and labels, and installs listeners that send the user's
 * choices to the Bluetooth device manager. The constructor builds the answer-mode and voice-cue
 * PopupDialog pickers before any view exists, so their item handlers look up the view only when
 * clicked. attachView fills the view and then adds listeners. The public change methods let
 * callers push device-reported state back into the widgets. The same integers link preferences,
 * labels and device calls: music mode 0 for radio Bt and 2 for radio Usb, answer mode 0/1/2, and
 * voice mode 0 male, 1 female, 2 off.
 */
package com.zenvaria.app.roav.fmplayer_f3.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.manager.F3BluetoothStateManager;
import com.zenvaria.app.roav.fmplayer_f3.utils.FrequencyUtils;
import com.zenvaria.app.roav.fmplayer_f3.view.SettingView;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;
import com.qc.app.bt.bean.MusicMode;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.library.popupdialog.library.PopupDialog;
import com.qc.app.library.presenter.BasePresenter;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class SettingPresenter extends BasePresenter<SettingView> {

    private PreferenceUtil preferenceUtil;
    private BluetoothTransferUtils bluetoothTransferUtils;
    /**
     * Captured once in the constructor and possibly null, so every use is null-checked; the
     * play-mode listener fetches its own copy at click time instead.
     */
    private BluetoothDeviceManager bluetoothDeviceManager;
    private PopupDialog answerModeDialog, voiceCueDialog;
    /**
     * Needed by both dialog builders for string lookups and by the voice-cue click handler for
     * CommonPreferenceUtil.
     */
    private Context context;

    /**
     * The context must be assigned before the two init calls below, because both dialogs read
     * their item labels through context.getString.
     */
    public SettingPresenter(Context context) {
        this.context = context;
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance();
        bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
        preferenceUtil = PreferenceUtil.getIntance();
        initVoiceCueDialog();
        initAnswerModeDialog();
    }

    @Override
    public void attachView(SettingView mvpView) {
        // The super call must come first so getMvpView returns this view. Widgets are filled
        // before listeners are installed, so the initial setChecked calls run before the
        // device-facing listeners are attached.
        super.attachView(mvpView);
        initViewData();
        initViewListener();
    }

    private void initViewData() {
        if (getMvpView() == null) {
            return;
        }
        // These five preference values seed every widget below; the integer modes use the same
        // codes the dialogs and device calls use.
        boolean batterySaver = preferenceUtil.getBatterySaver();
        int musicMode = preferenceUtil.getMusicMode();
        boolean isPlayMusicMode = preferenceUtil.isPlayMusicModeOn();
        int voice_mode = preferenceUtil.getVoiceMode();
        int answer_mode = preferenceUtil.getAnswerModePhone();

        if (null != getMvpView().getPlayMusicModeView()) {
            getMvpView().getPlayMusicModeView().setChecked(isPlayMusicMode);
        }
        if (getMvpView().getBatterySaverView() != null) {
            getMvpView().getBatterySaverView().setChecked(batterySaver);
        }

        // A stored music mode other than 0 or 2 leaves both radio buttons as they are.
        if (getMvpView().getRadioBt() != null && getMvpView().getRadioUsb() != null) {
            if (musicMode == 0) {
                getMvpView().getRadioBt().setChecked(true);
                getMvpView().getRadioUsb().setChecked(false);
            } else if (musicMode == 2) {
                getMvpView().getRadioBt().setChecked(false);
                getMvpView().getRadioUsb().setChecked(true);
            }
        }
        // Both label helpers call getMvpView without a null check and rely on the early return at
        // the top of this method.
        setVoiceCueText(voice_mode);
        setAnswerModeText(answer_mode);
        // The music-mode row is shown only when connected and the device reports
        // isDevicePlugIn(3). When not connected, visibility is left as the layout set it.
        if (bluetoothDeviceManager != null && bluetoothTransferUtils.isConnected()) {
            setMusicModeVisibility(bluetoothDeviceManager.isDevicePlugIn(3));
        }
    }

    /**
     * Maps answer mode 0, 1 or 2 to its label. Any other value keeps the f3_default label, so 7
     * shows the same text as 0. The view must already be attached.
     */
    private void setAnswerModeText(int answer_mode) {
        if (getMvpView().getAnswerModeTv() != null) {
            int answerStringId = R.string.f3_default;
            switch (answer_mode) {
                case 0:
                    answerStringId = R.string.f3_default;
                    break;
                case 1:
                    answerStringId = R.string.f3_device;
                    break;
                case 2:
                    answerStringId = R.string.f3_phone;
                    break;

            }
            getMvpView().getAnswerModeTv().setText(answerStringId);
        }
    }

    /**
     * Checks the view itself, so outside callers may use it at any time. The row and getMusicModeV
     * are always shown or hidden together.
     */
    public void setMusicModeVisibility(boolean visibility) {
        if (getMvpView() != null && getMvpView().getMusicModeRl() != null && getMvpView().getMusicModeV() != null) {
            if (visibility) {
                getMvpView().getMusicModeRl().setVisibility(View.VISIBLE);
                getMvpView().getMusicModeV().setVisibility(View.VISIBLE);
            } else {
                getMvpView().getMusicModeRl().setVisibility(View.GONE);
                getMvpView().getMusicModeV().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Guarded by isViewAttached, unlike changePlayMode. Once the listeners are installed, these
     * setChecked calls run the radio listeners, which send setMode to the device for the newly
     * checked button.
     */
    public void changeMusicModeRg(MusicMode type) {
        if (isViewAttached()) {
            if (getMvpView().getRadioBt() != null && getMvpView().getRadioUsb() != null) {
                if (type.getMode() == 0) {
                    getMvpView().getRadioBt().setChecked(true);
                    getMvpView().getRadioUsb().setChecked(false);
                } else if (type.getMode() == 2) {
                    getMvpView().getRadioBt().setChecked(false);
                    getMvpView().getRadioUsb().setChecked(true);
                }
            }
        }

    }

    /**
     * No view null check, so this needs an attached view. The switch listener returns early when
     * the new value equals the stored play-mode preference.
     */
    public void changePlayMode(boolean isPlay) {
        if (null != getMvpView().getPlayMusicModeView()) {
            getMvpView().getPlayMusicModeView().setChecked(isPlay);
        }
    }

    /**
     * Falls back to f3_fm_off for unknown values. For example, voice_mode 5 shows the same label
     * as 2.
     */
    private void setVoiceCueText(int voice_mode) {
        if (getMvpView().getVoiceCueTv() != null) {
            int stringId = R.string.f3_fm_off;
            switch (voice_mode) {
                case 0:
                    stringId = R.string.f3_male;
                    break;
                case 1:
                    stringId = R.string.f3_female;
                    break;
                case 2:
                    stringId = R.string.f3_fm_off;
                    break;
            }
            getMvpView().getVoiceCueTv().setText(stringId);
        }
    }

    /**
     * Updates only the label; the stored preference and the device are left unchanged.
     */
    public void changeVoiceSex(int type) {
        setVoiceCueText(type);
    }

    /**
     * Updates only the label, like changeVoiceSex.
     */
    public void changeAnswerMode(int mode) {
        setAnswerModeText(mode);
    }

    /**
     * 获取版本号（去掉版本名称中的点）
     *
     * @param versionName 版本名称
     * @return 版本号
     */
    private String getVersionCode(String versionName) {
        // The dot is regex-escaped because replaceAll takes a pattern. For example, "1.2.3"
        // becomes "123", while null, "" or "0" all return "0".
        if (!TextUtils.isEmpty(versionName) && !versionName.equals("0")) {
            return versionName.replaceAll("\\.", "");
        }

        return "0";
    }

    /**
     * 监听事件（点击，触摸，......）
     */
    private void initViewListener() {
        if (getMvpView() == null) {
            return;
        }
        if (getMvpView().getBatterySaverView() != null) {
            // Turning the switch on does not enable anything here. It hands off to the view's
            // onBatterySaver and switches itself back off. The only preference value written here
            // is false.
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
            getMvpView().getPlayMusicModeView().setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Both the connected and the disconnected paths decide what happens to
                            // the switch based on the live connection.
                            if (bluetoothTransferUtils.isConnected()) {
                                // Skips the device command when the switch already matches the
                                // stored preference, for example when it was set from stored or
                                // device state. The preference is not written here.
                                if (isChecked == preferenceUtil.isPlayMusicModeOn()) {
                                    return;
                                }
                                BluetoothDeviceManager bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
                                if (bluetoothDeviceManager != null) {
                                    bluetoothDeviceManager.setDeviceISAutoPlayAfterConnected(isChecked);
                                }
                            } else {
                                getMvpView().onDisconnect();
                                // While disconnected, the toggle is undone so the switch keeps
                                // showing the previous setting.
                                getMvpView().getPlayMusicModeView().setChecked(!isChecked);
                            }
                        }
                    });

        }

        // The two radio buttons are kept mutually exclusive by hand. Checking one unchecks the
        // other and sends its mode code (0 or 2); unchecking one checks the other.
        if (getMvpView().getRadioBt() != null && getMvpView().getRadioUsb() != null) {
            getMvpView().getRadioBt().setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                getMvpView().getRadioUsb().setChecked(false);
                                if (bluetoothDeviceManager != null) {
                                    bluetoothDeviceManager.setMode(0);
                                }
                            } else {
                                getMvpView().getRadioUsb().setChecked(true);
                            }
                        }
                    });
            getMvpView().getRadioUsb().setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                getMvpView().getRadioBt().setChecked(false);
                                if (bluetoothDeviceManager != null)
                                    bluetoothDeviceManager.setMode(2);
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
                    // This row tests isLibConnected, while the play-mode switch and voice-cue row
                    // test isConnected.
                    if (bluetoothTransferUtils.isLibConnected()) {
                        answerModeDialog.show();
                    } else {
                        getMvpView().onDisconnect();
                    }
                }
            });
        }

        if (getMvpView().getVoiceCueRl() != null) {
            getMvpView().getVoiceCueRl().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bluetoothTransferUtils.isConnected()) {
                        // Opening the voice-cue picker records the F3 voice monitor flag and hides
                        // getVoiceMonitorIv before the dialog appears.
                        CommonPreferenceUtil.getIntance(context).setF3VoiceMonitor(true);
                        getMvpView().getVoiceMonitorIv().setVisibility(View.GONE);
                        voiceCueDialog.show();
                    } else {
                        getMvpView().onDisconnect();
                    }
                }
            });
        }
    }

    /**
     * Builds the answer-mode picker. The list order must match positions 0 to 2 in the click
     * switch and the codes in setAnswerModeText. Any exception thrown while building it is printed
     * and not rethrown.
     */
    public void initAnswerModeDialog() {

        try {
            List<String> strings = new ArrayList<>();
            strings.clear();
            strings.add(context.getString(R.string.f3_default));
            strings.add(context.getString(R.string.f3_device));
            strings.add(context.getString(R.string.f3_phone));

            answerModeDialog = new PopupDialog(context, strings);

            answerModeDialog.setOnItemClickListener(new PopupDialog.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    int answerModeResId = R.string.f3_default;
                    // Picking the mode already stored returns early, leaving the preference,
                    // device and label untouched.
                    int lastIndex = preferenceUtil.getAnswerModePhone();
                    switch (position) {
                        case 0:
                            answerModeResId = R.string.f3_default;
                            if (lastIndex == 0) return;
                            // The preference is written before the device manager check, so with
                            // no manager the stored mode changes but the return skips the label
                            // update. For example, going from stored 0 to pick 2 stores 2, sends
                            // setDeviceOutputSound(2) and shows f3_phone.
                            preferenceUtil.setAnswerModeIsPhone(0);
                            if (bluetoothDeviceManager == null) return;
                            bluetoothDeviceManager.setDeviceOutputSound(0);
                            break;
                        case 1:
                            answerModeResId = R.string.f3_device;
                            if (lastIndex == 1) return;
                            preferenceUtil.setAnswerModeIsPhone(1);
                            if (bluetoothDeviceManager == null) return;
                            bluetoothDeviceManager.setDeviceOutputSound(1);
                            break;
                        case 2:
                            answerModeResId = R.string.f3_phone;
                            if (lastIndex == 2) return;
                            preferenceUtil.setAnswerModeIsPhone(2);
                            if (bluetoothDeviceManager == null) return;
                            bluetoothDeviceManager.setDeviceOutputSound(2);
                            break;
                    }
                    // Reached only from positions 0 to 2 after the device call. For any other
                    // position the label is set to the f3_default starting value.
                    if (getMvpView().getAnswerModeTv() != null) {
                        getMvpView().getAnswerModeTv().setText(answerModeResId);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the voice-cue picker. Its list order must match the voice codes 0 male, 1 female and
     * 2 off used in setVoiceCueText. Any exception thrown while building it is printed and not
     * rethrown.
     */
    public void initVoiceCueDialog() {

        try {
            List<String> strings = new ArrayList<>();
            strings.clear();
            strings.add(context.getString(R.string.f3_male));
            strings.add(context.getString(R.string.f3_female));
            strings.add(context.getString(R.string.f3_fm_off));

            voiceCueDialog = new PopupDialog(context, strings);

            voiceCueDialog.setOnItemClickListener(new PopupDialog.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // Fetched on every click, so the current FrequencyUtils from
                    // F3BluetoothStateManager is used. It may be null, and each use checks for
                    // that.
                    FrequencyUtils frequencyUtils = F3BluetoothStateManager.getFrequencyUtils();
                    int voiceCueResId = R.string.f3_female;
                    // Choosing the mode already stored returns at once, so nothing is stored, sent
                    // or relabelled.
                    int lastIndex = preferenceUtil.getVoiceMode();
                    switch (position) {
                        case 0:
                            voiceCueResId = R.string.f3_male;
                            if (lastIndex == 0) return;
                            preferenceUtil.setVoiceMode(0);
                            if (bluetoothDeviceManager == null) return;
                            // Choosing a voice also turns the voice prompt on through
                            // FrequencyUtils if it is off, then sends the hint sound number to the
                            // device.
                            if (frequencyUtils != null && !frequencyUtils.isVoicePromptOpen()) {
                                frequencyUtils.changeVoicePromptStatus(true);
                            }
                            bluetoothDeviceManager.setDeviceHintSoundNumber(0);
                            break;
                        case 1:
                            voiceCueResId = R.string.f3_female;
                            if (lastIndex == 1) return;
                            preferenceUtil.setVoiceMode(1);
                            if (bluetoothDeviceManager == null) return;
                            if (frequencyUtils != null && !frequencyUtils.isVoicePromptOpen()) {
                                frequencyUtils.changeVoicePromptStatus(true);
                            }
                            bluetoothDeviceManager.setDeviceHintSoundNumber(1);
                            break;
                        case 2:
                            voiceCueResId = R.string.f3_fm_off;
                            if (lastIndex == 2) return;
                            // Turning cues off needs no device manager. It stores 2 and closes the
                            // voice prompt if it is open, with no hint sound number sent.
                            preferenceUtil.setVoiceMode(2);
                            if (frequencyUtils != null && frequencyUtils.isVoicePromptOpen()) {
                                frequencyUtils.changeVoicePromptStatus(false);
                            }
                            break;
                    }
                    // The f3_female starting value is replaced in every handled case, so it shows
                    // only for a position outside 0 to 2.
                    if (getMvpView().getVoiceCueTv() != null) {
                        getMvpView().getVoiceCueTv().setText(voiceCueResId);
                    }

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
