/*
 * Builds, checks and sends byte-array command frames through one shared BluzManager.
 * setBluzManager has to be called first; until then sendCommand does nothing. The buildFrame
 * methods all produce header, total-length byte, type bytes, optional target-device bytes, payload
 * and tail, and isValidCommand checks that same shape. isValidReply checks a different reply
 * layout that starts with ASCII marker bytes. The native methods have their implementation in
 * native code.
 */
package com.zenvaria.lib.bluetooth.commands;

import com.actions.ibluz.manager.BluzManager;
import com.zenvaria.lib.bluetooth.log.CommandLogger;

import java.lang.reflect.Field;

/**
 * 对蓝牙设备发指令的管理类，对指令进行处理，将外部传递进来的指令发送给对应的设备
 */
public final class BluetoothDeviceCommandManager {
    /**
     * Static and shared by all callers. It stays null until setBluzManager is called, and
     * sendCommand is a no-op while it is null.
     */
    private static BluzManager bluzManager;
    /**
     * ASCII marker bytes. L and X mark the alternative command form accepted by isValidCommand,
     * and T, D and H lead the reply layout checked by isValidReply.
     */
    public static byte signW = 'W';

    public static byte signA = 'A';
    public static byte signL = 'L';
    public static byte signX = 'X';
    public static byte signT = 'T';
    public static byte signD = 'D';
    public static byte signH = 'H';

    /**
     * Holds the array most recently passed to sendCommand while a manager was set. It is the same
     * reference the caller passed, not a copy.
     */
    public static byte[] lastCommand;

    /**
     * 初始化
     * @param bzMgr BluzManager 对象
     */
    public static void setBluzManager(BluzManager bzMgr) {
        bluzManager = bzMgr;
    }

