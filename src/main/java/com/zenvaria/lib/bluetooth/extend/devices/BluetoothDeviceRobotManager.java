/*
 * Singleton for a robot device that passes data through without decoding it. Outgoing payloads are
 * framed with group 16 and a caller-chosen type, and every frame passed to setCommand goes whole
 * to one static listener, or is dropped while none is set.
 */
package com.zenvaria.lib.bluetooth.extend.devices;

import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandManager;

public class BluetoothDeviceRobotManager {

    private static OnBluetoothDeviceRobotManagerCustomCommandListener customCommandListener;
    private static BluetoothDeviceRobotManager instance = new BluetoothDeviceRobotManager();

    public interface OnBluetoothDeviceRobotManagerCustomCommandListener {
        void onCustomCommandReceived(byte[] frame);
    }

    public static class CommandType {

    }


    /**
     * Lazily creates the instance only if the eagerly built one is null.
     */
    public static BluetoothDeviceRobotManager getInstance() {
        if (instance == null) {
            instance = new BluetoothDeviceRobotManager();
        }
        return instance;
    }

    public void setOnBluetoothDeviceRobotManagerCustomCommandListener(final OnBluetoothDeviceRobotManagerCustomCommandListener listener) {
        BluetoothDeviceRobotManager.customCommandListener = listener;
    }

    /**
     * cmdType and values go straight into buildFrame2 with 16; no check is made on either.
     */
    public void sendCommand(int cmdType, final byte[] values) {
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrame2(16, cmdType, values));
    }

    public void setCommand(final byte[] cmd) {
        parseCommand(cmd);
    }

    /**
     * The same array object given to setCommand is handed on, so listener and caller share its
     * contents.
     */
    private void parseCommand(byte[] cmd) {
        if (customCommandListener != null) {
            customCommandListener.onCustomCommandReceived(cmd);
        }
    }


}
