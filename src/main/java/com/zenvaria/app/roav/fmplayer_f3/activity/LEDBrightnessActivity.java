/*
 * Lets the user pick one of three key-light brightness levels: 3 high, 2 medium or 1 low.
 * initViewsAndEvents reads the saved level from PreferenceUtil and shows the check mark for it. It
 * then registers this activity as the click listener for the three rows and the title bar. onClick
 * sends the chosen level to the device through the BluetoothDeviceManager taken from
 * BluetoothTransferUtils, saves it and moves the check mark. The title's left view closes the
 * screen.
 */
package com.zenvaria.app.roav.fmplayer_f3.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.widget.TitleView;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.library.ui.activity.BaseAppCompatActivity;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.netstatus.NetUtils;
import com.qc.app.library.utils.other.PreferenceUtil;

public class LEDBrightnessActivity extends BaseAppCompatActivity implements View.OnClickListener, TitleView.OnTitleViewClickListener {

    /**
     * Fetched once during view setup and may be null. When it is null, a selection is still saved
     * and shown but not sent to the device.
     */
    private BluetoothDeviceManager bluetoothDeviceManager;
    private ImageView highIv, mediumIv, lowIv;
    private PreferenceUtil preferenceUtil;

    @Override
    protected void getBundleExtras(Bundle extras) {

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
        return R.layout.f3_activity_led_brightness;
    }

    @Override
    protected void initViewsAndEvents() {
        bluetoothDeviceManager = BluetoothTransferUtils.getInstance().getBluetoothDeviceManager();
        preferenceUtil = PreferenceUtil.getIntance();
        int ledBrightness = preferenceUtil.getLedBrightness();

        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        RelativeLayout highRl = (RelativeLayout) findViewById(R.id.high_rl);
        RelativeLayout mediumRl = (RelativeLayout) findViewById(R.id.medium_rl);
        RelativeLayout lowRl = (RelativeLayout) findViewById(R.id.low_rl);
        highIv = (ImageView) findViewById(R.id.high_iv);
        mediumIv = (ImageView) findViewById(R.id.medium_iv);
        lowIv = (ImageView) findViewById(R.id.low_iv);
        // Only saved values 3, 2 and 1 set the marks. Any other value leaves all three as the
        // layout declares them.
        if(ledBrightness==3){
            highIv.setVisibility(View.VISIBLE);
            mediumIv.setVisibility(View.GONE);
            lowIv.setVisibility(View.GONE);
        }else if(ledBrightness==2){
            highIv.setVisibility(View.GONE);
            mediumIv.setVisibility(View.VISIBLE);
            lowIv.setVisibility(View.GONE);
        }else if(ledBrightness==1){
            highIv.setVisibility(View.GONE);
            mediumIv.setVisibility(View.GONE);
            lowIv.setVisibility(View.VISIBLE);
        }
        //设置点击事件监听器
        highRl.setOnClickListener(this);
        mediumRl.setOnClickListener(this);
        lowRl.setOnClickListener(this);
        titleView.setOnTitleViewClickListener(this);
    }

    /**
     * Returns false because this screen reacts to no bus events, which is also why onEventComming
     * is empty.
     */
    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {

    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {

    }

    @Override
    protected void onNetworkDisConnected() {

    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }

    /**
     * Each row sends its level, stores it, then shows only its own mark. Example: tapping
     * medium_rl sends 2, stores 2 and hides the high and low marks, so the screen opens on medium
     * next time. Clicks from any other view are ignored.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.high_rl) {
            if(bluetoothDeviceManager != null){
                bluetoothDeviceManager.setBluetoothDeviceKeyLightBrightnessState(3);
            }
            preferenceUtil.setLedBrightness(3);
            highIv.setVisibility(View.VISIBLE);
            mediumIv.setVisibility(View.GONE);
            lowIv.setVisibility(View.GONE);
        } else if (view.getId() == R.id.medium_rl) {
            if(bluetoothDeviceManager != null) {
                bluetoothDeviceManager.setBluetoothDeviceKeyLightBrightnessState(2);
            }
            preferenceUtil.setLedBrightness(2);
            highIv.setVisibility(View.GONE);
            mediumIv.setVisibility(View.VISIBLE);
            lowIv.setVisibility(View.GONE);
        } else if (view.getId() == R.id.low_rl) {
            if(bluetoothDeviceManager != null) {
                bluetoothDeviceManager.setBluetoothDeviceKeyLightBrightnessState(1);
            }
            preferenceUtil.setLedBrightness(1);
            highIv.setVisibility(View.GONE);
            mediumIv.setVisibility(View.GONE);
            lowIv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The left title view acts as back; the centre and right views do nothing.
     */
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
}