    public static boolean isValidCommand(byte[] command) {
        // Accepts two shapes. The first is a standard frame with at least COMMAND_LENGTH_MINIMUM
        // bytes, the header first, the tail last and byte 1 equal to the array length; for
        // example, {0x0D, 6, a, b, c, 0x0E} passes. The second is any array starting with 'L' then
        // 'X'. Because byte 1 is signed, only lengths up to 127 can match it.
        if((command != null && command.length >= BluetoothDeviceCommandProtocol.COMMAND_LENGTH_MINIMUM
                && command[0] == BluetoothDeviceCommandProtocol.COMMAND_HEADER
                && command[command.length - 1] == BluetoothDeviceCommandProtocol.COMMAND_TAIL
                && command[1] == command.length)
                || (command != null && command.length > 0 && command[0] == signL && command[1] == signX)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the array is non-empty and every entry equals the value of some field
     * declared in DeviceType, which is read by reflection. Null or empty input gives false. For
     * example, {0x03, 0xFF} gives true and {0x11} gives false.
     */
    public static boolean isKnownDeviceTypes(int[] deviceTypes) {
        if (deviceTypes != null && deviceTypes.length > 0) {
            boolean [] bs = new boolean[deviceTypes.length];
            for (int i = 0; i < deviceTypes.length; i++) {
                Field[] fields = BluetoothDeviceCommandProtocol.DeviceType.class.getDeclaredFields();
                if (fields != null && fields.length > 0) {
                    for(int j = 0; j < fields.length; j++) {
                        try {
                            // getInt on a static field ignores its object argument. A field that
                            // throws is printed and simply counts as no match.
                            if (deviceTypes[i] == fields[j].getInt(BluetoothDeviceCommandProtocol.DeviceType.class)) {
                                bs[i] = true;
                            }
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            boolean result = true;
            for (int i = 0; i < bs.length; i++) {
                if (!bs[i]) {
                    result = false;
                }
            }
            return result;
        }
        return false;
    }

    // 帧格式：头、总长度、各类型字节、数据、尾
    public static byte[] buildFrame6(int type1, int type2, int type3, int targetDevice1, int targetDevice2, int targetDevice3, byte[] values) {
        // The fixed bytes are header, length, three type bytes, three target bytes and tail, which
        // is 9 in all. For example, a 2-byte payload gives an 11-byte frame with the payload at
        // indices 8 and 9 and the tail at 10.
        byte[] result = new byte[6 + 3 + values.length];
        result[0] = BluetoothDeviceCommandProtocol.COMMAND_HEADER;
        result[1] = (byte) result.length;
        result[2] = (byte) type1;
        result[3] = (byte) type2;
        result[4] = (byte) type3;
        result[5] = (byte) targetDevice1;
        result[6] = (byte) targetDevice2;
        result[7] = (byte) targetDevice3;
        if(values != null && values.length > 0) {
            for (int i = 0; i < values.length; i++) {
                result[8 + i] = values[i];
            }
        }
        result[result.length - 1] = BluetoothDeviceCommandProtocol.COMMAND_TAIL;
        return result;
    }

    /**
     * Two target bytes, so the payload starts at index 7. A 1-byte payload gives a 9-byte frame.
     */
    public static byte[] buildFrame5(int type1, int type2, int type3, int targetDevice1, int targetDevice2, byte[] values) {
        byte[] result = new byte[5 + 3 + values.length];
        result[0] = BluetoothDeviceCommandProtocol.COMMAND_HEADER;
        result[1] = (byte) result.length;
        result[2] = (byte) type1;
        result[3] = (byte) type2;
        result[4] = (byte) type3;
        result[5] = (byte) targetDevice1;
        result[6] = (byte) targetDevice2;
        if(values != null && values.length > 0) {
            for (int i = 0; i < values.length; i++) {
                result[7 + i] = values[i];
            }
        }
        result[result.length - 1] = BluetoothDeviceCommandProtocol.COMMAND_TAIL;
        return result;
    }

    /**
     * One target byte, so the payload starts at index 6 and the frame is 7 plus the payload
     * length.
     */
    public static byte[] buildFrame4(int type1, int type2, int type3, int targetDevice, byte[] values) {
        byte[] result = new byte[4 + 3 + values.length];
        result[0] = BluetoothDeviceCommandProtocol.COMMAND_HEADER;
        result[1] = (byte) result.length;
        result[2] = (byte) type1;
        result[3] = (byte) type2;
        result[4] = (byte) type3;
        result[5] = (byte) targetDevice;
        if(values != null && values.length > 0) {
            for (int i = 0; i < values.length; i++) {
                result[6 + i] = values[i];
            }
        }
        result[result.length - 1] = BluetoothDeviceCommandProtocol.COMMAND_TAIL;
        return result;
    }

    /**
     * No target bytes, so the payload starts at index 5. An empty payload gives the 6-byte minimum
     * frame.
     */
    public static byte[] buildFrame3(int type1, int type2, int type3, byte[] values) {
        byte[] result = new byte[3 + 3 + values.length];
        result[0] = BluetoothDeviceCommandProtocol.COMMAND_HEADER;
        result[1] = (byte) result.length;
        result[2] = (byte) type1;
        result[3] = (byte) type2;
        result[4] = (byte) type3;
        if(values != null && values.length > 0) {
            for (int i = 0; i < values.length; i++) {
                result[5 + i] = values[i];
            }
        }
        result[result.length - 1] = BluetoothDeviceCommandProtocol.COMMAND_TAIL;

        return result;
    }

    /**
     * Same layout as buildFrame3, but each int is cut to its low byte. For example,
     * buildFrameInts(1, 2, 3, 0x1FF) gives a 7-byte frame whose payload byte is 0xFF.
     */
    public static byte[] buildFrameInts(int type1, int type2, int type3, int... ints) {
        byte[] result = new byte[ints.length + 3 + 3];
        result[0] = BluetoothDeviceCommandProtocol.COMMAND_HEADER;
        result[1] = (byte) result.length;
        result[2] = (byte) type1;
        result[3] = (byte) type2;
        result[4] = (byte) type3;
        if(ints != null && ints.length > 0) {
            for (int i = 0; i < ints.length; i++) {
                result[5 + i] = (byte) ints[i];
            }
        }
        result[result.length - 1] = BluetoothDeviceCommandProtocol.COMMAND_TAIL;

        return result;
    }

    /**
     * Two type bytes, so the payload starts at index 4. With no payload the 5-byte result is
     * shorter than COMMAND_LENGTH_MINIMUM.
     */
    public static byte[] buildFrame2(int type1, int type2, byte[] values) {
        byte[] result = new byte[2 + 3 + values.length];
        result[0] = BluetoothDeviceCommandProtocol.COMMAND_HEADER;
        result[1] = (byte) result.length;
        result[2] = (byte) type1;
        result[3] = (byte) type2;
        if(values != null && values.length > 0) {
            for (int i = 0; i < values.length; i++) {
                result[4 + i] = values[i];
            }
        }
        result[result.length - 1] = BluetoothDeviceCommandProtocol.COMMAND_TAIL;

        return result;
    }

    /**
     * Replies begin with 'T', 'D', 'D', 'H', and byte 5 must equal the array length. Byte 4 is not
     * checked.
     */
    public static boolean isValidReply(byte[] command) {
        if (command != null && command.length >= 6 && command[0] == signT &&
                command[1] == signD && command[2] == signD && command[3] == signH && command[5] == command.length) {
            return true;
        }
        return false;
    }

    /**
     * 将命令通过蓝牙发送到相应设备
     * @param command 命令数据
     */
    public static void sendCommand(byte[] command) {
        // Without a manager the command is neither recorded nor sent nor logged.
        if (bluzManager != null) {
            lastCommand = command;
            // Sent under COMMAND_KEY_SEND with VALUE_DEFAULT for both integer arguments.
            // lastCommand was already set before this call.
            bluzManager.sendCustomCommand(BluetoothDeviceCommandProtocol.COMMAND_KEY_SEND, BluetoothDeviceCommandProtocol.VALUE_DEFAULT, BluetoothDeviceCommandProtocol.VALUE_DEFAULT, command);
            CommandLogger.log("APP sends command to Device", command);
        }
    }

    public static native void init(int i);
    public static native byte[] verificateOld();
    public static native boolean decipherOld(byte[] bytes);
    public static native byte[] verificateNew();
    public static native boolean decipherNew(byte[] bytes);
}
