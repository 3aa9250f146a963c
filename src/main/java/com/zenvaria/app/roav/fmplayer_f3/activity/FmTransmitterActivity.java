/*
 * Shows and changes two FM transmitter settings: signal strength (normal or enhanced) and whether
 * FM is on or off. initViewData restores both from PreferenceUtil and builds the mode picker.
 * initViewListener then wires the back button, the signal radio group, touch guards on both radio
 * buttons and the mode row. User choices reach the device through the FrequencyUtils that
 * F3BluetoothStateManager provides. Device reports arrive as bus events 23 and 18 and update the
 * widgets, and changeFmSignalBySync stops those updates from being sent back to the device.
 * Touches or clicks made while Bluetooth is disconnected open an alert instead.
 */
package com.zenvaria.app.roav.fmplayer_f3.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.manager.F3BluetoothStateManager;
import com.zenvaria.app.roav.fmplayer_f3.utils.FrequencyUtils;
import com.zenvaria.app.roav.fmplayer_f3.widget.TitleView;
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

public class FmTransmitterActivity extends BaseAppCompatActivity {

    private TitleView titleView;
    private TextView fmModeTv;
    private RadioButton normalRb,enhanceRb;
    private RelativeLayout fmModeRl;
    private TextView automaticallyOffHintTv;
    /**
     * Set just before the code checks a radio button itself, so the change listener swallows that
     * one callback without sending anything. The listener clears it again.
     */
    private boolean changeFmSignalBySync = false;
    private BluetoothTransferUtils bluetoothTransferUtils;
    /**
     * Time of the last signal command sent. Selections that arrive within 500 ms of it are not
     * sent.
     */
    private long sendChangeFmSignalTime = 0;
    private RadioGroup fmSignalRg;
    private PreferenceUtil preferenceUtil;
    private AlertDialog alertDialog;
    private PopupDialog popupDialog;

