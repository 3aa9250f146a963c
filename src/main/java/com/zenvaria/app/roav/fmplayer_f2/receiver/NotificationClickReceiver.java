/*
 * Handles a tap on the connection notification. It first makes the device named in the intent the
 * stored current device, then opens F2MainActivity in a new task, with extras that tell it whether
 * the notification reported a location or a weak GPS signal.
 */
package com.zenvaria.app.roav.fmplayer_f2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvaria.app.roav.fmplayer_f2.activity.F2MainActivity;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.PreferenceUtil;

public class NotificationClickReceiver extends BroadcastReceiver {

    public static final String HAS_LOCATION = "has_location";
    public static final String APP_DEVICE_NAME = "app_device_name";
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing has_location extra counts as true, so the success-notification extra is set.
        boolean hasLocation = intent.getBooleanExtra(HAS_LOCATION, true);

        String appDeviceName = intent.getStringExtra(APP_DEVICE_NAME);

        // Runs before startActivity, so the common device name and MAC are already replaced when
        // the activity is launched.
        replaceDevice(context, appDeviceName);

        Intent mainIntent = new Intent(context, F2MainActivity.class);
        mainIntent.putExtra("connect_jump_flag", 1);
        // A receiver's Context is not an Activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (hasLocation){
            mainIntent.putExtra("isFromSuccessNotification", true);
        }else {
            mainIntent.putExtra("isFromWeakGps", true);
        }
        context.startActivity(mainIntent);
    }

    /**
     * Initialises the PreferenceUtil singleton with appDeviceName before reading its device name
     * and MAC address, then copies both into CommonPreferenceUtil.
     */
    private void replaceDevice(Context context, String appDeviceName) {
        PreferenceUtil preferenceUtil = PreferenceUtil.getIntance();
        preferenceUtil.init(context, appDeviceName);
        CommonPreferenceUtil.getIntance(context).setBluetoothDeviceName(preferenceUtil.getDeviceName());
        CommonPreferenceUtil.getIntance(context).setMacAddress(preferenceUtil.getMacAddress());
    }


}
