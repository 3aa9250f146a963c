/*
 * Drives the device connection screen. It runs a progress animation, pushes the Bluetooth layer
 * toward the car device, and ends the animation with success or failure on the attached
 * ConnectDeviceView. doConnect is the entry point: when the transfer link is not yet connected, it
 * sets the manual-connect flag, disconnects the device that BluetoothTransferUtils marks as not
 * connectable, and connects the saved device whose address header passes
 * BluetoothUtil.isCanConnectDevice(3, ...). As the discovery listener, it repeats the disconnect
 * step when a scan starts during a manual attempt, connects a found device that matches the stored
 * address, and clears the flag when the scan finishes. Each connect attempt posts a ConnectDevice
 * event on EventBus first.
 */
package com.zenvaria.app.roav.fmplayer_f3.presenter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.view.ConnectDeviceView;
import com.zenvaria.app.roav.fmplayer_f2.widget.ProgressButton;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;
import com.qc.app.bt.bean.ConnectDevice;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.bt.utils.BluetoothUtil;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.presenter.BasePresenter;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.qc.app.library.utils.other.ThreadTask;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;

public class ConnectDevicePresenter extends BasePresenter<ConnectDeviceView> implements BluetoothDeviceManager.OnBluetoothDeviceDiscoveryListener {
    private Context context;
    private CommonPreferenceUtil commonPreferenceUtil;
    private BluetoothDeviceManager bluetoothDeviceManager;
    /**
     * Set true in doConnect, read in onBluetoothDeviceDiscoveryStarted, and cleared in
     * onBluetoothDeviceDiscoveryFinished.
     */
    private boolean doConnectByUser=false;//是否是手动连接
    private PreferenceUtil preferenceUtil;
    private BluetoothTransferUtils bluetoothTransferUtils;

    public ConnectDevicePresenter(Context context) {

        this.context=context;
        commonPreferenceUtil=CommonPreferenceUtil.getIntance(context);
        preferenceUtil=PreferenceUtil.getIntance();
        bluetoothTransferUtils=BluetoothTransferUtils.getInstance();
        bluetoothDeviceManager =bluetoothTransferUtils .getBluetoothDeviceManager();
        // With no manager, the discovery listener is not registered here; doConnect fetches the
        // manager again later.
        if (bluetoothDeviceManager ==null)return;
        bluetoothDeviceManager.setOnBluetoothDeviceDiscoveryListener(this);
    }

    public boolean isConnected(){

        return bluetoothTransferUtils.isConnected();
    }
    /**
     * The name comes from stored preferences, not from the live connection.
     */
    public String getConnectedName(){

        return commonPreferenceUtil.getBluetoothDeviceName();
    }

    @Override
    public void attachView(ConnectDeviceView view) {
        super.attachView(view);
    }

    /**
     * Returns quietly if the view is detached or either widget is missing. Otherwise it shows the
     * button with the connecting text and hides the connected label.
     */
    public void initDisconnectedButtonState() {
        if (getMvpView() == null)
            return;
        if (getMvpView().getProgressButton() == null)
            return;
        if (getMvpView().getConnectedTextView() == null)
            return;
        getMvpView().getProgressButton().setVisibility(View.VISIBLE);
        getMvpView().getProgressButton().setButtonText(context.getString(R.string.f3_connecting_device));
        getMvpView().getConnectedTextView().setVisibility(View.GONE);
    }

