/*
 * Routes a received frame to the singleton manager for the device type in byte 2, passing a new
 * array holding the bytes between that type byte and the final byte. A type with no case, such as
 * DEFAULT, STORY_MACHINE or REMOTE_CONTROLLER, is dropped after the copy is made. No header, tail
 * or length checks happen here.
 */
package com.zenvaria.lib.bluetooth.commands;

import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceAlarmClockManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceAromatherapyEquipmentManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceBuildingBlockManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceColorLampManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceCommonLampManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceElectricFanManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceFmSenderManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceLEDPanelManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceOBDManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDevicePiggyBankManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceReadingPenManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceRobotManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceSoundBoxManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceTranslateManager;

/**
 * 蓝牙设备命令派发类
 */
public class CommandDispatcher {

    /**
     * Needs at least 4 bytes. With 3 or fewer the computed length is negative and creating the
     * array throws, and a 4-byte frame yields an empty payload.
     */
    public static void dispatch(byte[] data) {
        // 第2字节为设备类型，第3字节起到尾字节前为交给设备管理类的数据
        int length = data.length - 2 - 1 - 1;
        byte[] newData = new byte[length];
        for (int i = 0; i < length; i++) {
            newData[i] = data[3 + i];
        }

        // data[2] is a signed byte, and every case value lies in 0x01 to 0x10, so each one matches
        // the byte directly. Each manager receives the fresh copy, not the original frame.
        switch (data[2]) {
            case BluetoothDeviceCommandProtocol.DeviceType.ALARM_CLOCK:
                BluetoothDeviceAlarmClockManager.getInstance().setCommand(newData);
                break;
            case BluetoothDeviceCommandProtocol.DeviceType.CAR_OBD:
                BluetoothDeviceOBDManager.getInstance().setCommand(newData);
                break;
            case BluetoothDeviceCommandProtocol.DeviceType.BUILDING_BLOCK:
                BluetoothDeviceBuildingBlockManager.getInstance().setCommand(newData);
                break;
            case BluetoothDeviceCommandProtocol.DeviceType.LAMP_COLOR:
                BluetoothDeviceColorLampManager.getInstance().setCommand(newData);
                break;
            case BluetoothDeviceCommandProtocol.DeviceType.LAMP_COMMON:
                BluetoothDeviceCommonLampManager.getInstance().setCommand(newData);
                break;
            case BluetoothDeviceCommandProtocol.DeviceType.FM_SENDER:
                BluetoothDeviceFmSenderManager.getInstance().setCommand(newData);
                break;
            case BluetoothDeviceCommandProtocol.DeviceType.PIGGY_BANK:
                BluetoothDevicePiggyBankManager.getInstance().setCommand(newData);
                break;
            case BluetoothDeviceCommandProtocol.DeviceType.READING_PEN:
                BluetoothDeviceReadingPenManager.getInstance().setCommand(newData);
                break;
            case BluetoothDeviceCommandProtocol.DeviceType.SOUND_BOX:
                BluetoothDeviceSoundBoxManager.getInstance().setCommand(newData);
                break;
            case BluetoothDeviceCommandProtocol.DeviceType.LED_PANEL:
                BluetoothDeviceLEDPanelManager.getInstance().setCommand(newData);
                break;
            case BluetoothDeviceCommandProtocol.DeviceType.TRANSLATE:
                BluetoothDeviceTranslateManager.getInstance().setCommand(newData);
                break;
            case BluetoothDeviceCommandProtocol.DeviceType.ROBOT:
                BluetoothDeviceRobotManager.getInstance().setCommand(newData);
                break;
            case BluetoothDeviceCommandProtocol.DeviceType.ELECTRIC:
                BluetoothDeviceElectricFanManager.getInstance().setCommand(newData);
                break;
            case BluetoothDeviceCommandProtocol.DeviceType.AROMATHER:
                BluetoothDeviceAromatherapyEquipmentManager.getInstance().setCommand(newData);
                break;
        }
    }
}
