/*
 * Drives the screen that connects the phone to an ROAV F3 device over Bluetooth. A
 * ConnectDevicePresenter attached to this fragment does the connecting and changes the button,
 * while the fragment hands its views to it and swaps the connecting, failed and connected labels
 * through the ConnectDeviceView callbacks. A tap either asks the system to turn Bluetooth on, or
 * starts a connect and queues a delayed Handler check that tells the presenter to stop the button
 * animation as success or failure. Bluetooth state events for devices whose name starts with ROAV
 * F3 update the button as they arrive.
 */
package com.zenvaria.app.roav.fmplayer_f3.fragments;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.presenter.ConnectDevicePresenter;
import com.zenvaria.app.roav.fmplayer_f3.view.ConnectDeviceView;
import com.zenvaria.app.roav.fmplayer_f2.widget.DrawableCenterTextView;
import com.zenvaria.app.roav.fmplayer_f2.widget.ProgressButton;
import com.qc.app.bt.bean.BluetoothState;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.bt.utils.BluetoothUtil;
import com.qc.app.library.ui.fragment.BaseLazyFragment;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;

import org.greenrobot.eventbus.EventBus;

public class ReadyConnectFragment extends BaseLazyFragment implements ConnectDeviceView {

    private TextView connectingTv;
    private TextView connectFailTv;

    private TextView deviceNameTv;
    private DrawableCenterTextView hasConnectedTv;
    private ProgressButton connectDeviceBtn;

    private ConnectDevicePresenter presenter;