    /**
     * This needs an attached view, because getMvpView() is used here without a null check. The
     * animation starts even when already connected; the connect steps run only when the link is
     * down.
     */
    public void doConnect() {

        Log.d("MISS"," --- doConnect ---- ");
        if (bluetoothDeviceManager == null) {
            initBluetoothDeviceManager();
        }
        getMvpView().onConnecting();
        doProgressButtonAnim();

        //如果蓝牙模块未被连接
        if (!bluetoothTransferUtils.isConnected()) {

            //是否主动连接
            doConnectByUser = true;
            //断开不能连接的设备
            disCanNotConnectedDevice();
            //连接已保存的设备
            connectedDevice();
        }
    }
    /**
     * Acts only when some device holds an A2DP connection. It disconnects the device marked as not
     * connectable and connects HFP to the A2DP device. If that A2DP device's address header fails
     * isCanConnectDevice(3, ...), it schedules a connect to the connectable device on another
     * thread. Any exception is caught and printed.
     */
    private  void disCanNotConnectedDevice(){
        try {
            if (bluetoothDeviceManager == null) return;

            BluetoothDevice bluetoothDeviceConnectedA2dp = bluetoothDeviceManager.getBluetoothDeviceConnectedA2dp();

            //判断插入的设备是否有连接车的a2dp
            if (bluetoothDeviceConnectedA2dp == null) {
                return;
            }
            //连接车蓝牙
            EventBus.getDefault().post(new ConnectDevice());
            //断开不能连接的有线耳机设备
            if( bluetoothTransferUtils.getCanNotConnectedDevice()!=null){
                bluetoothDeviceManager.disconnect(bluetoothTransferUtils.getCanNotConnectedDevice());
                // HFP is requested on the same device that already holds A2DP.
                connectHfpService(bluetoothDeviceConnectedA2dp);
            }


            if (!BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(bluetoothDeviceConnectedA2dp.getAddress()))) {
                LogUtil.i("mmp--->断开其他设备的a2dp");
                // The connect runs through ThreadTask with a delay argument of 10, so it happens
                // after this method returns and off the calling thread.
                ThreadTask.getInstance().executorOtherThread(new Runnable() {
                    @Override
                    public void run() {
                        //连接车
                        EventBus.getDefault().post(new ConnectDevice());
                        if( bluetoothTransferUtils.getCanConnectedDevice()!=null){
                            bluetoothDeviceManager.connect(bluetoothTransferUtils.getCanConnectedDevice());
                        }
                    }
                }, 10);

            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Tries to connect the saved device directly. It returns early if the link is already up or no
     * manager exists.
     */
    private void connectedDevice() {
        try {

            if (bluetoothDeviceManager == null) return;
            if (  bluetoothTransferUtils.isConnected()){
                return;
            }
            //判断是否可以连接的设备是否已经连接
            if (BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(commonPreferenceUtil.getMacAddress()))) {
                LogUtil.i("mmp--->可以连接的设备");
                // getRemoteDevice throws IllegalArgumentException for an invalid address; the
                // catch below absorbs it, so nothing connects.
                BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(commonPreferenceUtil.getMacAddress());
                if (bluetoothDevice != null) {
                    EventBus.getDefault().post(new ConnectDevice());
                   if( bluetoothDeviceManager!=null) {
                       bluetoothDeviceManager.connect(bluetoothDevice);
                       Log.d("MISS"," connectedDevice ----- " + bluetoothDevice);
                   }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The view and its progress button must exist; neither is null-checked here.
     */
    private void doProgressButtonAnim() {
        if (!getMvpView().getProgressButton().isStartAnim()) {
            getMvpView().getProgressButton().startAnim();
        }
    }

    /**
     * The outcome is applied only in the animation stop callback, so the view changes after the
     * animation ends. On success, the label shows the stored device name and any running scan is
     * cancelled.
     */
    public void stopProgressButtonAnim(final boolean success) {
        if (getMvpView() == null || getMvpView().getProgressButton() == null)
            return;
        getMvpView().getProgressButton().stopAnim(new ProgressButton.OnStopAnim() {
            @Override
            public void Stop() {
                if (success) {

                    getMvpView().getDeviceNameTextView().setText( commonPreferenceUtil.getBluetoothDeviceName());
                    getMvpView().onConnectSuccess();
                    cancelDiscovery();
                } else {
                    getMvpView().onConnectFail();
                }
            }
        });
    }
    /**
     * Returns false when there is no manager or Bluetooth is off. Otherwise it cancels a running
     * scan first so that a fresh one begins, and returns true.
     */
    private boolean startDiscovery() {

        if (bluetoothDeviceManager == null) return false;
        if (!bluetoothDeviceManager.isBluetoothEnabled()) return false;
        if (bluetoothDeviceManager.isDiscovering()) {
            bluetoothDeviceManager.cancelDiscovery();
        }

        bluetoothDeviceManager.startDiscovery();
        return true;
    }
    private void cancelDiscovery() {
        if (bluetoothDeviceManager == null)
            return;
        if (bluetoothDeviceManager.isDiscovering()) {
            bluetoothDeviceManager.cancelDiscovery();
        }
    }
    /**
     * Does anything only during a user-started attempt, so scans started for other reasons leave
     * connections alone.
     */
    @Override
    public void onBluetoothDeviceDiscoveryStarted() {


        try {

            if (doConnectByUser){
                if (bluetoothDeviceManager == null)return;
                //连接车蓝牙
                EventBus.getDefault().post(new ConnectDevice());


                //得到已经连接设备
                BluetoothDevice a2fp = bluetoothDeviceManager.getBluetoothDeviceConnectedA2dp();
                //断开不能连接的有线耳机设备
                if( bluetoothTransferUtils.getCanNotConnectedDevice()!=null){
                    bluetoothDeviceManager.disconnect(bluetoothTransferUtils.getCanNotConnectedDevice());
                    //连接HFP
                    connectHfpService(a2fp);
                }

                // The null check comes after connectHfpService, which handles a null device
                // itself; a null device ends the method here.
                if (a2fp ==null ) return;
                //如果连接设备是可以连接的设备则不用断开
                if (!BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(a2fp.getAddress()))) {
                    LogUtil.i("mmp--->断开其他设备的a2dp");
                    ThreadTask.getInstance().executorOtherThread(new Runnable() {
                        @Override
                        public void run() {
                            //连接车

                            if( bluetoothTransferUtils.getCanConnectedDevice()!=null){
                                bluetoothDeviceManager.connect(bluetoothTransferUtils.getCanConnectedDevice());
                            }
                        }
                    }, 10);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Calls the headset's connect method by reflection. getDeclaredMethod finds only a method
     * declared on the runtime class itself. Each failure is printed, and the caller gets no
     * result.
     */
    private void connectHfpService(BluetoothDevice a2fp) {
        if (bluetoothTransferUtils.getBluetoothHeadset()!=null) {
            BluetoothHeadset bluetoothHeadset=bluetoothTransferUtils.getBluetoothHeadset();
            if (a2fp == null)
                return;
            try {
                Method connect = bluetoothHeadset.getClass().getDeclaredMethod("connect", BluetoothDevice.class);
                connect.setAccessible(true);
                connect.invoke(bluetoothHeadset, a2fp);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ignored once the link is connected. A device is connected only when its address header
     * passes the check and its address equals the stored one exactly. A null stored address throws
     * inside the try and is swallowed.
     */
    @Override
    public void onBluetoothDeviceDiscoveryFound(BluetoothDevice device) {

        try {
            if(bluetoothTransferUtils.isConnected()){
                return ;
            }
            //如果连接车蓝牙
            if (BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(device.getAddress())) && preferenceUtil.getMacAddress().equals(device.getAddress())) {
                LogUtil.i("mmp--->可以连接的设备");
                EventBus.getDefault().post(new ConnectDevice());
                if (bluetoothDeviceManager != null) {
                    // Discovery is cancelled before connecting because an active scan slows
                    // Bluetooth connections.
                    bluetoothDeviceManager.cancelDiscovery();
                    bluetoothDeviceManager.connect(device);
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBluetoothDeviceDiscoveryFinished() {
        // Clearing the flag stops later scan starts that the user did not trigger from running the
        // disconnect logic.
        doConnectByUser=false;
    }

    private void initBluetoothDeviceManager(){
        if (bluetoothDeviceManager ==null){

            this.bluetoothDeviceManager =bluetoothTransferUtils.getBluetoothDeviceManager();
        }
    }
}
