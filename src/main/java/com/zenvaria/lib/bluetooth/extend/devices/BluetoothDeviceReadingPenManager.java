/*
 * Singleton that sends a reading pen two kinds of request frame through
 * BluetoothDeviceCommandManager and decodes frames passed to setCommand, handing results to static
 * listeners. Incoming frames are routed on their first two bytes: 0x02 0x02 carries a time value
 * and 0x04 0x01 a reading code. In both cases the value is four bytes at indices 2 to 5, joined by
 * bytesToInt. A listener must be registered before its frame arrives, or the decoded value is
 * dropped.
 */
package com.zenvaria.lib.bluetooth.extend.devices;

import android.util.Log;

import com.zenvaria.lib.bluetooth.log.CommandLogger;
import com.zenvaria.lib.bluetooth.commands.BluetoothByteUtils;
import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandManager;

public final class BluetoothDeviceReadingPenManager {

    /**
     * Static, so a later setter call replaces it; while null, reading frames are still decoded and
     * logged but not delivered.
     */
    private static OnBluetoothDeviceReadingPenReadingListener readingListener;
    /**
     * Created when the class loads, so getInstance hands back this object.
     */
    private static BluetoothDeviceReadingPenManager instance = new BluetoothDeviceReadingPenManager();

    private static OnBluetoothDeviceReadingPenTimeInfoListener timeInfoListener;

    public interface OnBluetoothDeviceReadingPenTimeInfoListener {
        void onBluetoothDeviceReadingPenTimeInfo(int currentTime);
    }

    public interface OnBluetoothDeviceReadingPenReadingListener {
        void onBluetoothDeviceReadingPenReading(int readingCode);
    }


    private BluetoothDeviceReadingPenManager() {
    }

    public static BluetoothDeviceReadingPenManager getInstance() {
        if (instance == null) {
            instance = new BluetoothDeviceReadingPenManager();
        }
        return instance;
    }


    public void setOnBluetoothDeviceReadingPenTimeInfoListener(final OnBluetoothDeviceReadingPenTimeInfoListener listener) {
        BluetoothDeviceReadingPenManager.timeInfoListener = listener;
    }

    /**
     * Sends a frame built from 7, 2, 2 and an empty payload; a time value reaches timeInfoListener
     * only when a 0x02 0x02 frame is later passed to setCommand.
     */
    public void getTimeInfo() {
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(7, 2, 2, new int[]{}));
    }


    public void setOnBluetoothDeviceReadingPenReadingListener(final OnBluetoothDeviceReadingPenReadingListener listener) {
        BluetoothDeviceReadingPenManager.readingListener = listener;
    }

    /**
     * The code is turned into bytes by intToBytes and framed with 7, 4, 3 through buildFrame3, not
     * buildFrameInts.
     */
    public void sendBackReadingCode(int readingCode) {
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager
                .buildFrame3(7, 4, 3, BluetoothByteUtils.intToBytes(readingCode)));
    }


    /**
     * cmd must hold at least two bytes, since both header bytes are read before any length check.
     */
    public void setCommand(final byte[] cmd) {
        parseCommand(cmd);
    }

    private void parseCommand(byte[] cmd) {

        switch (cmd[0]) {
            case (byte) 0x02:
                switch (cmd[1]) {
                    case (byte) 0x02:
                        final int command = 0x02;
                        // 0x02 + 4 = 6: two header bytes plus four value bytes, so 02 02 a b c d
                        // gives bytesToInt({a, b, c, d}); any other length is only logged.
                        if (cmd.length == (command + 4)) {
                            if (timeInfoListener != null) {
                                timeInfoListener.onBluetoothDeviceReadingPenTimeInfo(BluetoothByteUtils.bytesToInt(new byte[]{cmd[command], cmd[command + 1], cmd[command + 2], cmd[command + 3]}));
                            }
                        } else {
                            CommandLogger.log("command", "命令无效");
                        }
                        break;
                    default:
                        break;
                }
                break;
            case (byte) 0x04:
                switch (cmd[1]) {
                    case (byte) 0x01:
                        final int command = 0x01;
                        // 0x01 + 5 is also 6, and indices command+1 to command+4 are 2 to 5, the
                        // same layout as the time frame counted from a different base.
                        if (cmd.length == (command + 5)) {
                            final int readingCode = BluetoothByteUtils.bytesToInt(new byte[]{cmd[command + 1], cmd[command + 2], cmd[command + 3], cmd[command + 4]});
                            Log.d("command", " 点读笔识别码 " + readingCode);
                            if (readingListener != null) {
                                readingListener.onBluetoothDeviceReadingPenReading(readingCode);
                            }
                        } else {
                            Log.d("command", "命令无效");
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

}
