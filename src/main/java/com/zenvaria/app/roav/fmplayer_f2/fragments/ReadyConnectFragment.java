/*
 * Runs the device connect screen and hands its animation and button logic to
 * ConnectDevicePresenter, which gets the views back through the getters. The fragment binds its
 * views and attaches itself as the presenter's view. It then picks a starting animation or button
 * state from presenter checks. A button tap either asks Android to turn Bluetooth on, connecting
 * later in onActivityResult, or connects at once. Both paths queue a delayed mHandler message that
 * settles the progress button from the live link state. Event-bus Bluetooth state events update
 * the screen for devices whose name starts with "ROAV F2", and the presenter lives from
 * initViewsAndEvents until onDestroyView nulls it.
 */
package com.zenvaria.app.roav.fmplayer_f2.fragments;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.presenter.ConnectDevicePresenter;
import com.zenvaria.app.roav.fmplayer_f2.view.ConnectDeviceView;
import com.zenvaria.app.roav.fmplayer_f2.widget.DrawableCenterTextView;
import com.zenvaria.app.roav.fmplayer_f2.widget.ProgressButton;
import com.qc.app.bt.bean.BluetoothState;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.bt.utils.BluetoothUtil;
import com.qc.app.library.ui.fragment.BaseLazyFragment;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.other.CommonPreferenceUtil;

import org.greenrobot.eventbus.EventBus;

public class ReadyConnectFragment extends BaseLazyFragment implements ConnectDeviceView {
    /**
     * Matched in onActivityResult to recognise the reply to the enable-Bluetooth prompt.
     */
    private final static int REQUEST_BLUETOOTH = 10001;
    private ImageView deviceIv;
    private ImageView deviceShadowIv;
    private ProgressButton connectDeviceBtn;
    private TextView connectingTv;
    private TextView connectFailTv;
    private TextView deviceNameTv;
    private DrawableCenterTextView hasConnectedTv;
    private TextView connectedHintTv;

