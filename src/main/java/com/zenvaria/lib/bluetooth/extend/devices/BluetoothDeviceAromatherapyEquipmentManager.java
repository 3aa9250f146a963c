/*
 * Sends switch, strength, countdown and status commands to the aromatherapy device and decodes its
 * replies. Each outgoing method builds a frame with BluetoothDeviceCommandManager.buildFrameInts
 * and sends it at once. Replies come back only through setCommand, which routes them by their
 * first two bytes to one static listener.
 */
package com.zenvaria.lib.bluetooth.extend.devices;

import com.zenvaria.lib.bluetooth.commands.BluetoothByteUtils;
import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandManager;

/**
 * 香薰仪
 */
public class BluetoothDeviceAromatherapyEquipmentManager {
    /**
     * Created when the class is initialized, and getInstance returns this object.
     */
    private static BluetoothDeviceAromatherapyEquipmentManager instance = new BluetoothDeviceAromatherapyEquipmentManager();
    /**
     * This field is static, so every instance shares it. Each decoder checks it for null first, so
     * frames that arrive with no listener are dropped silently.
     */
    private static OnBluetoothDeviceAromatherapyEquipmentStatusListener statusListener;

    /**
     * Reads six fields starting at offset. Byte offset+2 is the switch (only 0x01 means on),
     * offset+3 is the strength read unsigned, then come second, minute, hour and power as signed
     * bytes. The frame must be longer than offset+7, so offset 0 needs 8 bytes and offset 1 needs
     * 9; shorter frames are ignored.
     */
    private void handleStatusFrame(int offset, byte[] command) {
        if (statusListener != null && command.length > offset + 7) {
            boolean status = command[offset + 2] == 0x01;
            int strength = BluetoothByteUtils.unsignedByte(command[offset + 3]);
            int second = command[offset + 4];
            int minute = command[offset + 5];
            int hour = command[offset + 6];
            int power = command[offset + 7];
            statusListener.onAromatherapyEquipmentStatusReceived(status, strength, second, minute, hour, power);
        }
    }

    /**
     * Null frames and frames under 2 bytes are ignored. Byte 0 selects the frame type and byte 1
     * the subtype, and any other combination does nothing. Type 0x02 carries the full status at
     * offset 0, while type 0x04 carries it one byte later.
     */
    private void dispatchCommand(byte[] command) {
        if (command == null || command.length < 2) {
            return;
        }
        switch (command[0]) {
            case 0x02: {
                switch (command[1]) {
                    case 0x02: {
                        handleStatusFrame(0, command);
                    }
                    break;
                }
            }
            break;
            case 0x04: {
                switch (command[1]) {
                    case 0x02: {
                        handleStatusFrame(1, command);
                    }
                    break;
                    case 0x03: {
                        // Any byte 3 other than 0x01 is reported as off, which matches turnOff
                        // sending 0x02.
                        if (statusListener != null && command.length > 3) {
                            statusListener.onBAromatherapyEquipmentSwitchStatusReceived(command[3] == 0x01);
                        }
                    }
                    break;
                    case 0x04: {
                        if (statusListener != null && command.length > 3) {
                            // The strength is read unsigned, so 0xFF arrives as 255 rather than
                            // -1.
                            statusListener.onBAromatherapyEquipmentStrengthStatusReceived(BluetoothByteUtils.unsignedByte(command[3]));
                        }
                    }
                    break;
                    // Subtypes 0x05 and 0x06 both read hour and minute from bytes 3 and 4. Both
                    // report through the same callback.
                    case 0x05: {
                        if (statusListener != null && command.length > 4) {
                            statusListener.onBAromatherapyEquipmentCountDownTimeStatusReceived(command[3], command[4]);
                        }
                    }
                    break;
                    case 0x06: {
                        if (statusListener != null && command.length > 4) {
                            statusListener.onBAromatherapyEquipmentCountDownTimeStatusReceived(command[3], command[4]);
                        }
                    }
                    break;
                }
            }
            break;
        }
    }