    /**
     * Request code that onActivityResult matches to recognise the enable-Bluetooth prompt started
     * from the button.
     */
    private static final int REQUEST_BLUETOOTH = 10001;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f3_frag_ready_connect;
    }


    @Override
    protected void initViewsAndEvents() {
        connectDeviceBtn = (ProgressButton) findViewById(R.id.connect_device_pb);
        connectingTv = (TextView) findViewById(R.id.connecting_tv);
        connectFailTv = (TextView) findViewById(R.id.connect_fail_tv);
        deviceNameTv = (TextView) findViewById(R.id.device_name_tv);
        hasConnectedTv = (DrawableCenterTextView) findViewById(R.id.tv_has_connected);
        initViewData();
    }

    /**
     * The presenter must be created and attached before it is asked about the connection, so the
     * button starts in the connected or disconnected state that matches the link at the moment the
     * view is built.
     */
    private void initViewData(){
    CommonPreferenceUtil commonPreferenceUtil = CommonPreferenceUtil.getIntance(mContext);


        presenter = new ConnectDevicePresenter(mContext);
        presenter.attachView(this);
        if(presenter.isConnected()) {
            presenter.stopProgressButtonAnim(true);
        }else{
            presenter.initDisconnectedButtonState();
        }
        deviceNameTv.setText(commonPreferenceUtil.getBluetoothDeviceName());
        // Set after the presenter call, so this label replaces any button text that call put
        // there.
        connectDeviceBtn.setButtonText(getString(R.string.f3_connecting_device));

        initViewListener();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a granted enable request continues, and a refusal or any other request code leaves
        // the screen unchanged; the steps that follow mirror a button tap.
        if(requestCode == REQUEST_BLUETOOTH && resultCode == Activity.RESULT_OK){
            presenter.doConnect();
            Message msg = mHandler.obtainMessage();
            // The result check waits 17 s, or 3 s when the presenter already reports a connection
            // right after doConnect; a link that is already up is therefore confirmed after 3000
            // ms.
            long delayMillis = 17000;

            if(presenter.isConnected()){
                delayMillis = 3000;
            }
            mHandler.sendMessageDelayed(msg, delayMillis);
        }

    }

    private void initViewListener(){
        connectDeviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // With Bluetooth off, the tap only opens the system enable prompt; the connect resumes
            // in onActivityResult if the user agrees.
            if(!BluetoothUtil.isBluetoothEnable()){
                Intent requestBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                requestBluetooth.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(requestBluetooth, REQUEST_BLUETOOTH);
                return;
            }

            presenter.doConnect();
            Message msg = mHandler.obtainMessage();
            long delayMillis = 17000;

            if(presenter.isConnected()){
                delayMillis = 3000;
            }

            // Each tap queues its own delayed check and earlier queued checks are not removed, so
            // repeated taps lead to several checks.
            mHandler.sendMessageDelayed(msg, delayMillis);

            }
        });
    }

    // Checks the connection result once the connect attempt has had time to finish
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A check that fires after the fragment has left its activity is dropped instead of
            // reaching the presenter.
            if(getActivity() == null){
                return;
            }
            // The state is read from BluetoothTransferUtils when the message runs, not when the
            // connect started.
            if(!BluetoothTransferUtils.getInstance().isConnected()){
                presenter.stopProgressButtonAnim(false);
            }else{
                presenter.stopProgressButtonAnim(true);
            }
        }
    };

    @Override
    protected void onUserVisible() {
        // onDestroyView detaches the presenter, so it is attached again whenever the fragment
        // becomes visible with the view detached.
        if(!presenter.isViewAttached()){
            presenter.attachView(this);
        }
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {
        // Only events with code 2 carrying a BluetoothState are handled: state 0 resets the button
        // to its disconnected look, and state 1 ends the animation as connected.
        if(eventCenter.getEventCode() == 2) {
            BluetoothState data = (BluetoothState) eventCenter.getData();
            if(data.getState() == 0){
                if (presenter == null)
                    return;
                // The prefix match ignores case, so a device named "Roav F3 x" counts, while
                // events for other devices are ignored.
                if (presenter.getConnectedName().toUpperCase().startsWith("ROAV F3")){
                    BLEConnManager.getInstance().getRoavBLEService().getConnectState();
                    Log.e("我要初始化","连接断开了");
                    Log.e("我要初始化","状态："+BLEConnManager.getInstance().getRoavBLEService().getConnectState());
                    presenter.initDisconnectedButtonState();}

            } else if(data.getState() == 1) {
                if (presenter == null)
                    return;
                if (presenter.getConnectedName().toUpperCase().startsWith("ROAV F3")) {
                    presenter.stopProgressButtonAnim(true);
                }
            }
        }
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected void onUserInvisible() { }

    @Override
    protected void onFirstUserVisible() { }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    public void onConnectSuccess() {
        connectingTv.setVisibility(View.INVISIBLE);
        connectFailTv.setVisibility(View.INVISIBLE);
        hasConnectedTv.setVisibility(View.VISIBLE);


        connectDeviceBtn.setVisibility(View.GONE);

        // Posts event code 1 on the default EventBus so other subscribers learn the connection
        // succeeded.
        EventBus.getDefault().post(new EventCenter(1));
    }

    @Override
    public void onConnectFail() {
        connectingTv.setVisibility(View.INVISIBLE);
        connectFailTv.setVisibility(View.VISIBLE);
        hasConnectedTv.setVisibility(View.GONE);

        // After a failure the same button is reused for a retry, with its label switched to the
        // try-again text.
        connectDeviceBtn.setButtonText(getString(R.string.f3_try_again));
        connectDeviceBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnecting() {
        connectingTv.setVisibility(View.VISIBLE);
        connectFailTv.setVisibility(View.INVISIBLE);
        hasConnectedTv.setVisibility(View.GONE);



    }

    @Override
    public ProgressButton getProgressButton() {
        return connectDeviceBtn;
    }

    @Override
    public DrawableCenterTextView getConnectedTextView() {
        return hasConnectedTv;
    }

    @Override
    public TextView getDeviceNameTextView() {
        return deviceNameTv;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the attach calls in initViewData and onUserVisible.
        presenter.detachView();
    }
}
