/*
 * Singleton for a translator device that sends custom command frames and routes frames passed to
 * setCommand to two static listeners. Frames 0x04 0x01 report a key and value from bytes 2 and 3,
 * frames 0x04 0x03 report a double click, and any frame starting 0x05 loses its first two bytes
 * and goes to the custom listener. Frames with other header bytes are ignored.
 */
package com.zenvaria.lib.bluetooth.extend.devices;

import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandManager;

/**
 * 翻译器所有操作
 */
public class BluetoothDeviceTranslateManager {


    private static OnBluetoothDeviceTranslateKeyChangedListener keyChangedListener;

    private static OnBluetoothDeviceTranslateCustomCommandListener customCommandListener;

    private static BluetoothDeviceTranslateManager instance = new BluetoothDeviceTranslateManager();

    public void setOnBluetoothDeviceTranslateKeyChangedListener(final OnBluetoothDeviceTranslateKeyChangedListener listener) {
        BluetoothDeviceTranslateManager.keyChangedListener = listener;
    }

    public void setOnBluetoothDeviceTranslateCustomCommandListener(final OnBluetoothDeviceTranslateCustomCommandListener listener) {
        BluetoothDeviceTranslateManager.customCommandListener = listener;
    }

    public interface OnBluetoothDeviceTranslateKeyChangedListener {
        void onTranslateKeyChanged(int key, int value);

        void onTranslateKeyDoubleClickChanged();
    }

    public interface OnBluetoothDeviceTranslateCustomCommandListener {
        void onBluetoothDeviceTranslateCustomCommandChanged(byte[] frame);
    }

    public static BluetoothDeviceTranslateManager getInstance() {
        if (instance == null) {
            instance = new BluetoothDeviceTranslateManager();
        }
        return instance;
    }

    /**
     * values is sent as the payload of a 13, 5, 0x63 frame; calling with no arguments passes an
     * empty array.
     */
    public void setCustomCommand(int... values) {
        BluetoothDeviceCommandManager.sendCommand(
                BluetoothDeviceCommandManager.buildFrameInts(13, 5, 0x63, values));
    }


    public void setCommand(final byte[] cmd) {
        parseCommand(cmd);
    }

    /**
     * Only the 0x04 branch reads cmd[1]; the 0x05 branch ignores the second byte whatever it
     * holds.
     */
    private void parseCommand(byte[] cmd) {
        switch (cmd[0]) {
            case (byte) 0x04:
                switch (cmd[1]) {
                    case (byte) 0x01:
                        if (keyChangedListener != null) {
                            // Needs at least four bytes; both are signed bytes widened to int, so
                            // 0xFF reaches the listener as -1.
                            keyChangedListener.onTranslateKeyChanged(cmd[2], cmd[3]);
                        }
                        break;
                    case (byte) 0x03:
                        if (keyChangedListener != null) {
                            keyChangedListener.onTranslateKeyDoubleClickChanged();
                        }
                        break;


                    default:
                        break;
                }
                break;
            case (byte) 0x05: {
                if (customCommandListener != null) {
                    // Copies everything after the two header bytes into a new array, e.g. 05 00 0A
                    // 0B gives {0x0A, 0x0B} and a two-byte frame gives an empty array.
                    byte[] frame = new byte[cmd.length - 2];
                    System.arraycopy(cmd, 2, frame, 0, cmd.length - 2);
                    customCommandListener.onBluetoothDeviceTranslateCustomCommandChanged(frame);
                }
                break;
            }
            default:
                break;
        }
    }
}