    private ConnectDevicePresenter presenter;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f2_frag_ready_connect;
    }

    @Override
    protected void initViewsAndEvents() {
        deviceIv = (ImageView) findViewById(R.id.iv_device);
        deviceShadowIv = (ImageView) findViewById(R.id.iv_device_shadow);
        connectDeviceBtn = (ProgressButton) findViewById(R.id.connect_device_pb);
        connectingTv = (TextView) findViewById(R.id.connecting_tv);
        connectFailTv = (TextView) findViewById(R.id.connect_fail_tv);
        deviceNameTv = (TextView) findViewById(R.id.device_name_tv);
        hasConnectedTv = (DrawableCenterTextView) findViewById(R.id.tv_has_connected);
        connectedHintTv = (TextView) findViewById(R.id.tv_connected_hint);

        initViewData();
    }

    private void initViewData(){
        CommonPreferenceUtil pref = CommonPreferenceUtil.getIntance(mContext);
        // The presenter is created and attached before any branch below, since every branch calls
        // into it.
        presenter = new ConnectDevicePresenter(mContext);
        presenter.attachView(this);

        // The prepare animation plays when the presenter allows it or on first launch. Otherwise a
        // connected device gets the animation stopped after one second and a finished button, and
        // a disconnected one gets the reset button state.
        if(presenter.canDoAnimation()){
            presenter.doPrepareAnimation();

        }else {
            //是否是第一次进app
            if(presenter.isFirstInApp()){
                presenter.doPrepareAnimation();

            }else {
                if(presenter.isConnected()){
                    presenter.doPrepareAnimation();
                    // Posted on a fresh Handler rather than mHandler, so onDestroyView does not
                    // cancel it; the null check covers a view destroyed within that second.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(presenter != null) {
                                presenter.stopPrepareAnimation();
                            }
                        }
                    }, 1000);
                    // Passes true, the same value handleMessage passes when the transfer link
                    // reports connected.
                    presenter.stopProgressButtonAnim(true);

                }else {
                    presenter.initDisconnectedButtonState();

                }
            }
        }

        // Runs whichever branch was taken: the device name comes from saved preferences and the
        // button gets its connecting label.
        deviceNameTv.setText(pref.getBluetoothDeviceName());
        connectDeviceBtn.setButtonText(getString(R.string.f2_connecting_device));

        initViewListener();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted prompt triggers a connect; a refusal or other request code leaves the
        // screen unchanged.
        if(requestCode == REQUEST_BLUETOOTH){
            if(resultCode == Activity.RESULT_OK){
                //蓝牙已开启
                presenter.doConnect();
                Message msg = mHandler.obtainMessage();
                // The settle check runs after 3000 ms if the presenter already reports a
                // connection, else after 17000 ms; this mirrors the direct-connect path in the
                // click handler.
                long delay = presenter.isConnected() ? 3000 : 17000;
                mHandler.sendMessageDelayed(msg, delay);
            }
        }
    }

    private void initViewListener(){
        connectDeviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With Bluetooth off, the connect is deferred until the user accepts the system
                // prompt.
                if(!BluetoothUtil.isBluetoothEnable()){
                    //打开蓝牙
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // Android requires the new-task flag to start an activity from a context that
                    // is not an Activity.
                    if(!(mContext instanceof Activity)){
                        enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    startActivityForResult(enableBtIntent, REQUEST_BLUETOOTH);

                }else {
                    presenter.doConnect();
                    Message msg = mHandler.obtainMessage();
                    long delay = presenter.isConnected() ? 3000 : 17000;
                    mHandler.sendMessageDelayed(msg, delay);
                }
            }
        });
    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected void onUserVisible() {
        // presenter is null before initViewsAndEvents and after onDestroyView.
        if(presenter == null){
            return;
        }
        // Reattaches in case the view was detached while the fragment was hidden.
        if(!presenter.isViewAttached()){
            presenter.attachView(this);
        }

        if(presenter.isConnected()){
            presenter.stopPrepareAnimation();
        }
    }

    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {
        // Only event code 2 is handled, and its data is cast to BluetoothState. State 1 and state
        // 0 each act only when the connected name, upper-cased, starts with "ROAV F2", so "Roav F2
        // x" matches. Any other code or state is ignored.
        if(eventCenter.getEventCode() == 2){
            BluetoothState state = (BluetoothState) eventCenter.getData();
            if(state.getState() == 1){
                if(presenter == null){
                    return;
                }
                if(presenter.getConnectedName().toUpperCase().startsWith("ROAV F2")) {//蓝牙连接上
                    presenter.stopProgressButtonAnim(true);
                    presenter.stopPrepareAnimation();
                    presenter.showConnectedHintVisibility(true);
                }
            }else if(state.getState() == 0){
                if(presenter == null){
                    return;
                }
                if(presenter.getConnectedName().toUpperCase().startsWith("ROAV F2")){
                    // A disconnect resets the button, hides the connected hint and restarts the
                    // prepare animation.
                    presenter.initDisconnectedButtonState();
                    presenter.showConnectedHintVisibility(false);
                    presenter.redoPrepareAnim();
                }
            }
        }
    }

    @Override
    public void onConnectSuccess() {
        connectingTv.setVisibility(View.INVISIBLE);
        connectFailTv.setVisibility(View.INVISIBLE);
        hasConnectedTv.setVisibility(View.VISIBLE);
        connectDeviceBtn.setVisibility(View.GONE);

        // Posts event code 1 on the default EventBus so other subscribers learn of the success.
        EventBus.getDefault().post(new EventCenter<>(1));
    }

    @Override
    public void onConnectFail() {
        connectingTv.setVisibility(View.INVISIBLE);
        connectFailTv.setVisibility(View.VISIBLE);
        hasConnectedTv.setVisibility(View.GONE);
        // The button is relabelled for a retry and made visible again, since onConnectSuccess
        // hides it.
        connectDeviceBtn.setButtonText(getString(R.string.f2_try_again));

        connectDeviceBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnecting() {
        connectingTv.setVisibility(View.VISIBLE);
        connectFailTv.setVisibility(View.INVISIBLE);
        hasConnectedTv.setVisibility(View.GONE);
    }

    /**
     * These getters let the presenter drive the views it animates and updates.
     */
    @Override
    public ImageView getDeviceView() {
        return deviceIv;
    }

    @Override
    public ImageView getDeviceShadowView() {
        return deviceShadowIv;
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
    public TextView getConnectedHintTv() {
        return connectedHintTv;
    }

    /**
     * Handles the delayed message from a connect attempt; the message content is ignored. It skips
     * work once the fragment has no activity. Otherwise it reads the connection from
     * BluetoothTransferUtils rather than the presenter and passes the result to
     * stopProgressButtonAnim.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(getActivity() == null){
                return;
            }
            if(!BluetoothTransferUtils.getInstance().isConnected()){
                presenter.stopProgressButtonAnim(false);

            }else {
                presenter.stopProgressButtonAnim(true);
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending settle messages are cleared before presenter is dropped, because handleMessage
        // uses presenter without a null check.
        mHandler.removeCallbacksAndMessages(null);
        if(presenter != null){
            presenter.detachView();
            presenter = null;
        }
    }


}