    public static BluetoothDeviceAromatherapyEquipmentManager getInstance() {
        if (instance == null) instance = new BluetoothDeviceAromatherapyEquipmentManager();
        return instance;
    }

    /**
     * 获取当前设备状态
     */
    public void getDeviceStatus() {
        // Asks for the full status. The reply is decoded by handleStatusFrame once it is passed to
        // setCommand.
        byte[] command = BluetoothDeviceCommandManager.buildFrameInts(15, 2, 2);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * 用于注册香薰仪状态监听事件
     */
    public void setAromatherapyEquipmentStatusListener(OnBluetoothDeviceAromatherapyEquipmentStatusListener listener) {
        // The field is static, so this replaces any earlier listener for all callers. Pass null to
        // stop callbacks.
        statusListener = listener;
    }

    /**
     * 设置香薰仪状态
     *
     * @param command 由各设备指令集先期解析而来的公共/私有指令集
     */
    public void setCommand(byte[] command) {
        // Decoding and the listener callbacks run synchronously on the caller's thread.
        dispatchCommand(command);
    }

    /**
     * 设置香薰仪自动关闭时间
     *
     * @param hour   小时
     * @param minute 分钟
     */
    public void setCountDownTime(int hour, int minute) {
        // Subtype 5 is the value that incoming 0x04 frames use for countdown replies. Hour goes
        // before minute, the same order read back from bytes 3 and 4.
        byte[] command = BluetoothDeviceCommandManager.buildFrameInts(15, 3, 5,
                hour, minute);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * 设置香薰仪状态
     * <p>第一个参数是设备总开关，开（0x01），关（0x02）</p>
     *
     * @param status   设备总开关是否开启
     * @param strength 雾化强度
     * @param second   秒
     * @param minute   分钟
     */
    public void setDeviceStatus(boolean status, int strength, int second, int minute) {
        // Sends the switch as 0x01 or 0x02, then strength, second and minute, without range
        // checks. Unlike the received status, this frame carries no hour and no power.
        byte[] command = BluetoothDeviceCommandManager.buildFrameInts(15, 3, 2,
                status ? 0x01 : 0x02, strength, second, minute);
        BluetoothDeviceCommandManager.sendCommand(command);
    }


    /**
     * 设置香薰仪雾化强度
     *
     * @param strength 雾化强度
     */
    public void setStrength(int strength) {
        byte[] command = BluetoothDeviceCommandManager.buildFrameInts(15, 3, 4,
                strength);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * 关闭香薰仪
     */
    public void turnOff() {
        // Subtype 3 is also the subtype of the switch reply, and 0x02 is decoded there as off.
        byte[] command = BluetoothDeviceCommandManager.buildFrameInts(15, 3, 3,
                0x02);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * 打开香薰仪
     */
    public void turnOn() {
        // Sends the same frame as turnOff but with 0x01, the only switch value that is decoded as
        // on.
        byte[] command = BluetoothDeviceCommandManager.buildFrameInts(15, 3, 3,
                0x01);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * 香薰仪状态监听器
     */
    public interface OnBluetoothDeviceAromatherapyEquipmentStatusListener {
        /**
         * 总开关状态
         *
         * @param status 香薰仪总开关是否开启
         */
        void onBAromatherapyEquipmentSwitchStatusReceived(boolean status);

        /**
         * 强度状态
         *
         * @param strength 强度
         */
        void onBAromatherapyEquipmentStrengthStatusReceived(int strength);

        /**
         * 关闭定时
         *
         * @param hour   时
         * @param minute 分
         */
        void onBAromatherapyEquipmentCountDownTimeStatusReceived(int hour, int minute);

        /**
         * 香薰仪所有内部状态
         * @param status 总开关是否打开
         * @param strength 强度
         * @param second 运行秒
         * @param minute 运行分
         * @param hour 运行时
         * @param power 运行功率
         */
        void onAromatherapyEquipmentStatusReceived(boolean status, int strength, int second, int minute, int hour, int power);
    }
}
