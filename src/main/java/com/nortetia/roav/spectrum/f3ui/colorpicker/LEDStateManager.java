/*
 * Keeps the device LED switch and the disconnect-reminder switch in memory and in device
 * preferences, and pushes matching byte commands to one BLE characteristic whenever either switch
 * changes or a connection comes up. Public toggles write the preference with commit, then resend
 * commands and post EventBus change events. refreshBLEOpenState sends the connected-state color
 * command, then the disconnect-reminder command, then posts LEDStateChangeVo. init must run first:
 * it sets the context and Handler, loads the stored flags and registers the listener that replays
 * the stored state after a connection.
 */
package com.nortetia.roav.spectrum.f3ui.colorpicker;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;

import com.qc.app.common.event.AppLogs;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.bluetooth.ble.BLEStateListener;
import com.nortetia.roav.spectrum.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 灯状态管理
 */
public class LEDStateManager {
    private static final String TAG = "LEDStateManager";

    /**
     * Holder idiom: the instance is built the first time getInstance touches InnerClass, under the
     * JVM's class-initialisation locking.
     */
    static class InnerClass{
        static LEDStateManager instance = new LEDStateManager();
    }
    public static LEDStateManager getInstance() { return InnerClass.instance; }
    
    /**
     * Set by init; every preference read and resource lookup below goes through it, so init must
     * run before any toggle or send.
     */
    Context context;
    private boolean isLEDOpen;

    /**
     * 断开连接提醒状态
     * 默认开启
     */
    private boolean isDisConnectedRemind;
    private int setColor;
    private BLEConnManager bleConnManager;
    private Handler handler;

    public boolean isLEDOpen(){
        return isLEDOpen;
    }

    /**
     * Rereads isOpenAlertRing on each call instead of trusting the field, so values written
     * elsewhere are picked up; an unset key counts as true.
     */
    public boolean isDisConnectedRemind(){
        isDisConnectedRemind = DeviceSpUtil.getDeviceHelper(context).getBoolean("isOpenAlertRing", true);
        return isDisConnectedRemind;
    }

    public void init(Context context){
        this.context = context;
        // The no-argument Handler binds to the calling thread's Looper, so init must run on a
        // thread that has one; onConnected posts its delayed refresh here.
        handler = new Handler();
        this.isLEDOpen = DeviceSpUtil.getDeviceHelper(context).getBoolean("isLEDOpen", true);
        this.isDisConnectedRemind = DeviceSpUtil.getDeviceHelper(context).getBoolean("isOpenAlertRing", true);
        hasUseFunction = DeviceSpUtil.getDeviceHelper(context).getBoolean("hasUseFunction", false);
        bleConnManager = BLEConnManager.getInstance();
        // With no manager, no listener is registered and connection events never trigger a
        // refresh.
        if(bleConnManager == null){
            return;
        }
        bleConnManager.registerBLEStateListener(bleStateListener);

    }


    /**
     * Removes the listener registered in init, returning early when init found no manager.
     */
    public void unReigsterListener(){
        if(bleConnManager == null){
            return;
        }
        bleConnManager.unRegisterBLEStateListener(bleStateListener);
    }

    public void closeLED(){
        this.isLEDOpen = false;
        // commit writes synchronously before the commands go out, so a restart right after still
        // reads the new value.
        DeviceSpUtil.getDeviceHelper(context).putBoolean("isLEDOpen", false).commit();
        refreshBLEOpenState();

    }

    public void openLED(){
        this.isLEDOpen = true;
        DeviceSpUtil.getDeviceHelper(context).putBoolean("isLEDOpen", true).commit();
        refreshBLEOpenState();
    }

    public void openUnConnectedRemind(){
        this.isDisConnectedRemind = true;
        DeviceSpUtil.getDeviceHelper(context).putBoolean("isOpenAlertRing", true).commit();
        // Only the reminder command is resent here; the connected-state color is left as it is.
        refreshDisConnectedState();
    }

    public void closeUnConnectedRemind(){
        this.isDisConnectedRemind = false;
        DeviceSpUtil.getDeviceHelper(context).putBoolean("isOpenAlertRing", false).commit();
        refreshDisConnectedState();
    }

    /**
     * Reloads both flags from preferences (defaulting to true) before resending, so commands after
     * a reconnect follow the stored choice rather than the fields.
     */
    private void getAndRefreshBLEOpenState(){
        isLEDOpen = DeviceSpUtil.getDeviceHelper(context).getBoolean("isLEDOpen", true);
        isDisConnectedRemind = DeviceSpUtil.getDeviceHelper(context).getBoolean("isOpenAlertRing", true);
        refreshBLEOpenState();
    }

    private void refreshDisConnectedState(){
        // The reminder LED is on only when both switches are on; for example, LED off with
        // reminder on sends the close bytes.
        if(isLEDOpen && isDisConnectedRemind){
            sendOpenDisConnStateColorCommand();
        }else{
            sendCloseDisConnStateColorCommand();
        }
        //发送更新灯状态
        EventBus.getDefault().post(new DisConnectAlertChangeVo());
    }

    private void refreshConnectedState(){
        if(isLEDOpen){
            sendOpenConnStateColorCommand();
        }else{
            sendCloseConnStateColorCommand();
        }
    }