    @Override
    protected void getBundleExtras(Bundle extras) {

    }


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f3_activity_fm_transmitter;
    }

    /**
     * initViewData runs before initViewListener, so the saved radio state is restored before any
     * change listener exists and sends no command.
     */
    @Override
    protected void initViewsAndEvents() {
        titleView = (TitleView) findViewById(R.id.title_view);
        fmModeTv = findViewById(R.id.tv_fm_mode);
        fmSignalRg = findViewById(R.id.rg_fm_signal);
        normalRb = findViewById(R.id.rb_normal);
        enhanceRb = findViewById(R.id.rb_enhance);
        fmModeRl = findViewById(R.id.rl_fm_mode);
        automaticallyOffHintTv = findViewById(R.id.automatically_off_hint_tv);
        initViewData();
        initViewListener();

    }

    private void initViewData() {
        preferenceUtil = PreferenceUtil.getIntance();
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance();
        boolean isFmSignalEnhance = preferenceUtil.isFmSignalEnhance();
        int fmSwitch = preferenceUtil.getFmSwitch();
        // The saved enhance flag picks the initial radio button. false, and any default, selects
        // normal.
        if(isFmSignalEnhance){
            fmSignalRg.check(R.id.rb_enhance);
        }else {
            fmSignalRg.check(R.id.rb_normal);
        }
        setFmModeTextByMode(fmSwitch);
        initFmModeDialog();
    }

    private void initViewListener() {
        titleView.setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {
            @Override
            public void onLeftViewClick(View v) {
                finish();
            }

            @Override
            public void onCenterViewClick(View v) {

            }

            @Override
            public void onRightViewClick(View v) {
            }
        });
        // rb_normal maps to level 1 and rb_enhance to level 5; any other id keeps 1. Example: the
        // user taps Enhance 300 ms after tapping Normal. The gap is not over 500, so level 5 is
        // never sent, even though the group now shows Enhance. Nothing is sent either while
        // FrequencyUtils is null.
        fmSignalRg.setOnCheckedChangeListener((group, checkedId) -> {
            // A check made by changeFmSignalLevel clears the flag and returns here, so the
            // device's own report is not echoed back to it.
            if (changeFmSignalBySync){
                changeFmSignalBySync = false;
                return;
            }
            int level = 1;
            if (checkedId == R.id.rb_normal) {
                level = 1;
            } else if (checkedId == R.id.rb_enhance) {
                level = 5;
            }
            FrequencyUtils frequencyUtils = F3BluetoothStateManager.getFrequencyUtils();
            if (frequencyUtils != null) {
                if (System.currentTimeMillis()-sendChangeFmSignalTime>500) {
                    LogUtil.i("FM增强--->level--->" + level);
                    frequencyUtils.setFMSenderSignalValue(level);
                    sendChangeFmSignalTime = System.currentTimeMillis();
                }
            }
        });
        // Returning true consumes the touch, so a tap while disconnected never changes the checked
        // button or reaches the change listener. While connected, returning false lets normal
        // radio handling run.
        normalRb.setOnTouchListener((v, event) -> {
            if(!bluetoothTransferUtils.isConnected()){
                onDisconnect();
                return true;
            }
            return false;
        });
        enhanceRb.setOnTouchListener((v, event) -> {
            if(!bluetoothTransferUtils.isConnected()){
                onDisconnect();
                 return true;
            }
            return false;
        });

        // The mode picker opens only while connected. Otherwise the disconnect alert is shown.
        fmModeRl.setOnClickListener(v -> {
            if(!bluetoothTransferUtils.isConnected()){
                onDisconnect();
                return;
            }
            popupDialog.show();
        });
    }

    /**
     * Applies a device-reported level only when it differs from the checked button.
     * RadioGroup.check on the id that is already checked returns early, so setting the flag in
     * that case would leave it set and swallow the user's next real selection.
     */
    public void changeFmSignalLevel(boolean isEnhance){
        if(isEnhance) {
            int checkedRadioButtonId = fmSignalRg.getCheckedRadioButtonId();
            if (checkedRadioButtonId == R.id.rb_normal) {
                changeFmSignalBySync = true;
                fmSignalRg.check(R.id.rb_enhance);
            }
        }else{
            int checkedRadioButtonId = fmSignalRg.getCheckedRadioButtonId();
            if (checkedRadioButtonId == R.id.rb_enhance) {
                changeFmSignalBySync = true;
                fmSignalRg.check(R.id.rb_normal);
            }
        }
    }

    public void changeFmMode(int mode){
        setFmModeTextByMode(mode);
    }

    /**
     * Only modes 0 (on) and 2 (off) change the label and hide the hint; any other value leaves
     * both unchanged. These are the same 0 and 2 values the mode picker stores in PreferenceUtil.
     */
    private void setFmModeTextByMode(int mode) {
        switch (mode){
            case 0:
                fmModeTv.setText(R.string.f3_fm_on);
                automaticallyOffHintTv.setVisibility(View.GONE);
                break;
            case 2:
                fmModeTv.setText(R.string.f3_fm_off);
                automaticallyOffHintTv.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Event 23 carries an FmSignalLevel and event 18 an FmMode. The payload is cast without a type
     * check, and a null payload is ignored.
     */
    @Override
    protected void onEventComming(EventCenter eventCenter) {
        if (eventCenter.getEventCode() == 23) {
            FmSignalLevel data = (FmSignalLevel) eventCenter.getData();
            if(data == null){
                return;
            }
            changeFmSignalLevel(data.isEnhance());
        }else if(eventCenter.getEventCode() == 18){
            FmMode data = (FmMode) eventCenter.getData();
            if(data == null){
                return;
            }
            changeFmMode(data.getMode());
        }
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
    protected void onNetworkConnected(NetUtils.NetType type) {

    }

    @Override
    protected void onNetworkDisConnected() {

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
    protected View getLoadingTargetView() {
        return null;
    }

    /**
     * The alert is built on the first call and reused after that.
     */
    private void onDisconnect() {
        if (alertDialog == null) {
            initAlertDialog();
        }
        alertDialog.show();
    }

    private void initAlertDialog() {
        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(mContext);
        mAlertDialog.setTitle(R.string.f3_alert_dialog_title);
        mAlertDialog.setMessage(R.string.f3_alert_dialog_content);
        mAlertDialog.setPositiveButton(R.string.f3_btn_ok, null);
        alertDialog = mAlertDialog.create();
    }
    /**
     * Picker positions 0 and 1 match the labels on and off, and store switch values 0 and 2.
     * Example: with stored value 0, choosing position 0 returns at once, so nothing is sent and
     * the label stays. With stored value 2, choosing position 0 stores 0, turns the sender on and
     * sets the label to on.
     */
    private void initFmModeDialog() {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.f3_fm_on));
        list.add(getString(R.string.f3_fm_off));
        popupDialog = new PopupDialog(this,list);
        popupDialog.setOnItemClickListener((view, position) -> {
            int fmModeText = R.string.f3_fm_on;
            FrequencyUtils frequencyUtils = F3BluetoothStateManager.getFrequencyUtils();
            int fmSwitch = preferenceUtil.getFmSwitch();
            switch (position){
                case 0:
                    if(fmSwitch==0){
                        return;
                    }
                    fmModeText = R.string.f3_fm_on;
                    preferenceUtil.setFmSwitch(0);
                    automaticallyOffHintTv.setVisibility(View.GONE);
                    // The preference and the hint change even when FrequencyUtils is null; only
                    // the device command is skipped then.
                    if(frequencyUtils!=null){
                        frequencyUtils.setFmSenderTurnOnOrOff(true);
                    }
                    break;
                case 1:
                    if(fmSwitch==1){
                        return;
                    }
                    fmModeText = R.string.f3_fm_off;
                    preferenceUtil.setFmSwitch(2);
                    automaticallyOffHintTv.setVisibility(View.GONE);
                    if(frequencyUtils!=null){
                        frequencyUtils.setFmSenderTurnOnOrOff(false);
                    }
                    break;
            }
            if (fmModeTv!=null){
                fmModeTv.setText(fmModeText);
            }
        });
    }
}
