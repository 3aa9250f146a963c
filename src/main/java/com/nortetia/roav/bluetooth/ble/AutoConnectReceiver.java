/*
 * Receives the auto-connect alarm broadcast and hands it to the BLEConnManager singleton's
 * doAutoConnect, doing nothing else besides logging.
 */
package com.nortetia.roav.bluetooth.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nortetia.roav.bluetooth.util.BTLog;

public class AutoConnectReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BTLog.i("AutoConnectReceiver onReceive");
        final BLEConnManager bleConnManager = BLEConnManager.getInstance();
        bleConnManager.doAutoConnect();
    }


}
