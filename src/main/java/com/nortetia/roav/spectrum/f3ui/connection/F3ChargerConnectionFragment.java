/*
 * Shows the charger connection screen: a device name from the f4-app preferences, a connect
 * button, an animation view, a progress bar and an error tip. A tap either asks the system to
 * enable Bluetooth, toggling later in onActivityResult on RESULT_OK, or calls the presenter's
 * switchConnect directly. The presenter reports back through F3ConnectView with integer states,
 * which this class maps to button text, enabled state, name highlight and animation state. The
 * presenter and preference helper are created in onViewCreated on a fresh start only, and the
 * presenter is released in onDestroyView.
 */
package com.nortetia.roav.spectrum.f3ui.connection;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qc.app.common.event.AppLogs;
import com.qc.app.common.tracker.Tracker;
import com.nortetia.roav.bluetooth.BTManager;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.home.ui.HomeSubFragment;
import com.nortetia.roav.spectrum.ui.connection.ConnectionFailedTipActivity;
import com.nortetia.roav.spectrum.ui.view.DeviceAnimationView;
import com.nortetia.roav.utils.storage.SPHelper;

public class F3ChargerConnectionFragment extends HomeSubFragment implements F3ConnectView {
    DeviceAnimationView deviceAnimationView;
    TextView mDeviceNameText;
    Button mConnectBtn;
    TextView mErrorTip;
    ProgressBar progressBar;

    private Context mContext;
    private String deviceName;
    private SPHelper spHelper;

    private F3ConnectPresenter mPresenter;

    /**
     * Request code that ties the Bluetooth-enable result back to onActivityResult.
     */
    private static final int REQUEST_BLUETOOTH = 10001;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_f3_connection;
    }

    @Override
    protected void initViews() {
        mDeviceNameText = (TextView) findViewById(R.id.charge_connection_device_name);
        mConnectBtn = (Button) findViewById(R.id.charge_connection_button);
        mErrorTip = (TextView) findViewById(R.id.charge_connection_error_tip);
        deviceAnimationView = (DeviceAnimationView) findViewById(R.id.deviceAnimationView);
        progressBar = (ProgressBar) findViewById(R.id.charge_connection_scan_progress);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When restoring from saved state this returns before creating the preference helper,
        // presenter and click listener, which are set up only for a fresh view.
        if (savedInstanceState != null) {
            return;
        }
        spHelper = SPHelper.get(getContext(), "f4-app");
        mPresenter = new F3ConnectPresenter(this);
        // Needs spHelper, which is assigned just above.
        refreshDeviceName();
        initListener();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Rereads the name each time the fragment becomes visible, so a name saved while it was
        // hidden appears.
        refreshDeviceName();
        deviceAnimationView.changeDeviceView();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
    }

    /**
     * 刷新设备名称
     */
    private void refreshDeviceName(){
        // Reads remote_device_name from the f4-app store on every refresh.
        deviceName = spHelper.getString("remote_device_name");
        mDeviceNameText.setText(deviceName);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // This null check covers the restored-state path, where onViewCreated never created a
        // presenter.
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        
        if (deviceAnimationView != null) {
            deviceAnimationView.stopAnim();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogs.d(TAG, "onActivityResult request" + requestCode + "result" + resultCode);
        // Toggles only when the user accepted the enable request; a cancel leaves the screen
        // unchanged.
        if (requestCode == REQUEST_BLUETOOTH && resultCode == Activity.RESULT_OK) {
            mPresenter.switchConnect();
        }
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        mConnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides any earlier failure text before each attempt.
                mErrorTip.setVisibility(View.INVISIBLE);
                if (!BTManager.getInstance(mContext).isBTEnable()) {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // Adds NEW_TASK when the context is not an Activity, since starting an
                    // activity from a non-Activity context requires that flag.
                    if (!(mContext instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    startActivityForResult(intent, REQUEST_BLUETOOTH);
                    Tracker.sendEvent("undetermined", "BluetoothSetting");
                } else {
                    mPresenter.switchConnect();
                }
            }
        });
    }

    /**
     * Maps presenter states 0 connected, 1 connecting, 2 not connected and 3 disconnecting; the
     * animation numbers differ, so 1 becomes setConnectState(3) and 0 becomes 1. Any other value
     * only hides the error tip and refreshes the name.
     */
    @Override
    public void onConnectStateChange(int state) {
        mErrorTip.setVisibility(View.INVISIBLE);
        if (state == 0) {
            //连接成功
            mConnectBtn.setText(R.string.disconnect);
            mConnectBtn.setEnabled(true);
            mDeviceNameText.setSelected(true);
            deviceAnimationView.setConnectState(1);
            progressBar.setVisibility(View.GONE);
        } else if (state == 2) {
            //没有连接
            mConnectBtn.setText(R.string.connect);
            mConnectBtn.setEnabled(true);
            mDeviceNameText.setSelected(false);
            deviceAnimationView.setConnectState(2);
            progressBar.setVisibility(View.GONE);
        } else if (state == 1) {
            //连接中。。。
            mConnectBtn.setText(R.string.connecting);
            mConnectBtn.setEnabled(false);
            mDeviceNameText.setSelected(false);
            deviceAnimationView.setConnectState(3);
            progressBar.setVisibility(View.VISIBLE);
        }else if (state == 3){
            // While disconnecting, the name stays highlighted but the animation shows
            // not-connected and the button stays disabled until the link drops.
            mConnectBtn.setText(R.string.disconnecting);
            mConnectBtn.setEnabled(false);
            mDeviceNameText.setSelected(true);
            deviceAnimationView.setConnectState(2);
            progressBar.setVisibility(View.VISIBLE);
        }

        // Runs for every state, including unknown ones.
        refreshDeviceName();
    }

    /**
     * 翻转动画已连接
     */
    @Override
    public void changeAnimateView(int state){
        // Only state 0 has an effect, setting animation state 0 and leaving the progress bar
        // untouched; the presenter passes the raw BLE state here.
        if(state == 0){
            mConnectBtn.setText(R.string.disconnect);
            mConnectBtn.setEnabled(true);
            mDeviceNameText.setSelected(true);
            deviceAnimationView.setConnectState(0);
        }

    }

    @Override
    public void onConnectFailed() {
        // Unlike state 2 in onConnectStateChange, a failure leaves the progress bar as it was.
        mErrorTip.setText(R.string.connect_fail);
        mErrorTip.setVisibility(View.VISIBLE);
        mConnectBtn.setText(R.string.connect);
        mConnectBtn.setEnabled(true);
        mDeviceNameText.setSelected(false);

        deviceAnimationView.setConnectState(2);
    }

    @Override
    public void showConnectFailedTips() {
        // The presenter calls this after the second and later failed manual attempts; it needs the
        // fragment to be attached so getActivity is non-null.
        getActivity().startActivity(new Intent(getActivity(), ConnectionFailedTipActivity.class));
    }

    @Override
    public void onLedSwitch() {
        deviceAnimationView.changeDeviceView();
    }
}
