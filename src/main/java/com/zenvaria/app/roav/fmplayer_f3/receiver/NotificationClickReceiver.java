/*
 * Handles a tap on a notification by loading the stored settings for the device named in the
 * intent and copying that device's name and address into the common preferences. It then opens the
 * main activity in a new task, with extras telling it whether the tap came from the success
 * notification or the weak-GPS one.
 */
package com.zenvaria.app.roav.fmplayer_f3.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvaria.app.roav.fmplayer_f3.activity.F3MainActivity;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.PreferenceUtil;

/**
 * @description 处理通知被单击时的事件
 **/
public class NotificationClickReceiver extends BroadcastReceiver {
    public static final String HAS_LOCATION = "has_location";
    public static final String APP_DEVICE_NAME = "app_device_name";

    @Override
    public void onReceive(Context context, Intent intent) {
        // If the extra is missing, the value defaults to true, so the success-notification path is
        // taken.
        boolean hasLocation = intent.getBooleanExtra(HAS_LOCATION, true);
        String name = intent.getStringExtra(APP_DEVICE_NAME);
        replaceDevice(context, name);
        Intent i = new Intent(context, F3MainActivity.class);
        i.putExtra("connect_jump_flag",1);
        // A receiver's context is not an activity, so Android needs the new-task flag to start an
        // activity from here.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (hasLocation) {
            i.putExtra("isFromSuccessNotification", true);
        } else {
            i.putExtra("isFromWeakGps", true);
        }
        context.startActivity(i);
    }

    /**
     * The per-device preference store is initialised with the given name before its getters are
     * read, and the common preferences then receive the Bluetooth name and MAC address it returns.
     */
    private void replaceDevice(Context context, String name) {
        PreferenceUtil preferenceUtil = PreferenceUtil.getIntance();
        preferenceUtil.init(context, name);
        CommonPreferenceUtil.getIntance(context).setBluetoothDeviceName(preferenceUtil.getDeviceName());
        CommonPreferenceUtil.getIntance(context).setMacAddress(preferenceUtil.getMacAddress());
    }
}