    /**
     * Because refreshDisConnectedState posts DisConnectAlertChangeVo, each call here emits both
     * events, the reminder event first.
     */
    private void refreshBLEOpenState(){
        refreshConnectedState();
        refreshDisConnectedState();
        //发送更新灯状态
        EventBus.getDefault().post(new LEDStateChangeVo());
    }


    /**
     * 发送蓝牙提醒的命令
     */
    private void sendDisConnectedCommand(byte[] values){
        // The bytes are dropped when there is no manager or BLE is not enabled; nothing is queued
        // for later.
        if (bleConnManager != null && bleConnManager.isBLEFunctionEnable()) {
            bleConnManager.getCommunicator("2c7e8251-2877-41c3-b46e-cf057c562023", "5e9bf2a8-f93f-4481-a67e-3b2f4a07891a")
                    .sendBytes(values);
        }
    }
    /**
     * Both arrays are sent unchanged to the same characteristic that the color command uses.
     */
    byte[] openRemindLedBytes = {0x12,0x01,0x01,0x01};
    byte[] closeRemindLedBytes  = {0x12,0x00,0x00,0x00};

    /**
     * 发送蓝牙已连接时，关闭灯的命令
     */
    private void sendCloseConnStateColorCommand(){
        // Black has zero red, green and blue, so this sends 0x10,0x00,0x00,0x00.
        sendChangeConnStateColorCommand(Color.BLACK);
    }

    /**
     * 蓝牙断开时发送关闭灯的命令
     */
    private void sendCloseDisConnStateColorCommand(){
        sendDisConnectedCommand(closeRemindLedBytes);
    }

    /**
     * 蓝牙断开时开启灯的命令
     */
    private void sendOpenDisConnStateColorCommand(){
        sendDisConnectedCommand(openRemindLedBytes);
    }

    /**
     * 发送蓝牙连接成功后设置灯颜色的命令
     */
    private void sendOpenConnStateColorCommand(){
        // The fallback color depends on the stored device name: names starting with SPECTRUMLITE,
        // in any case, use orange_mix, all others use blue; a saved set_color overrides both.
        if(CommonPreferenceUtil.getIntance(context).getBluetoothDeviceName().toUpperCase().startsWith("SPECTRUMLITE")){
            setColor = DeviceSpUtil.getDeviceHelper(context).getInt("set_color", context.getResources().getColor(R.color.orange_mix));

        }else {
            setColor = DeviceSpUtil.getDeviceHelper(context).getInt("set_color", context.getResources().getColor(R.color.blue));

        }
        sendChangeConnStateColorCommand(setColor);
    }

    /**
     * 发送蓝牙已连接时,设置灯颜色的命令
     */
    public void sendChangeConnStateColorCommand(int color){
        // Precondition: init must have found a manager, because bleConnManager is dereferenced
        // here without a null check.
        if (!bleConnManager.isBLEFunctionEnable()) {
            return;
        }
        // The frame is 0x10 followed by the 8-bit red, green and blue of the color, with alpha
        // dropped; for example 0xFF3366CC becomes 0x10,0x33,0x66,0xCC, and the log prints the last
        // byte as -52.
        byte[] values = {0x10,(byte) 0xFF,(byte) 0xFF,(byte) 0x00};
        values[1] = (byte) Color.red(color);
        values[2] = (byte) Color.green(color);
        values[3] = (byte) Color.blue(color);
        Log.d("MISS", "F1 sendChangeConnStateColorCommand ---- "+values[1] +" --- "+values[2]+" --- "+values[3] );
        bleConnManager.getCommunicator("2c7e8251-2877-41c3-b46e-cf057c562023", "5e9bf2a8-f93f-4481-a67e-3b2f4a07891a")
                .sendBytes(values);
        // The first time a color other than the blue resource is sent, this sets hasUseFunction
        // and persists it with apply so later inits load true; nothing here sets it back to false.
        if(!hasUseFunction && !isDefaultColor(color)){
            hasUseFunction = true;
            DeviceSpUtil.getDeviceHelper(context).putBoolean("hasUseFunction",hasUseFunction).apply();
            AppLogs.d(TAG,"has set has_user_function");

        }
    }

    private boolean hasUseFunction = false;
    /**
     * Only the blue resource counts as the default here.
     */
    private boolean isDefaultColor(int color){
        if(color == context.getResources().getColor(R.color.blue)){
            return true;
        }
        return false;
    }

    BLEStateListener bleStateListener = new BLEStateListener() {
        @Override
        public void onServiceConnected() {
            // Replays the stored state only if the link is already up when the service binds;
            // otherwise onConnected does it.
            if (bleConnManager.isConnected()) {
                getAndRefreshBLEOpenState();
            }
        }

        // Waits one second after the connection before reloading the flags and sending the
        // commands.
        @Override
        public void onConnected(BluetoothDevice device) {
            //延迟1秒发送命令
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getAndRefreshBLEOpenState();
                }
            }, 1000);

        }

        @Override
        public void onDisconnecting(BluetoothDevice device) {
            
        }

        @Override
        public void onDisconnected(BluetoothDevice device) {
            
        }

        @Override
        public void onConnecting(BluetoothDevice device) {
            
        }
    };
}
