/*
 * Sends version-related command frames to the connected device through
 * BluetoothDeviceCommandManager. requestVersion uses the connected device's address and firmware
 * ID to choose between the new and the old verification request. sendVersionCommands sends three
 * frames in a fixed order, separated by 50 ms sleeps on the calling thread.
 */
package com.zenvaria.lib.bluetooth.commands;

import android.content.Context;

import com.zenvaria.lib.bluetooth.log.CommandLogger;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;

/**
 * Sends the version and verification commands to the connected device.
 */
public final class VersionCommandSender {
    private static void sendOldVersionRequest() {
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.verificateOld());
    }

    public static void sendVersionCommands(Context context, int[] response) {
        // The first frame is addressed with response[0], so response must hold at least one
        // element. The same frame is built again for the log entry.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(response[0], 0x02, 0x01, new int[]{0x00}));
        CommandLogger.log("APP sends command to Device", "get version which format is *.*.*:",  BluetoothDeviceCommandManager.buildFrameInts(response[0], 0x02, 0x01, new int[]{0x00}));

        pause();

        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(0xFF, 0x02, 0x01, new int[]{0x00}));
        pause();
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(0xFF, 0x02, 0x0B, new int[]{}));

    }

    private static void sendNewVersionRequest(int[] request) {
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.verificateNew());
    }


    /**
     * Blocks the calling thread for 50 ms between frames. An interrupt is printed and swallowed,
     * so sending continues.
     */
    private static void pause() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     *   获取版本
     */
    public static void requestVersion(Context context, int[] response) {

        //给单片机发送申请广播，  并且不同的单片机申请方式不一样。
        if (BluetoothDeviceManager.getInstance(context).getBluetoothDeviceConnected() != null) {
            // && binds tighter than ||, so the new request is sent when the address has the given
            // prefix, or whenever a firmware device ID is known.
            if (BluetoothDeviceManager.getInstance(context).getBluetoothDeviceConnected().getAddress() != null &&
                    BluetoothDeviceManager.getInstance(context).getBluetoothDeviceConnected().getAddress().startsWith("C9:5C") ||
                    BluetoothDeviceManager.getInstance(context).getFirmwareDeviceID() != null) {
                sendNewVersionRequest(response);
            } else {
                sendOldVersionRequest();
            }
        }
    }

}
