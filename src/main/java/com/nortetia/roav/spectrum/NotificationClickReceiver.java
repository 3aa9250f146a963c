/*
 * Handles a tap on a device notification. It reads the device name and address from the intent
 * extras, saves that device as the stored remote device, and then opens HomeActivity at page index
 * 1. The has_location extra decides which flag HomeActivity receives: isFromSuccessNotification
 * when it is true, isFromWeakGps when it is false.
 */
package com.nortetia.roav.spectrum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.utils.storage.SPHelper;

/**
 * <p>类描述：点击通知，跳转指定界面</p>
 */
public class NotificationClickReceiver extends BroadcastReceiver {

    /**
     * <p>设备名字</p>
     */
    public static final String APP_DEVICE_NAME = "app_device_name";

    /**
     * <p>设备地址</p>
     */
    public static final String APP_DEVICE_ADDRESS = "app_device_address";

    /**
     * <p>是否有位置</p>
     */
    public static final String HAS_LOCATION = "has_location";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Defaults to true, so an intent without this extra is treated as a success notification.
        boolean hasLocation = intent.getBooleanExtra(HAS_LOCATION, true);
        //添加到新设备
        String mAddDeviceName = intent.getStringExtra(APP_DEVICE_NAME);
        String mAddDeviceAddress = intent.getStringExtra(APP_DEVICE_ADDRESS);
        replaceDevice(context, mAddDeviceName, mAddDeviceAddress);
        //跳转到行车记录界面
        Intent userListIntent = new Intent(context, HomeActivity.class);
        userListIntent.putExtra("pageIndex", 1);
        // A receiver's context is not an activity, and Android requires FLAG_ACTIVITY_NEW_TASK to
        // start an activity from such a context.
        userListIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (hasLocation) {
            userListIntent.putExtra("isFromSuccessNotification", true);
        } else {
            userListIntent.putExtra("isFromWeakGps", true);
        }
        context.startActivity(userListIntent);
    }

    /**
     * <p>方法描述：修改设备操作</p>
     *
     * @param name 设备名字
     * @param address 设备地址
     */
    private void replaceDevice(Context context, String  name, String address) {
        // The connection manager is asked to switch to the new address only when the user has
        // disconnected manually; otherwise only the stored values change.
        if (BluetoothTransferUtils.getInstance().hasManualDisconnection()) {
            BLEConnManager.getInstance().startSwitchAddedDevice(address);
        }
        // The same name and address are written to two stores: the f4-app preferences under the
        // remote_device keys, and CommonPreferenceUtil.
        SPHelper mSPHelper = SPHelper.get(context, "f4-app");
        mSPHelper.putString("remote_device_name", name).apply();
        mSPHelper.putString("remote_device_address", address).apply();

        CommonPreferenceUtil.getIntance(context).setBluetoothDeviceName(name);
        CommonPreferenceUtil.getIntance(context).setMacAddress(address);
    }

}
