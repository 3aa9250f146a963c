/*
 * Shows and changes the FM transmitter's signal level (normal or enhanced) and its power mode (on,
 * automatically off, off). The starting state is read from PreferenceUtil, user choices go to the
 * device through the FrequencyUtils returned by F2BluetoothStateManager, and event-bus codes 23
 * and 18 bring device-reported changes back into the views. Touches on the level buttons and taps
 * on the mode row are blocked with an alert while Bluetooth is not connected. The
 * changeFmSignalBySync flag links the sync path to the checked-change listener so that a reported
 * level is not sent back to the device.
 */
package com.zenvaria.app.roav.fmplayer_f2.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.manager.F2BluetoothStateManager;
import com.zenvaria.app.roav.fmplayer_f2.utils.FrequencyUtils;
import com.zenvaria.app.roav.fmplayer_f2.widget.TitleView;
import com.qc.app.bt.bean.FmMode;
import com.qc.app.bt.bean.FmSignalLevel;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.popupdialog.library.PopupDialog;
import com.qc.app.library.ui.activity.BaseAppCompatActivity;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.netstatus.NetUtils;
import com.qc.app.library.utils.other.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @功能描述 FM发射功能
 */

public class FmTransmitterActivity extends BaseAppCompatActivity {

    private TitleView titleView;
    private TextView fmModeTv;
    private RadioGroup fmSignalRg;
    private RadioButton normalRb;
    private RadioButton enhanceRb;
    private RelativeLayout fmModeRl;
    /**
     * Created on the first disconnect in onDisconnect and reused after that.
     */
    private AlertDialog alertDialog;
    private TextView automaticallyOffHintTv;
    /**
     * Built in initViewData through initFmModeDialog, so it exists before the mode row can be
     * tapped.
     */
    private PopupDialog popupDialog;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f2_activity_fm_transmitter;
    }

    @Override
    protected void initViewsAndEvents() {
        titleView = findViewById(R.id.title_view);
        fmModeTv = findViewById(R.id.tv_fm_mode);
        fmSignalRg = findViewById(R.id.rg_fm_signal);
        normalRb = findViewById(R.id.rb_normal);
        enhanceRb = findViewById(R.id.rb_enhance);
        fmModeRl = findViewById(R.id.rl_fm_mode);
        automaticallyOffHintTv = findViewById(R.id.automatically_off_hint_tv);
        // initViewData must run first: it sets bluetoothTransferUtils and popupDialog, which the
        // listeners use. It also sets the starting radio selection before any checked-change
        // listener is attached, so that selection is not sent to the device.
        initViewData();
        initViewListener();
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    private PreferenceUtil preferenceUtil;
    private BluetoothTransferUtils bluetoothTransferUtils;

    private void initViewData() {
        preferenceUtil = PreferenceUtil.getIntance();
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance();
        boolean isEnhance = preferenceUtil.isFmSignalEnhance();
        if (isEnhance) {
            fmSignalRg.check(R.id.rb_enhance);
        } else {
            fmSignalRg.check(R.id.rb_normal);
        }
        // The stored mode uses the same 0, 1 and 2 values as setFmModeTextByMode and the popup
        // positions.
        int fmMode = preferenceUtil.getFmSwitch();
        setFmModeTextByMode(fmMode);

        initFmModeDialog();
    }

    /**
     * Set just before a programmatic check in changeFmSignalLevel. The listener clears it and
     * skips sending, so a level the device reported is not echoed back.
     */
    private boolean changeFmSignalBySync = false;
    /**
     * Time of the last level sent. A change within 500 ms of it is not sent, but the radio group
     * still shows the new choice.
     */
    private long sendChangeFmSignalTime = 0;

    private void initViewListener() {
        titleView.setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {
            @Override
            public void onLeftViewClick(View view) {
                finish();
            }

            @Override
            public void onCenterViewClick(View view) {

            }

            @Override
            public void onRightViewClick(View view) {

            }
        });

        fmSignalRg.setOnCheckedChangeListener((group, checkedId) -> {
            if (changeFmSignalBySync) {
                changeFmSignalBySync = false;
                return;
            }
            // Normal maps to 1 and enhanced to 5. Any other id falls back to 1.
            final int level;
            if(checkedId == R.id.rb_normal) {
                level = 1;
            } else if (checkedId == R.id.rb_enhance) {
                level = 5;
            } else {
                level = 1;
            }

            FrequencyUtils frequencyUtils = F2BluetoothStateManager.getFrequencyUtils();
            // Example: a level sent at t=1000 ms and another change at 1400 gives a gap of 400,
            // which is not more than 500, so it is skipped; a change at 1600 is sent. When
            // frequencyUtils is null, nothing is sent and the timestamp stays the same.
            if (frequencyUtils != null && System.currentTimeMillis() - sendChangeFmSignalTime > 500) {
                LogUtil.i("FM增强--->level--->" + level);
                frequencyUtils.setFMSenderSignalValue(level);
                sendChangeFmSignalTime = System.currentTimeMillis();
            }
        });

        // Returning true consumes the touch, so the button cannot be checked while disconnected.
        // Returning false lets normal handling check it and fire the group listener.
        normalRb.setOnTouchListener((v, event) -> {
            if (!bluetoothTransferUtils.isConnected()) {
                onDisconnect();
                return true;
            }
            return false;
        });

        enhanceRb.setOnTouchListener((v, event) -> {
            if (!bluetoothTransferUtils.isConnected()) {
                onDisconnect();
                return true;
            }
            return false;
        });

        fmModeRl.setOnClickListener(v -> {
            if (!bluetoothTransferUtils.isConnected()) {
                onDisconnect();
                return;
            }
            popupDialog.show();
        });
    }

    /**
     * Checks a button only when the current selection differs. The flag is therefore set only when
     * a listener call will follow to clear it. If no button is checked (-1), nothing changes.
     */
    public void changeFmSignalLevel(boolean isEnhance) {
        if (isEnhance) {
            if (fmSignalRg.getCheckedRadioButtonId() == R.id.rb_normal) {
                changeFmSignalBySync = true;
                fmSignalRg.check(R.id.rb_enhance);
            }
        } else {
            if (fmSignalRg.getCheckedRadioButtonId() == R.id.rb_enhance) {
                changeFmSignalBySync = true;
                fmSignalRg.check(R.id.rb_normal);
            }
        }
    }

    public void changeFmMode(int mode) {
        setFmModeTextByMode(mode);
    }

    /**
     * Mode 1 also shows the automatic-off hint. Values other than 0, 1 and 2 leave the text and
     * hint as they are.
     */
    private void setFmModeTextByMode(int mode) {
        switch (mode) {
            case 0:
                fmModeTv.setText(R.string.f2_fm_on);
                automaticallyOffHintTv.setVisibility(View.GONE);
                break;
            case 1:
                fmModeTv.setText(R.string.f2_fm_automatically_off);
                automaticallyOffHintTv.setVisibility(View.VISIBLE);
                break;
            case 2:
                fmModeTv.setText(R.string.f2_fm_off);
                automaticallyOffHintTv.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Code 23 carries an FmSignalLevel and code 18 an FmMode; null data is ignored. A reported
     * mode updates only the text and hint. The stored mode that the popup compares against is not
     * written here.
     */
    @Override
    protected void onEventComming(EventCenter eventCenter) {
        if (eventCenter.getEventCode() == 23) {
            FmSignalLevel fmSignalLevel = (FmSignalLevel) eventCenter.getData();
            if (fmSignalLevel == null) {
                return;
            }
            changeFmSignalLevel(fmSignalLevel.isEnhance());
        } else if (eventCenter.getEventCode() == 18) {
            FmMode fmMode = (FmMode) eventCenter.getData();
            if (fmMode == null) {
                return;
            }
            changeFmMode(fmMode.getMode());
        }
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {

    }

    @Override
    protected void onNetworkDisConnected() {

    }

    private void onDisconnect() {
        if (alertDialog == null) {
            initAlertDialog();
        }
        // The alert is shown on each call, including every blocked touch event.
        alertDialog.show();
    }

    private void initAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.f2_alert_dialog_title);
        builder.setMessage(R.string.f2_alert_dialog_content);
        // A null listener means the button only dismisses the dialog.
        builder.setPositiveButton(R.string.f2_btn_ok, null);
        alertDialog = builder.create();
    }

    /**
     * Item positions 0, 1 and 2 match the stored mode values, in the same order as the texts.
     */
    private void initFmModeDialog() {
        List<String> itemNames = new ArrayList<>();
        itemNames.add(getString(R.string.f2_fm_on));
        itemNames.add(getString(R.string.f2_fm_automatically_off));
        itemNames.add(getString(R.string.f2_fm_off));
        popupDialog = new PopupDialog(FmTransmitterActivity.this, itemNames);
        popupDialog.setOnItemClickListener(new PopupDialog.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                int resId = R.string.f2_fm_on;
                FrequencyUtils frequencyUtils = F2BluetoothStateManager.getFrequencyUtils();
                // Choosing the mode that is already stored returns early, so nothing is sent,
                // stored or redrawn.
                final int fmMode = preferenceUtil.getFmSwitch();
                switch (position) {
                    case 0:
                        if (fmMode == 0) {
                            return;
                        }
                        resId = R.string.f2_fm_on;
                        // The mode is stored even when frequencyUtils is null and no command
                        // reaches the device.
                        preferenceUtil.setFmSwitch(0);
                        automaticallyOffHintTv.setVisibility(View.GONE);
                        if (frequencyUtils != null) {
                            // On turns the sender on and clears the one-minute auto-off. Auto-off
                            // (case 1) turns it on and sets that timer. Off only turns the sender
                            // off.
                            frequencyUtils.setFmSenderTurnOnOrOff(true);
                            frequencyUtils.setFmSenderTurnOffOneMinute(false);
                        }
                        break;
                    case 1:
                        if (fmMode == 1) {
                            return;
                        }
                        resId = R.string.f2_fm_automatically_off;
                        preferenceUtil.setFmSwitch(1);
                        automaticallyOffHintTv.setVisibility(View.VISIBLE);
                        if (frequencyUtils != null) {
                            frequencyUtils.setFmSenderTurnOnOrOff(true);
                            frequencyUtils.setFmSenderTurnOffOneMinute(true);
                        }
                        break;
                    case 2:
                        if (fmMode == 2) {
                            return;
                        }
                        resId = R.string.f2_fm_off;
                        preferenceUtil.setFmSwitch(2);
                        automaticallyOffHintTv.setVisibility(View.GONE);
                        if (frequencyUtils != null) {
                            frequencyUtils.setFmSenderTurnOnOrOff(false);
                        }
                        break;
                }
                if (fmModeTv != null) {
                    fmModeTv.setText(resId);
                }
            }
        });
    }
}
