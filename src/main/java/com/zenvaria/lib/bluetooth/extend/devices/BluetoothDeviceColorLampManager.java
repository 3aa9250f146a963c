/*
 * Translates between the app and a Bluetooth colour lamp in both directions. Public setters and
 * queries build frames with BluetoothDeviceCommandManager and send them; incoming frames enter
 * through setCommand, and dispatchCommand checks the first two bytes and the length before passing
 * the decoded fields to the static listener registered for that reply. When calibration is on, a
 * reported RGB that matches one of 18 preset colours is swapped for its calibrated counterpart.
 * Some queries keep state until a reply arrives: RF433 sub-lamp entries collect until seven are
 * present, the supported-function query runs a 2-second timeout, and status queries keep asking
 * about brightness support until it is answered.
 */
package com.zenvaria.lib.bluetooth.extend.devices;

import android.os.Handler;
import android.util.SparseArray;

import com.zenvaria.lib.bluetooth.log.CommandLogger;
import com.zenvaria.lib.bluetooth.commands.BluetoothByteUtils;
import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandManager;
import com.zenvaria.lib.bluetooth.entities.BluetoothDeviceGroupSubInfoEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public final class BluetoothDeviceColorLampManager {
    /**
     * Set only by the 0x0d inquiry reply and forced back to false by queryBrightnessSupport, so
     * isSupportBrightness reports false from the moment a brightness query goes out until the
     * answer arrives.
     */
    private static boolean supportBrightness;
    
    /**
     * The listener fields are static and each setter replaces the previous listener. Most branches
     * of dispatchCommand return without doing anything when the matching listener is null, so
     * passing null turns that kind of reply off rather than queueing it.
     */
    private static OnBluetoothDeviceColorLampStatusChangedListener statusChangedListener;
    
    private static OnBluetoothDeviceColorLampStatusLightOnListener statusLightOnListener;
    
    private static OnBluetoothDeviceColorLampAutoChangedListener autoChangedListener;
    
    private static OnBluetoothDeviceColorLampAutoInquiryListener autoInquiryListener;
    
    private static OnBluetoothDeviceColorLampAlarmWithLightChangedListener alarmWithLightListener;
    
    private static OnBluetoothDeviceColorLampNightEffectListener nightEffectListener;
    
    private static OnBluetoothDeviceColorLampSensorChangedListener sensorChangedListener;
    
    /**
     * 是否启用颜色校准，默认true 启用
     */
    private static boolean colorCalibrationEnabled = true;
    
    /**
     * Created while the class is initialised, after the static fields above it have their values.
     * The constructor fills the colour tables that dispatchCommand needs before any frame can be
     * decoded.
     */
    private static BluetoothDeviceColorLampManager instance = new BluetoothDeviceColorLampManager();
    
    /**
     * Keyed by the sub-lamp id in byte 2 of each 0x0f inquiry reply, so a repeated id overwrites
     * its earlier entry instead of being counted twice; emptied by
     * getGroupSubColorLampRF433CurrentInfo before each new query.
     */
    private SparseArray<BluetoothDeviceGroupSubInfoEntity> groupSubInfoArray;
    
    /**
     * Filled from groupSubInfoArray only once seven distinct ids are stored, and this same list
     * object is the one handed to the child-info listener.
     */
    private List<BluetoothDeviceGroupSubInfoEntity> groupSubInfoList;
    
    /**
     * These listeners are stored by the query methods that need them
     * (getGroupSubColorLampRF433CurrentInfo, getGroupControlColorLampRF433CurrentInfo,
     * getSupportFunction, getRingingAlarmIndex) instead of by a separate setter, except
     * groupSub24GInfoListener.
     */
    private static OnBluetoothDeviceColorLampGroupChildInfoListener groupChildInfoListener;
    
    private static OnBluetoothDeviceColorLampGroupControlInfoListener groupControlInfoListener;
    
    private static OnBluetoothDeviceColorLampGroupSub24GInfoListener groupSub24GInfoListener;
    
    private static OnBluetoothDeviceColorLampSupportFunctionListener supportFunctionListener;
    
    private static OnBluetoothDeviceColorLampRingingAlarmIndexListener ringingAlarmIndexListener;
    
    /**
     * Adds the 18 Color presets and the 18 ColorCalibration entries in the same order, because
     * dispatchCommand looks up a reported colour in colorList and reads the replacement from
     * calibrationColorList at the same index. Adding, removing or reordering an entry in one list
     * without the other breaks that pairing. The list fields are declared further down, but their
     * initialisers run before this body, so they are already non-null here.
     */
    private BluetoothDeviceColorLampManager() {
        colorList.add(Color.COLOR_1);
        colorList.add(Color.COLOR_2);
        colorList.add(Color.COLOR_3);
        colorList.add(Color.COLOR_4);
        colorList.add(Color.COLOR_5);
        colorList.add(Color.COLOR_6);
        colorList.add(Color.COLOR_7);
        colorList.add(Color.COLOR_8);
        colorList.add(Color.COLOR_9);
        colorList.add(Color.COLOR_10);
        colorList.add(Color.COLOR_11);
        colorList.add(Color.COLOR_12);
        colorList.add(Color.COLOR_13);
        colorList.add(Color.COLOR_14);
        colorList.add(Color.COLOR_15);
        colorList.add(Color.COLOR_16);
        colorList.add(Color.COLOR_17);
        colorList.add(Color.COLOR_18);
        
        calibrationColorList.add(ColorCalibration.COLOR_1);
        calibrationColorList.add(ColorCalibration.COLOR_2);
        calibrationColorList.add(ColorCalibration.COLOR_3);
        calibrationColorList.add(ColorCalibration.COLOR_4);
        calibrationColorList.add(ColorCalibration.COLOR_5);
        calibrationColorList.add(ColorCalibration.COLOR_6);
        calibrationColorList.add(ColorCalibration.COLOR_7);
        calibrationColorList.add(ColorCalibration.COLOR_8);
        calibrationColorList.add(ColorCalibration.COLOR_9);
        calibrationColorList.add(ColorCalibration.COLOR_10);
        calibrationColorList.add(ColorCalibration.COLOR_11);
        calibrationColorList.add(ColorCalibration.COLOR_12);
        calibrationColorList.add(ColorCalibration.COLOR_13);
        calibrationColorList.add(ColorCalibration.COLOR_14);
        calibrationColorList.add(ColorCalibration.COLOR_15);
        calibrationColorList.add(ColorCalibration.COLOR_16);
        calibrationColorList.add(ColorCalibration.COLOR_17);
        calibrationColorList.add(ColorCalibration.COLOR_18);
        
        groupSubInfoArray = new SparseArray<BluetoothDeviceGroupSubInfoEntity>();
        groupSubInfoList = new ArrayList<BluetoothDeviceGroupSubInfoEntity>();
    }
    
    /**
     * Turns 1-based positions into a bitmask by adding 2^(position-1) for each position from 1 to
     * 8; anything outside that range is skipped. For example {1, 3} gives 1 + 4 = 5. Because
     * values are added instead of OR-ed, a repeated position adds twice: {2, 2} gives 4, the same
     * as {3}.
     */
    private int bitsToValue(int[] indexs) {
        int onIndexValue = 0;
        for(int i = 0; i < indexs.length; ++i) {
            if(indexs[i] <= 8 && indexs[i] >= 1) {
                onIndexValue += Math.pow(2, (indexs[i] - 1));
            }
        }
        return onIndexValue;
    }
    
    /**
     * Reads six consecutive bytes starting at start, converts each with byteToHex and joins them
     * with colons, so start + 6 must not exceed the array length. The 0x13 reply uses start 2 and
     * the 0x11 reply uses start 3.
     */
    private String formatMacAddress(byte[] value, int start) {
        StringBuffer mac = new StringBuffer();
        for(int i = 0; i < 6; ++i) {
            mac.append(BluetoothByteUtils.byteToHex(value[i + start]));
            if(i != 5)
                mac.append(":");
        }
        return mac.toString();
    }
    
    /**
     * Routes on byte 0: 0x04 frames are reported to listeners as CommandType.FEEDBACK and 0x02
     * frames as CommandType.INQUIRY; any other type returns silently. Byte 1 picks the
     * sub-command. Branches that end in return handle their own logging, while those that end in
     * break reach the shared debug log at the bottom.
     */
    private void dispatchCommand(byte[] command) {
        byte commandType = command[0];
        switch(commandType) {
        // 反馈
            case 0x04:
                switch(command[1]) {
                // 开关
                    case 0x01:
                        // The plain status feedback must be exactly 8 bytes: byte 2 on/off, byte 3
                        // mode, bytes 4 to 6 colour, byte 7 effect speed.
                        if(command.length != 8) {
                            return;
                        }
                        if(statusChangedListener == null) {
                            return;
                        }
                        // Only 1 (on, reported as true) and 2 (off) are accepted in byte 2; any
                        // other value takes the break below and ends up in the shared
                        // invalid-command log.
                        if((command[2] == 0x01 || command[2] == 0x02) && command[7] <= 127) {
                            if(colorList != null && colorList.size() > 0) {
                                boolean flag = false;
                                // The search runs only while calibration is enabled. When bytes 4
                                // to 6 read as 0, 0, 255, they match COLOR_1 at index 0, and the
                                // listener receives calibrationColorList index 0, which is 0, 0,
                                // 220. The first match wins and the loop stops.
                                if(colorCalibrationEnabled) {
                                    for(int i = 0; i < colorList.size(); ++i) {
                                        int[] rgb = colorList.get(i);
                                        if(BluetoothByteUtils.unsignedByte(command[4]) == rgb[0] && BluetoothByteUtils.unsignedByte(command[5]) == rgb[1] && BluetoothByteUtils.unsignedByte(command[6]) == rgb[2]) {
                                            statusChangedListener.onBluetoothDeviceColorLampStatusChanged(CommandType.FEEDBACK, command[2] == 1,
                                                    BluetoothByteUtils.unsignedByte(command[3]), calibrationColorList.get(i)[0], calibrationColorList.get(i)[1],
                                                    calibrationColorList.get(i)[2], command[7]);
                                            flag = true;
                                            break;
                                        }
                                    }
                                }
                                // Runs when calibration is off or no preset matched, passing the
                                // received RGB through unchanged, so every accepted frame produces
                                // exactly one callback.
                                if(!flag) {
                                    statusChangedListener.onBluetoothDeviceColorLampStatusChanged(CommandType.FEEDBACK, command[2] == 1,
                                            BluetoothByteUtils.unsignedByte(command[3]), BluetoothByteUtils.unsignedByte(command[4]), BluetoothByteUtils.unsignedByte(command[5]),
                                            BluetoothByteUtils.unsignedByte(command[6]), command[7]);
                                }
                            }
                            return;
                        }
                        // Reached only when byte 2 is neither 1 nor 2, and leads to the shared log
                        // at the end of dispatchCommand.
                        break;
                    // 彩灯状态
                    case 0x02:
                        if(statusChangedListener == null) {
                            return;
                        }
                        // The extended status frame is 12 bytes: the same layout as the 8-byte
                        // one, plus bytes 8 to 11, which are passed on as signed values to the
                        // 11-argument listener overload. No speed range check is applied to byte 7
                        // here.
                        if(command.length != 12) {
                            return;
                        }
                        if((command[2] == 0x01 || command[2] == 0x02)) {
                            if(colorList != null && colorList.size() > 0) {
                                boolean flag = false;
                                if(colorCalibrationEnabled) {
                                    for(int i = 0; i < colorList.size(); ++i) {
                                        int[] rgb = colorList.get(i);
                                        if(BluetoothByteUtils.unsignedByte(command[4]) == rgb[0] && BluetoothByteUtils.unsignedByte(command[5]) == rgb[1]
                                                && BluetoothByteUtils.unsignedByte(command[6]) == rgb[2]) {
                                            statusChangedListener.onBluetoothDeviceColorLampStatusChanged(CommandType.FEEDBACK, command[2] == 1,
                                                    BluetoothByteUtils.unsignedByte(command[3]), calibrationColorList.get(i)[0], calibrationColorList.get(i)[1],
                                                    calibrationColorList.get(i)[2], command[7], command[8], command[9], command[10], command[11]);
                                            flag = true;
                                            break;
                                        }
                                    }
                                }
                                if(!flag) {
                                    statusChangedListener.onBluetoothDeviceColorLampStatusChanged(CommandType.FEEDBACK, command[2] == 1,
                                            BluetoothByteUtils.unsignedByte(command[3]), BluetoothByteUtils.unsignedByte(command[4]), BluetoothByteUtils.unsignedByte(command[5]),
                                            BluetoothByteUtils.unsignedByte(command[6]), command[7], command[8], command[9], command[10], command[11]);
                                }
                            }
                            return;
                        }
                    break;
                    
                    // 定时改变
                    case 0x03:
                        if(autoChangedListener == null) {
                            return;
                        }
                        // The length decides which overload is called. A 9-byte frame carries two
                        // more time bytes (7 and 8) for the 7-argument form; a 7-byte frame goes
                        // to the 5-argument form; any other length breaks out to the shared
                        // invalid-command log.
                        if(command.length == 9) {
                            autoChangedListener.onBluetoothDeviceColorLampAutoChanged(command[2] == 1, command[3], command[4] == 1, command[5], command[6], command[7], command[8]);
                            return;
                        }
                        if(command.length == 7) {
                            autoChangedListener.onBluetoothDeviceColorLampAutoChanged(command[2] == 1, command[3], command[4] == 1, command[5], command[6]);
                            return;
                        }
                    break;
                    
                    // 传感器状态（震动，光照）
                    case 0x08:
                        if(sensorChangedListener == null) {
                            return;
                        }
                        // Sensor frames are 4 bytes. Byte 2 is matched against Sensor.VIBRATION or
                        // Sensor.LIGHT, and byte 3 gives 1 for true and 2 for false; any other
                        // value in either byte is ignored without a callback or a log.
                        if(command.length != 4) {
                            return;
                        }
                        if(command[2] == Sensor.VIBRATION) {
                            if(command[3] == 1) {
                                sensorChangedListener.onBluetoothDeviceColorLampSensorVibrationChanged(true);
                            }
                            else if(command[3] == 2) {
                                sensorChangedListener.onBluetoothDeviceColorLampSensorVibrationChanged(false);
                            }
                        }
                        else if(command[2] == Sensor.LIGHT) {
                            if(command[3] == 1) {
                                sensorChangedListener.onBluetoothDeviceColorLampSensorLightChanged(true);
                            }
                            else if(command[3] == 2) {
                                sensorChangedListener.onBluetoothDeviceColorLampSensorLightChanged(false);
                            }
                        }
                        return;
                    
                    // 彩灯带闹铃状态
                    case 0x09:
                        // Needs exactly 10 bytes. The first argument 2 marks this as the feedback
                        // path, while the inquiry path passes 1. Bytes 2 and 3 are passed signed,
                        // 4, 5 and 7 to 9 through unsignedByte, and byte 6 becomes a boolean only
                        // when it equals 1.
                        if(alarmWithLightListener != null && command.length == 10) {
                            alarmWithLightListener.onBluetoothDeviceColorLampAlarmWithLightChanged(2, command[2], command[3], 
                                    BluetoothByteUtils.unsignedByte(command[4]), BluetoothByteUtils.unsignedByte(command[5]), 
                                    command[6] == 1, BluetoothByteUtils.unsignedByte(command[7]), 
                                    BluetoothByteUtils.unsignedByte(command[8]), BluetoothByteUtils.unsignedByte(command[9]));
                        }
                        return;
                    
                    // 灯具开机时状态
                    case 0x0b:
                        // Light-on status feedback shares its decoding with the inquiry reply of
                        // the same sub-code.
                        handleLightOnStatus(command);
                        return;
                    
                    // 夜光效果
                    case 0x0e:
                        if(nightEffectListener == null) {
                            return;
                        }
                        // Byte 2 equal to 1 means on; any other value is reported as off.
                        nightEffectListener.onBluetoothDeviceColorLampNightEffectListener(command[2] == 1);
                        return;
                    
                    // 子灯组连接信息(RF2.4G)
                    case 0x11:
                        handleGroupSub24GConnect(command);
                        return;
                    
                    // 子灯组信息(RF2.4G)
                    case 0x12:
                        handleGroupSub24GInfo(command);
                        return;
                    
                    // 子灯名称(RF2.4G)
                    case 0x13:
                        if(groupSub24GInfoListener != null) {
                            // The name is everything after byte 8, following the six address bytes
                            // at 2 to 7 and the light id in byte 8. It is decoded with the
                            // platform default charset.
                            byte[] nameBuffer = new byte[command.length - 9];
                            System.arraycopy(command, 9, nameBuffer, 0, command.length - 9);
                            groupSub24GInfoListener.onBlueoothDeviceColorLampGroup24GName(formatMacAddress(command, 2), command[8], new String(nameBuffer));
                        }
                        return;
                    
                    default:
                        return;
                }
            break;
        // 查询的反馈
            case 0x02:
                switch(command[1]) {
                // 状态
                    case 0x02:
                        // The inquiry status reply is the same 8-byte layout as the 0x01 feedback,
                        // but it is reported with CommandType.INQUIRY and logs its own message
                        // when the length is wrong.
                        if(command.length != 8) {
                            CommandLogger.debug("command", "无效的反馈状态命令");
                            return;
                        }
                        if(statusChangedListener == null) {
                            return;
                        }
                        // Besides the on/off check, byte 7 read as a signed byte must be at most
                        // 100; otherwise control breaks out to the shared invalid-command log.
                        if((command[2] == 0x01 || command[2] == 0x02) && command[7] <= 100) {
                            if(colorList != null && colorList.size() > 0) {
                                boolean flag = false;
                                if(colorCalibrationEnabled) {
                                    for(int i = 0; i < colorList.size(); ++i) {
                                        int[] rgb = colorList.get(i);
                                        if(BluetoothByteUtils.unsignedByte(command[4]) == rgb[0] && BluetoothByteUtils.unsignedByte(command[5]) == rgb[1] && BluetoothByteUtils.unsignedByte(command[6]) == rgb[2]) {
                                            statusChangedListener.onBluetoothDeviceColorLampStatusChanged(CommandType.INQUIRY, command[2] == 1,
                                                    BluetoothByteUtils.unsignedByte(command[3]), calibrationColorList.get(i)[0], calibrationColorList.get(i)[1],
                                                    calibrationColorList.get(i)[2], command[7]);
                                            flag = true;
                                            break;
                                        }
                                    }
                                }
                                if(!flag) {
                                    statusChangedListener.onBluetoothDeviceColorLampStatusChanged(CommandType.INQUIRY, command[2] == 1,
                                            BluetoothByteUtils.unsignedByte(command[3]), BluetoothByteUtils.unsignedByte(command[4]), BluetoothByteUtils.unsignedByte(command[5]),
                                            BluetoothByteUtils.unsignedByte(command[6]), command[7]);
                                }
                            }
                            return;
                        }
                    break;
                    
                    // 状态（包含了爆闪，渐变等）
                    case 0x03:
                        // Same 12-byte extended layout and calibration lookup as the 0x02 feedback
                        // branch, reported as INQUIRY. Unlike that branch, a bad on/off byte logs
                        // here and returns rather than breaking.
                        if(command.length != 12) {
                            return;
                        }
                        if(statusChangedListener == null) {
                            return;
                        }
                        if((command[2] == 0x01 || command[2] == 0x02)) {
                            if(colorList != null && colorList.size() > 0) {
                                boolean flag = false;
                                if(colorCalibrationEnabled) {
                                    for(int i = 0; i < colorList.size(); ++i) {
                                        int[] rgb = colorList.get(i);
                                        if(BluetoothByteUtils.unsignedByte(command[4]) == rgb[0] && BluetoothByteUtils.unsignedByte(command[5]) == rgb[1]
                                                && BluetoothByteUtils.unsignedByte(command[6]) == rgb[2]) {
                                            statusChangedListener.onBluetoothDeviceColorLampStatusChanged(CommandType.INQUIRY, command[2] == 1,
                                                    BluetoothByteUtils.unsignedByte(command[3]), calibrationColorList.get(i)[0], calibrationColorList.get(i)[1],
                                                    calibrationColorList.get(i)[2], command[7], command[8], command[9], command[10], command[11]);
                                            flag = true;
                                            break;
                                        }
                                    }
                                }
                                if(!flag) {
                                    statusChangedListener.onBluetoothDeviceColorLampStatusChanged(CommandType.INQUIRY, command[2] == 1,
                                            BluetoothByteUtils.unsignedByte(command[3]), BluetoothByteUtils.unsignedByte(command[4]), BluetoothByteUtils.unsignedByte(command[5]),
                                            BluetoothByteUtils.unsignedByte(command[6]), command[7], command[8], command[9], command[10], command[11]);
                                }
                            }
                            return;
                        }
                        CommandLogger.debug("command", "无效命令");
                        return;
                    
                    case 0x04:
                        // 定时
                        if(autoInquiryListener == null) {
                            return;
                        }
                        // The 8-byte form maps bytes 4 to 7 to current and separate hour and
                        // minute; the 9-byte form reads byte 6 as the repeat flag and bytes 7 and
                        // 8 as the separate time. Byte 2 is the timer type, the same numbers as
                        // AutoType.
                        if(command.length == 8) {
                            autoInquiryListener.onBluetoothDeviceColorLampAutoInquiry(command[2], command[3] == 1, command[4], command[5], command[6], command[7]);
                        }
                        else if(command.length == 9) {
                            autoInquiryListener.onBluetoothDeviceColorLampAutoInquiry(command[2], command[3] == 1, command[4], command[5], command[6] == 1, command[7], command[8]);
                        }
                        else {
                            CommandLogger.debug("command", "无效命令");
                        }
                        return;
                    
                    // 传感器状态（震动，光照）
                    case 0x08:
                        if(sensorChangedListener == null) {
                            return;
                        }
                        if(command.length != 4) {
                            return;
                        }
                        if(command[2] == Sensor.VIBRATION) {
                            if(command[3] == 1) {
                                sensorChangedListener.onBluetoothDeviceColorLampSensorVibrationChanged(true);
                            }
                            else if(command[3] == 2) {
                                sensorChangedListener.onBluetoothDeviceColorLampSensorVibrationChanged(false);
                            }
                        }
                        else if(command[2] == Sensor.LIGHT) {
                            if(command[3] == 1) {
                                sensorChangedListener.onBluetoothDeviceColorLampSensorLightChanged(true);
                            }
                            else if(command[3] == 2) {
                                sensorChangedListener.onBluetoothDeviceColorLampSensorLightChanged(false);
                            }
                        }
                        return;
                    
                    // 彩灯带闹铃状态
                    case 0x09:
                        // Uses the same 10-byte layout as the feedback branch, but with type 1 to
                        // mark an inquiry reply.
                        if(alarmWithLightListener != null && command.length == 10) {
                            alarmWithLightListener.onBluetoothDeviceColorLampAlarmWithLightChanged(1, command[2], command[3], 
                                    BluetoothByteUtils.unsignedByte(command[4]), BluetoothByteUtils.unsignedByte(command[5]), 
                                    command[6] == 1, BluetoothByteUtils.unsignedByte(command[7]), 
                                    BluetoothByteUtils.unsignedByte(command[8]), BluetoothByteUtils.unsignedByte(command[9]));
                        }
                        // fall through
                    
                    // 灯具开机时状态
                    case 0x0b:
                        handleLightOnStatus(command);
                        return;
                    
                    // 夜光效果
                    case 0x0e:
                        if(nightEffectListener == null) {
                            return;
                        }
                        nightEffectListener.onBluetoothDeviceColorLampNightEffectListener(command[2] == 1);
                        return;
                    
                    // 子灯组信息(RF433)
                    case 0x0f:
                        if(groupChildInfoListener == null) {
                            return;
                        }
                        // Byte 2 is the sub-lamp id, byte 3 equal to 1 gives the boolean flag, and
                        // the name runs from byte 4 to the end, so a 4-byte frame yields an empty
                        // name.
                        if(command.length >= 4) {
                            byte[] nameBuffer = new byte[command.length - 4];
                            System.arraycopy(command, 4, nameBuffer, 0, command.length - 4);
                            BluetoothDeviceGroupSubInfoEntity info = new BluetoothDeviceGroupSubInfoEntity(command[2], command[3] == 1, new String(nameBuffer));
                            groupSubInfoArray.put(command[2], info);
                            int count = 7;
                            // The listener fires only when the array holds exactly seven ids. The
                            // entries are copied in ascending id order, the order
                            // SparseArray.valueAt follows, so list position does not depend on
                            // arrival order.
                            if(groupSubInfoArray.size() == count) {
                                for(int i = 0; i < count; ++i) {
                                    groupSubInfoList.add(groupSubInfoArray.valueAt(i));
                                }
                                groupChildInfoListener.onBluetoothDeviceColorLampGroupChildInfoListener(groupSubInfoList);
                            }
                        }
                        else {
                            CommandLogger.debug("command", "无效命令");
                        }
                        return;
                    
                    // 群组为RF433模式或A2DP模式
                    case 0x10:
                        // Byte 2 is passed as the receiving type and byte 4 as a bitmask expanded
                        // by bitPositions; for example 0x05 is reported as {1, 3}. Frames shorter
                        // than 5 bytes are dropped without a log.
                        if(command.length >= 5) {
                            if(groupControlInfoListener != null) {
                                groupControlInfoListener.onBluetoothDeviceColorLampGroupInfoListener(command[2], bitPositions(command[4]));
                            }
                            else {
                                CommandLogger.debug("command", "无效命令");
                            }
                        }
                        return;
                    
                    // 子灯组信息(RF2.4G)
                    case 0x12:
                        handleGroupSub24GInfo(command);
                        return;
                    
                    case 0x14:
                        if(supportFunctionListener == null) {
                            return;
                        }
                        if(command.length >= 7) {
                            // Each byte from index 2 on that equals 0x01 adds its index minus one,
                            // so flags at indexes 2 and 4 give {1, 3}, the same 1-based numbering
                            // as the FunctionSupport constants. Any other byte value counts as
                            // unsupported.
                            for(int i = 2; i < command.length; ++i) {
                                if(command[i] == 0x01) {
                                    supportFunctionList.add(i - 1);
                                }
                            }
                            // Cancels the pending timeout so a valid reply is not followed by
                            // onTimeOut. Each getSupportFunction call replaces both the handler
                            // and the runnable, so only the most recent timeout is removed here.
                            if(supportFunctionHandler != null) {
                                supportFunctionHandler.removeCallbacks(supportFunctionTimeout);
                            }
                            supportFunctionListener.onBluetoothDeviceColorLampSupportFunctionStatus(supportFunctionList);
                        }
                        else {
                            CommandLogger.debug("command", "无效命令");
                        }
                        return;
                    
                    case 0x64:
                        if(ringingAlarmIndexListener == null) {
                            return;
                        }
                        // The ringing-alarm reply must be exactly 3 bytes, with the alarm index in
                        // byte 2.
                        if(command.length == 3) {
                            ringingAlarmIndexListener.onBluetoothDeviceColorLampRingingAlarmIndex(command[2]);
                        }
                        else {
                            CommandLogger.debug("command", "无效命令");
                        }
                        return;
                    
                    // 是否支持亮度调节
                    case 0x0d:
                        // Reading 0x01 sets brightness support, and any other value clears it.
                        // Unlike most replies this needs no listener; the result is only stored
                        // for isSupportBrightness.
                        if(command[2] == 0x01)
                            supportBrightness = true;
                        else
                            supportBrightness = false;
                        
                        // Once set, getStatus stops appending brightness queries for the lifetime
                        // of this instance.
                        statusReceived = true;
                        return;
                    
                    case 0x11:
                        handleGroupSub24GConnect(command);
                        return;
                    
                    default:
                        return;
                }
            break;
            default:
                return;
        }
        // Reached only through a break from an inner switch, which means a status or timer frame
        // whose length passed but whose content did not.
        CommandLogger.debug("lampdev", "无效命令");
    }
    
    /**
     * Returns the instance built during class initialisation and creates a new one only if the
     * field has become null.
     */
    public static BluetoothDeviceColorLampManager getInstance() {
        if(instance == null) {
            instance = new BluetoothDeviceColorLampManager();
        }
        return instance;
    }
    
    /**
     * 添加群组子彩灯（RF433）
     * 
     * @param groupId
     * @param name
     */
    public void addGroupSubColorLampRF433(int groupId, String name) {
        // Null or empty names send nothing. Sub-code 0x01 matches
        // GroupFunctionType.GROUP_DESTRIBUTION, and the trailing 0 fills the light-id position
        // that updateGroupSubColorLampRF433 uses. UTF-8 support is required of every Java
        // platform, so the catch is not expected to run.
        if(name != null && name.length() > 0) {
            try {
                BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrame6(2, 0x03, 0x0f, 0x01, groupId, 0, name.getBytes("UTF-8")));
            }
            catch(UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Builds a payload of address bytes 0 to 5, the target at byte 6 and the name from byte 7, the
     * same field order as the 0x13 reply decoded in dispatchCommand. Each address part is parsed
     * as hexadecimal, so "AA:BB:CC:DD:EE:FF", target 1 and name "A" give AA BB CC DD EE FF 01 41.
     * The name uses the platform default charset.
     */
    private byte[] buildGroupSubCommand(String[] address, int target, String name) {
        int nameLength = name.getBytes().length;
        byte[] nameBuffer = new byte[nameLength + 7];
        for(int i = 0; i < address.length; i++) {
            nameBuffer[i] = (byte)Integer.parseInt(address[i], 16);
        }
        nameBuffer[6] = (byte)target;
        System.arraycopy(name.getBytes(), 0, nameBuffer, 7, nameLength);
        return nameBuffer;
    }
    
    /**
     * Gives the same result as bitsToValue: positions 1 to 8 become 2^(position-1) and are summed,
     * so {1, 2, 8} gives 1 + 2 + 128 = 131. It serves the 2.4G and A2DP setters, while bitsToValue
     * serves the RF433 ones.
     */
    private int bitsToMask(int[] values) {
        int onIndexMask = 0;
        for(int i = 0; i < values.length; i++) {
            if(values[i] <= 8 && values[i] >= 1) {
                onIndexMask += Math.pow(2, (values[i] - 1));
            }
        }
        return onIndexMask;
    }
    
    /**
     * Does the opposite of bitsToMask: it returns the 1-based positions of the set bits in
     * ascending order. For example 0x05 becomes binary "101" and gives {1, 3}, while 0 gives an
     * empty array.
     */
    private int[] bitPositions(byte bit) {
        int[] result = new int[8];
        String binary = Integer.toBinaryString(BluetoothByteUtils.unsignedByte(bit));
        int index = 0;
        // Walks the binary string from its last character, the least significant bit, so j counts
        // bit positions starting at 1. Positions are never 0, which lets the compaction below
        // treat 0 as an empty slot.
        for(int i = binary.length() - 1, j = 0; i >= 0; i--) {
            j += 1;
            if("1".equals(String.valueOf(binary.charAt(i)))) {
                result[index] = j;
                index += 1;
            }
        }
        
        // Copies only the filled slots into an array sized to the number of set bits, so callers
        // can use length as the count of selected lamps.
        int[] r = new int[index];
        
        for(int i = 0, j = 0; i < result.length; i++) {
            if(result[i] != 0) {
                r[j] = result[i];
                j += 1;
            }
        }
        
        return r;
    }
    
    /**
     * 删除所有群组子彩灯（RF433）
     */
    public void deleteAllGroupSubColorLampRF433() {
        // Sub-code 0x03 matches GroupFunctionType.GROUP_DELETE_ALL; both ids are 0 because no
        // single group is targeted.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x03, 0x0f, 0x03, 0, 0));
    }
    
    /**
     * 删除群组子彩灯（RF433）
     * 
     * @param groupId
     */
    public void deleteGroupSubColorLampRF433(int groupId) {
        // Sub-code 0x02 matches GroupFunctionType.GROUP_DELETE; the trailing 0 fills the light-id
        // position.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x03, 0x0f, 0x02, groupId, 0));
    }
    
    /**
     * 查询闹钟定时
     */
    public void getAutoAlarmTime() {
        // The last value 0x03 is AutoType.AUTO_ALARM, and the light and music queries below pass
        // 0x01 and 0x02 in the same place. Replies arrive through the 0x04 inquiry branch.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x02, 0x04, 0x03));
    }
    
    /**
     * 查询灯光定时
     */
    public void getAutoLightTime() {
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x02, 0x04, 0x01));
    }
    
    /**
     * 查询音乐定时
     */
    public void getAutoMusicTime() {
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x02, 0x04, 0x02));
    }
    
    /**
     * 获取群组彩灯（RF433）当前信息
     * 
     * @param listener
     */
    public void getGroupControlColorLampRF433CurrentInfo(OnBluetoothDeviceColorLampGroupControlInfoListener listener) {
        // Stores the listener before sending, so the 0x10 reply handled in dispatchCommand has
        // somewhere to go.
        groupControlInfoListener = listener;
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x02, 0x10));
    }
    
    /**
     * 获取群组子彩灯（RF2.4G）连接信息
     */
    public void getGroupSubColorLamp24GConnection() {
        // The reply is decoded by handleGroupSub24GConnect through the 0x11 inquiry branch and
        // goes to the listener set with setOnBluetoothDeviceColorLampGroupSub24GInfoListener.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x02, 0x11));
    }
    
    /**
     * 获取群组子彩灯（RF2.4G）当前信息
     */
    public void getGroupSubColorLamp24GCurrentInfo() {
        // The reply must be 6 bytes and is decoded by handleGroupSub24GInfo.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x02, 0x12));
    }
    
    public void getGroupSubColorLamp24GOfA2DP() {
        
    }
    
    /**
     * 获取群组子彩灯（RF433）当前信息
     * 
     * @param listener
     */
    public void getGroupSubColorLampRF433CurrentInfo(OnBluetoothDeviceColorLampGroupChildInfoListener listener) {
        // Both collections are cleared before the query so the seven-entry count in the 0x0f
        // branch starts from zero; entries from an earlier round would otherwise count toward it.
        groupChildInfoListener = listener;
        groupSubInfoList.clear();
        groupSubInfoArray.clear();
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x02, 0x0f));
    }
    
    public void getRingingAlarmIndex(OnBluetoothDeviceColorLampRingingAlarmIndexListener listener) {
        ringingAlarmIndexListener = listener;
        // The zero placeholder makes the request three values long, the same length the 0x64 reply
        // check expects.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x02, 0x64, 0));
    }
    
    /**
     * 获取传感器状态
     * 
     * @param type Sensor
     */
    public void getSensorStatus(int type) {
        // Pass Sensor.VIBRATION or Sensor.LIGHT; the zero placeholder matches the 4-byte sensor
        // reply layout.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x02, 0x08, type, 0));
    }
    
    /**
     * The zero placeholders make each request as long as the reply expected for it: two header
     * values plus six for the 8-byte status, or plus ten for the 12-byte extended status. Any
     * other type sends no status request but can still trigger the brightness query below.
     */
    public void getStatus(int type) {
        switch(type) {
            case StatusType.STATUS:
                BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x02, 0x02, 0, 0, 0, 0, 0, 0));
            break;
            case StatusType.STATUS_WITH_EFFECT_SPEED:
                BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x02, 0x03, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
            break;
        }
        
        // Until a 0x0d reply has set statusReceived, every call also asks about brightness
        // support, sleeping 30 ms on the calling thread between the two sends.
        if(!statusReceived) {
            pause();
            queryBrightnessSupport();
        }
    }
    
    /**
     * 获取带灯光闹铃的状态
     * 
     * @param index
     */
    public void getStatusAlarmWithLight(int index) {
        // The index plus seven zeros mirrors the 10-byte alarm-with-light reply that the 0x09
        // branch accepts.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x02, 0x09, index, 0, 0, 0, 0, 0, 0, 0));
    }
    
    /**
     * 获取灯具开机时状态
     */
    public void getStatusLightOn() {
        // The reply is decoded by handleLightOnStatus.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x02, 0x0b));
    }
    
    /**
     * 查询夜光效果
     */
    public void getStatusNightEffect() {
        // The reply goes to the night-effect listener, which receives true only when byte 2 equals
        // 1.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x02, 0x0e));
    }
    
    /**
     * Clears the previous result before querying. The timeout callback is posted 2000 ms later
     * and is removed when a valid reply arrives. new Handler() binds to the calling thread's
     * Looper, so this must run on a thread that has one.
     */
    public void getSupportFunction(OnBluetoothDeviceColorLampSupportFunctionListener listener) {
        // Clearing first matters because the 0x14 branch only appends to this list, and the
        // listener receives this same list object.
        supportFunctionList.clear();
        supportFunctionListener = listener;
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x02, 0x14));
        // A new Handler on each call, so the calling thread needs a Looper, and the timeout runs
        // on that thread.
        supportFunctionHandler = new Handler();
        supportFunctionHandler.postDelayed(supportFunctionTimeout = new Runnable() {
            
            @Override
            public void run() {
                // Reads the static listener when it runs, so if another getSupportFunction call
                // has replaced the listener in the meantime, the newer one gets the timeout.
                supportFunctionListener.onBluetoothDeviceColorLampTimeOut();
            }
        }, 2000);
    }
    
    /**
     * Returns false before any 0x0d reply and while a brightness query is outstanding.
     */
    public boolean isSupportBrightness() {
        return supportBrightness;
    }
    
    /**
     * 关灯
     */
    public void powerOff() {
        // A separate sub-code 0x07 from turnOff, which sends 0x01 with value 2.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x03, 0x07, 1));
    }
    
    /**
     * 重置所有群组子彩灯（RF433）
     */
    public void resetAllGroupSubColorLampsRF433() {
        // Sub-code 0x05 matches GroupFunctionType.GROUP_RESET.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x03, 0x0f, 0x05, 0, 0));
    }
    
    /**
     * 设置闹钟彩灯
     * 
     * @param index
     * @param mode
     * @param effect
     * @param status
     * @param value1
     * @param value2
     * @param speed
     */
    public void setAlarmWithColorLight(int index, int mode, int effect, boolean status, int value1, int value2, int speed) {
        // The 2 after the index selects colour-light data, and setAlarmWithCommonLight sends 1
        // there. status is sent as 1 for true and 2 for false, the convention used throughout this
        // protocol.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2,
        0x03, 0x09, index, 2, mode, effect, status ? 1 : 2, value1, value2, speed));
    }
    
    /**
     * 设置闹钟彩灯带闹钟
     * 
     * @param index
     * @param effectIndex
     * @param speed
     * @param status
     */
    public void setAlarmWithCommonLight(int index, int effectIndex, int speed, boolean status) {
        // Pads with three zeros so the frame has as many values as the colour-light version.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2,
                0x03, 0x09, index, 1, effectIndex, speed, status ? 1 : 2, 0, 0, 0));
    }
    
    /**
     * 设置自定义定时
     * 
     * @param status
     * @param separateHour
     * @param separateMinute
     */
    public void setAutoAlarm( boolean status, int separateHour, int separateMinute) {
        // Only the separation hour and minute are sent for the alarm timer, while the light and
        // music timers send a start and an end time.
        int type = AutoType.AUTO_ALARM;
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x03, 0x06, type, status ? 1 : 2, separateHour, separateMinute));
    }
    
    /**
     * 设置自定义定时
     * 
     * @param status
     * @param startHour
     * @param startMinute
     * @param endHour
     * @param endMinute
     */
    public void setAutoLight(boolean status, int startHour, int startMinute, int endHour, int endMinute) {
        int type = AutoType.AUTO_LIGHT;
        // status becomes 1 or 2. Times are passed through unchecked, so the caller must keep them
        // in range.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x03, 0x06, type, status ? 1 : 2, startHour, startMinute, endHour, endMinute));
    }
    
    /**
     * 设置自定义定时
     * 
     * @param status
     * @param startHour
     * @param startMinute
     * @param endHour
     * @param endMinute
     */
    public void setAutoMusic(boolean status, int startHour, int startMinute, int endHour, int endMinute) {
        int type = AutoType.AUTO_MUSIC;
        // Same layout as setAutoLight, with AutoType.AUTO_MUSIC as the timer type.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x03, 0x06, type, status ? 1 : 2, startHour, startMinute, endHour, endMinute));
    }
    
    /**
     * 设置取消子彩灯
     * 
     * @param lightIndex
     */
    public void setCancelSubColorLamp(int lightIndex) {
        // The frame always carries a 0 after the sub-code; lightIndex is not part of it.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x03, 0x0f, 0));
    }
    
    /**
     * 设置颜色，彩灯模式
     * 
     * @param red
     * @param green
     * @param blue
     */
    public void setColor(int red, int green, int blue) {
        // Uses sub-code 0x03 with RGB only, while the cold/warm overloads below use 0x0c with cw
        // before the colour.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x03, 0x03, red, green, blue));
    }
    
    /**
     * 设置颜色，彩灯模式
     * @param cw cold && warm
     * @param red
     * @param green
     * @param blue
     */
    public void setColor(int cw, int red, int green, int blue) {
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x03, 0x0c, cw, red, green, blue));
    }
    
    /**
     * 设置颜色，彩灯模式
     * 
     * @param cw
     * @param rgb
     */
    public void setColor(int cw, int[] rgb) {
        // Reads only rgb[0] to rgb[2], so the array needs at least three elements; extra elements
        // are ignored.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x03, 0x0c, cw, rgb[0], rgb[1], rgb[2]));
    }
    
    /**
     * 设置是否启动颜色校准
     * 
     * @param status
     */
    public void setColorCalibration(boolean status) {
        // Takes effect on the next status frame decoded; frames already reported are not reported
        // again.
        colorCalibrationEnabled = status;
    }
    
    public void setCommand(byte[] value) {
        // Entry point for raw frames received from the lamp. The frame needs at least two bytes
        // for any 0x02 or 0x04 type, since byte 1 is read before any length check.
        dispatchCommand(value);
    }
    
    /**
     * 设置效果，彩灯模式
     * 
     * @param effect int {@link Effect}
     */
    public void setEffect(int effect) {
        // Sub-code 0x04 carries only the effect; the overloads below use 0x05 for effect plus
        // speed and 0x0a for effect plus colour.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x03, 0x04, effect));
    }
    
    /**
     * 设置效果与速度，彩灯模式
     * 
     * @param effect
     * @param speed
     */
    public void setEffect(int effect, int speed) {
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x03, 0x05, effect, speed));
    }
    
    /**
     * 设置效果和颜色，彩灯模式
     * 
     * @param effect
     * @param red
     * @param green
     * @param blue
     */
    public void setEffect(int effect, int red, int green, int blue) {
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x03, 0x0a, effect, red, green, blue));
    }
    
    /**
     * 设置效果和颜色，彩灯模式
     * 
     * @param effect
     * @param red
     * @param green
     * @param blue
     * @param speed
     */
    public void setEffect(int effect, int red, int green, int blue, int speed) {
        // Same sub-code 0x0a as the four-argument form, with speed added as a last value.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x03, 0x0a, effect, red, green, blue, speed));
    }
    
    /**
     * 将其它48群组彩灯设置为主彩灯（RF2.4G）
     * 
     * @param num
     */
    public void setGroupMainColorLamp24G(int num) {
        // The value 0x01 selects main-lamp mode; 0x02 and 0x03 in the methods below select sub and
        // main-plus-sub.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x03, 0x12, num, 0x01));
    }
    
    /**
     * 将其它48群组彩灯设置为主彩灯（A2DP）
     */
    public void setGroupMainColorLamp24GOfA2DP() {
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x03, 0x12, 0x01));
    }
    
    /**
     * 群组彩灯（RF433）设置为主彩灯
     */
    public void setGroupMainColorLampRF433() {
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x03, 0x10, 0x01));
    }
    
    /**
     * 将其它48群组彩灯设置为主彩灯和副彩灯（RF2.4G）
     * 
     * @param num
     * @param indexs
     */
    public void setGroupMainSubColorLamp24G(int num, int ... indexs) {
        // Lamp positions 1 to 8 are packed into one mask byte, so {1, 2} is sent as 3; positions
        // outside 1 to 8 are left out.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x03, 0x12, num, 0x03, 0, bitsToMask(indexs)));
    }
    
    /**
     * 将其它48群组彩灯设置为主彩灯和副彩灯（A2DP）
     * 
     * @param indexs
     */
    public void setGroupMainSubColorLamp24GOfA2DP(int ... indexs) {
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x03, 0x12, 0x03, 0, bitsToMask(indexs)));
    }
    
    /**
     * 群组彩灯（RF433）设置为主彩灯和副彩灯
     */
    public void setGroupMainSubColorLampRF433(int ... indexs) {
        // Uses bitsToValue, which builds the same mask as bitsToMask; sub-code 0x10 addresses the
        // RF433 group rather than 0x12.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x03, 0x10, 0x03, 0, bitsToValue(indexs)));
    }
    
    /**
     * 将其它48群组彩灯设置为副彩灯（RF2.4G）
     * 
     * @param num
     */
    public void setGroupSubColorLamp24G(int num, int ... indexs) {
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x03, 0x12, num, 0x02, 0, bitsToMask(indexs)));
    }
    
    /**
     * 将其它48群组彩灯设置为副彩灯（A2DP）
     */
    public void setGroupSubColorLamp24GOfA2DP(int ... indexs) {
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x03, 0x12, 0x02, 0, bitsToMask(indexs)));
    }
    
    /**
     * 群组彩灯（RF433）设置为副彩灯
     */
    public void setGroupSubColorLampRF433(int ... indexs) {
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x03, 0x10, 0x02, 0, bitsToValue(indexs)));
    }
    
    public void setOnBluetoothDeviceColorLampAlarmWithLightListener(OnBluetoothDeviceColorLampAlarmWithLightChangedListener listener) {
        alarmWithLightListener = listener;
    }
    
    public void setOnBluetoothDeviceColorLampAutoChangedListener(OnBluetoothDeviceColorLampAutoChangedListener listener) {
        autoChangedListener = listener;
    }
    
    public void setOnBluetoothDeviceColorLampAutoInquiryListener(OnBluetoothDeviceColorLampAutoInquiryListener listener) {
        autoInquiryListener = listener;
    }
    
    public void setOnBluetoothDeviceColorLampGroupSub24GInfoListener(OnBluetoothDeviceColorLampGroupSub24GInfoListener listener) {
        groupSub24GInfoListener = listener;
    }
    
    public void setOnBluetoothDeviceColorLampNightEffectListener(OnBluetoothDeviceColorLampNightEffectListener listener) {
        nightEffectListener = listener;
    }
    
    public void setOnBluetoothDeviceColorLampSensorChangedListener(OnBluetoothDeviceColorLampSensorChangedListener listener) {
        sensorChangedListener = listener;
    }
    
    public void setOnBluetoothDeviceColorLampStatusChangedListener(OnBluetoothDeviceColorLampStatusChangedListener listener) {
        statusChangedListener = listener;
    }
    
    public void setOnBluetoothDeviceColorLampStatusLightOnListener(OnBluetoothDeviceColorLampStatusLightOnListener listener) {
        statusLightOnListener = listener;
    }
    
    /**
     * 设置传感器状态
     * 
     * @param type
     * @param open
     */
    public void setSensorStatus(int type, boolean open) {
        // open is sent as 1 and closed as 2, the values the 0x08 reply decoder maps back to true
        // and false.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x03, 0x08, type, open ? 1 : 2));
    }
    
    /**
     * 灯具开机时状态
     * 
     * @param status
     */
    public void setStatusLightOn(int status) {
        // Only LightOnType.WHITELAMP (1) and COLORLAMP (2) are accepted here; the custom types 3
        // and 4 need extra values and go through the two methods below.
        if(status != 1 && status != 2) {
            CommandLogger.error("command", "命令无效");
            return;
        }
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x03, 0x0b, status));
    }
    
    /**
     * 灯具开机时状态（小夜灯彩灯模式）
     * 
     * @param red
     * @param green
     * @param blue
     * @param cw
     */
    public void setStatusLightOnColorCustom(int red, int green, int blue, int cw) {
        // Sub-code value 0x04 is LightOnType.COLORLAMP_CUSTOM, followed by four values;
        // handleLightOnStatus reads four custom bytes for that type.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x03, 0x0b, 0x04, red, green, blue, cw));
    }
    
    /**
     * 灯具开机时状态（小夜灯白灯模式）
     * 
     * @param cold
     * @param warm
     */
    public void setStatusLightOnWhiteCustom(int cold, int warm) {
        // 0x03 is LightOnType.WHITELAMP_CUSTOM, followed by the two white-channel values.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x03, 0x0b, 0x03, cold, warm));
    }
    
    /**
     * 设置子彩灯（RF433）已配对
     */
    public void setSubRF433ColorLampPaired() {
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x03, 0x15));
    }
    
    /**
     * 关闭
     */
    public void turnOff() {
        // 2 means off and 1 means on, the same encoding the status replies use in byte 2.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x03, 0x01, 2));
    }
    
    /**
     * 打开（关闭）夜光
     */
    public void turnOffNightEffect() {
        // Sends 2 for off, while turnOnNightEffect sends 1; the reply reports true only for 1.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x03, 0x0e, 2));
    }
    
    /**
     * 打开
     */
    public void turnOn() {
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x03, 0x01, 1));
    }
    
    /**
     * 打开（关闭）夜光
     */
    public void turnOnNightEffect() {
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x03, 0x0e, 1));
    }
    
    /**
     * 更新群组子彩灯（RF2.4G）
     * 
     * @param address
     * @param type
     * @param name
     */
    public void updateGroupSubColorLamp24G(String address, int type, String name) {
        // Null addresses send nothing. The address is split on colons and each part parsed as
        // hexadecimal by buildGroupSubCommand, so it must have the colon-separated hex form that
        // formatMacAddress produces.
        if(address != null) {
            String[] arr = address.split(":");
            BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrame3(2, 0x03, 0x13, buildGroupSubCommand(arr, type, name)));
        }
    }
    
    /**
     * 更新群组彩灯（RF433）
     * 
     * @param groupId
     * @param lightId
     * @param name
     */
    public void updateGroupSubColorLampRF433(int groupId, int lightId, String name) {
        try {
            // Sub-code 0x04 is GroupFunctionType.GROUP_UPDATE. Unlike addGroupSubColorLampRF433, a
            // null name is not checked, and getBytes on null throws.
            BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrame6(2, 0x03, 0x0f, 0x04, groupId, lightId, name.getBytes("UTF-8")));
        }
        catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Shared by the feedback and inquiry paths. The frame must be exactly 7 bytes whatever the
     * type, so the plain types carry unused padding.
     */
    private void handleLightOnStatus(byte[] command) {
        if(statusLightOnListener == null) {
            return;
        }
        // Types 1 and 2 report no extra values, type 3 reports bytes 3 and 4, and type 4 reports
        // bytes 3 to 6, each through unsignedByte. An unknown type in byte 2 produces neither a
        // callback nor a log.
        if(command.length == 7) {
            switch(command[2]) {
                case LightOnType.WHITELAMP:
                case LightOnType.COLORLAMP:
                    statusLightOnListener.onBluetoothDeviceColorLampStatusLightOnListener(command[2]);
                break;
                case LightOnType.WHITELAMP_CUSTOM:
                    statusLightOnListener.onBluetoothDeviceColorLampStatusLightOnListener(command[2], BluetoothByteUtils.unsignedByte(command[3]), BluetoothByteUtils.unsignedByte(command[4]));
                break;
                case LightOnType.COLORLAMP_CUSTOM:
                    statusLightOnListener.onBluetoothDeviceColorLampStatusLightOnListener(command[2], BluetoothByteUtils.unsignedByte(command[3]),
                            BluetoothByteUtils.unsignedByte(command[4]), BluetoothByteUtils.unsignedByte(command[5]), BluetoothByteUtils.unsignedByte(command[6]));
                break;
            }
        }
        else {
            CommandLogger.error("command", "无效命令");
        }
    }
    
    /**
     * Layout: byte 2 group id, bytes 3 to 8 address, byte 9 type, and the name from byte 10 to the
     * end, so a 10-byte frame gives an empty name. The name is decoded with the platform default
     * charset.
     */
    private void handleGroupSub24GConnect(byte[] command) {
        if(command.length >= 10) {
            if(groupSub24GInfoListener != null) {
                byte[] nameBuffer = new byte[command.length - 10];
                System.arraycopy(command, 10, nameBuffer, 0, command.length - 10);
                groupSub24GInfoListener.onBluetoothDeviceColorLampGroup24GConnectChanged(command[2], formatMacAddress(command, 3), command[9], new String(nameBuffer));
            }
        }
        else {
            CommandLogger.debug("command", "无效命令");
        }
    }
    
    /**
     * Needs exactly 6 bytes: byte 2 receiving way, byte 3 group id, and byte 5 a bitmask of lamp
     * positions expanded by bitPositions; byte 4 is not read.
     */
    private void handleGroupSub24GInfo(byte[] command) {
        if(command.length == 6) {
            if(groupSub24GInfoListener != null) {
                groupSub24GInfoListener.onBluetoothDeviceColorLampGroup24GInfo(command[2], command[3], bitPositions(command[5]));
            }
        }
        else {
            CommandLogger.debug("command", "无效命令");
        }
    }
    
    /**
     * Starts false on the single instance and only ever becomes true, in the 0x0d branch.
     */
    private boolean statusReceived;
    
    /**
     * Must stay index-aligned with colorList; entry i replaces colour i when calibration is on.
     */
    private List<int[]> calibrationColorList = new ArrayList<int[]>();
    
    private List<int[]> colorList = new ArrayList<int[]>();
    
    /**
     * Holds the 1-based supported-function numbers; cleared by getSupportFunction and appended to
     * by the 0x14 reply.
     */
    private List<Integer> supportFunctionList = new ArrayList<Integer>();
    
    /**
     * Created per getSupportFunction call and kept so that the 0x14 reply can remove the timeout
     * it posted.
     */
    private Handler supportFunctionHandler;
    
    private Runnable supportFunctionTimeout;
    
    /**
     * Clears the flag before sending, so callers never see the previous answer while a new one is
     * pending.
     */
    private void queryBrightnessSupport() {
        supportBrightness = false;
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(2, 0x02, 0x0d));
    }
    
    /**
     * Blocks the calling thread for 30 ms. An interrupt cuts the wait short and is only printed.
     */
    private static void pause() {
        try {
            Thread.sleep(30);
        }
        catch(InterruptedException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * type is 2 for a feedback frame and 1 for an inquiry reply; the remaining parameters follow
     * bytes 2 to 9 of the 10-byte frame in order.
     */
    public interface OnBluetoothDeviceColorLampAlarmWithLightChangedListener {
        void onBluetoothDeviceColorLampAlarmWithLightChanged(int type, int effectIndex, int mode, int value1, int value2, boolean device, int value3, int value4, int value5);
    }
    
    /**
     * 自动改变（后面多加了一个字节）
     */
    public interface OnBluetoothDeviceColorLampAutoChangedListener {
        /**
         * @param status 1:开 2:关
         * @param type AutoType
         * @param repeatPlay
         * @param currentHour
         * @param currentMinute
         * @param separateHour
         * @param separateMinute
         */
        void onBluetoothDeviceColorLampAutoChanged(boolean status, int type, boolean repeatPlay, int currentHour, int currentMinute, int separateHour, int separateMinute);
        
        /**
         * Called for 7-byte feedback frames: byte 2 status, 3 type, 4 repeat, 5 effect index, 6
         * speed.
         */
        void onBluetoothDeviceColorLampAutoChanged(boolean status, int type, boolean repeatPlay, int effectIndex, int speed);
    }
    
    /**
     * The six-argument form receives 8-byte inquiry replies and the seven-argument form receives
     * 9-byte ones.
     */
    public interface OnBluetoothDeviceColorLampAutoInquiryListener {
        void onBluetoothDeviceColorLampAutoInquiry(int type, boolean status, int currentHour, int currentMinute, int separateHour, int separateMinute);
        
        void onBluetoothDeviceColorLampAutoInquiry(int type, boolean status, int effectIndex, int speed, boolean repeatPlay, int separateHour, int separateMinute);
    }
    
    /**
     * Receives the same list object each time it fires, holding seven entries in ascending id
     * order.
     */
    public interface OnBluetoothDeviceColorLampGroupChildInfoListener {
        void onBluetoothDeviceColorLampGroupChildInfoListener(List<BluetoothDeviceGroupSubInfoEntity> list);
    }
    
    /**
     * 群组彩灯（RF433）组控制信息
     */
    public interface OnBluetoothDeviceColorLampGroupControlInfoListener {
        /**
         * @param type ReceivingWay
         * @param array 1,2,3,4,5,6,7,8
         */
        void onBluetoothDeviceColorLampGroupInfoListener(int type, int[] array);
    }
    
    /**
     * Of these four callbacks, dispatchCommand calls only the info, connect-changed and name
     * callbacks.
     */
    public interface OnBluetoothDeviceColorLampGroupSub24GInfoListener {
        void onBluetoothDeviceColorLampGroup24GInfo(int receivingWay, int gourpId, int[] array);
        
        void onBluetoothDeviceColorLampGroup24GOfA2DPInfo(int status, int[] array);
        
        void onBluetoothDeviceColorLampGroup24GConnectChanged(int groupId, String address, int type, String groupName);
        
        void onBlueoothDeviceColorLampGroup24GName(String address, int lightId, String lightName);
    }
    
    public interface OnBluetoothDeviceColorLampNightEffectListener {
        void onBluetoothDeviceColorLampNightEffectListener(boolean status);
    }
    
    public interface OnBluetoothDeviceColorLampRingingAlarmIndexListener {
        void onBluetoothDeviceColorLampRingingAlarmIndex(int index);
    }
    
    public interface OnBluetoothDeviceColorLampSensorChangedListener {
        void onBluetoothDeviceColorLampSensorLightChanged(boolean status);
        
        void onBluetoothDeviceColorLampSensorVibrationChanged(boolean status);
    }
    
    /**
     * commandType is CommandType.FEEDBACK or CommandType.INQUIRY. The first overload serves 8-byte
     * frames and the second 12-byte frames. value1 to value3 carry the colour, calibrated or raw.
     */
    public interface OnBluetoothDeviceColorLampStatusChangedListener {
        void onBluetoothDeviceColorLampStatusChanged(int commandType, boolean status, int mode, int value1, int value2, int value3, int effectSpeed);
        
        void onBluetoothDeviceColorLampStatusChanged(int commandType, boolean status, int mode, int value1, int value2, int value3, int effectSpeed, int value4, int value5, int value6, int value7);
    }
    
    /**
     * Receives no values for the plain light-on types, two for WHITELAMP_CUSTOM and four for
     * COLORLAMP_CUSTOM.
     */
    public interface OnBluetoothDeviceColorLampStatusLightOnListener {
        /**
         * 
         * @param type LightOnType
         * @param values
         */
        void onBluetoothDeviceColorLampStatusLightOnListener(int type, int ... values);
    }
    
    /**
     * Exactly one of the two callbacks runs per query when a valid reply arrives in time; the
     * timeout fires 2000 ms after the most recent getSupportFunction call if it has not been
     * cancelled.
     */
    public interface OnBluetoothDeviceColorLampSupportFunctionListener {
        void onBluetoothDeviceColorLampSupportFunctionStatus(List<Integer> list);
        void onBluetoothDeviceColorLampTimeOut();
    }
    
    /**
     * Timer types sent by the setAuto methods and reported back in the auto listeners' type
     * parameter.
     */
    public static final class AutoType {
        public static final int AUTO_ALARM = 3;
        public static final int AUTO_LIGHT = 1;
        public static final int AUTO_MUSIC = 2;
    }
    
    public static class BluetoothDeviceColorLamp24GType {
        public static final int CONTROL_ONLY_A2DP = 2;
        public static final int CONTROL_ONLY_LAMP = 1;
    }
    
    public static final class Brightness {
        public static final int MAX = 16;
        public static final int MIN = 1;
    }
    
    /**
     * Values match the frame-type byte of the replies: 4 for unsolicited feedback and 2 for
     * inquiry replies.
     */
    public static final class CommandType {
        public static final int FEEDBACK = 4;
        public static final int INQUIRY = 2;
    }
    
    /**
     * RGB triples that a status reply must match exactly for calibration to apply; index i pairs
     * with ColorCalibration at the same index.
     */
    public static class Color {
        public static final int[] COLOR_1 = { 0x00, 0x00, 0xff }; // 蓝色
        public static final int[] COLOR_2 = { 0x00, 0x59, 0xff }; // 深蓝色
        public static final int[] COLOR_3 = { 0x00, 0xa3, 0xff }; // 天蓝色
        public static final int[] COLOR_4 = { 0x69, 0x00, 0xff }; // 紫色
        public static final int[] COLOR_5 = { 0x42, 0x00, 0x4d }; // 深紫色
        public static final int[] COLOR_6 = { 0x19, 0x26, 0x45 }; // 蓝黑色
        public static final int[] COLOR_7 = { 0x00, 0xff, 0x00 }; // 绿色
        public static final int[] COLOR_8 = { 0xff, 0x00, 0xb2 }; // 桃红色
        public static final int[] COLOR_9 = { 0xff, 0x00, 0x40 };
        public static final int[] COLOR_10 = { 0x88, 0xff, 0x00 }; // 黄绿色
        public static final int[] COLOR_11 = { 0x00, 0xff, 0x32 }; // 青绿色
        public static final int[] COLOR_12 = { 0xff, 0x00, 0x00 }; // 红色
        public static final int[] COLOR_13 = { 0xd2, 0x58, 0x08 }; // 橙色
        public static final int[] COLOR_14 = { 0xff, 0x86, 0x00 };
        public static final int[] COLOR_15 = { 0xff, 0x36, 0x00 }; // 橙红色
        public static final int[] COLOR_16 = { 0xe2, 0x0f, 0x06 };
        public static final int[] COLOR_17 = { 0xff, 0x11, 0x00 };
        public static final int[] COLOR_18 = { 0xff, 0x24, 0x00 };
    }
    
    /**
     * Light-on types used by setStatusLightOn and its custom variants, and read back from byte 2
     * by handleLightOnStatus.
     */
    public static final class LightOnType {
        public static final int COLORLAMP = 0x02;
        public static final int COLORLAMP_CUSTOM = 0x04;
        public static final int WHITELAMP = 0x01;
        public static final int WHITELAMP_CUSTOM = 0x03;
    }
    
    /**
     * Sensor selectors used in byte 2 of sensor requests and replies.
     */
    public static final class Sensor {
        public static final int LIGHT = 0x02;
        public static final int VIBRATION = 0x01;
    }
    
    /**
     * Types accepted by getStatus; each selects the status sub-code it sends and so the reply
     * length, 8 or 12 bytes.
     */
    public static final class StatusType {
        public static final int STATUS = 2;
        public static final int STATUS_WITH_EFFECT_SPEED = 3;
    }
    
    /**
     * The same numbers appear as the sub-command value in the RF433 add, delete, delete-all,
     * update and reset methods.
     */
    public static final class GroupFunctionType {
        public static final int GROUP_DESTRIBUTION = 0x01;
        public static final int GROUP_DELETE = 0x02;
        public static final int GROUP_DELETE_ALL = 0x03;
        public static final int GROUP_UPDATE = 0x04;
        public static final int GROUP_RESET = 0x05;
    }
    
    /**
     * Sub-lamp counts from two to eight; eight is also the highest position that bitsToMask and
     * bitPositions handle.
     */
    public static final class GroupSubColorLampNumber {
        public static final int GROUP_TWO = 0x02;
        public static final int GROUP_THREE = 0x03;
        public static final int GROUP_FOUR = 0x04;
        public static final int GROUP_FIVE = 0x05;
        public static final int GROUP_SIX = 0x06;
        public static final int GROUP_SEVEN = 0x07;
        public static final int GROUP_EIGHT = 0x08;
    }
    
    /**
     * Effect numbers accepted by setEffect and its overloads.
     */
    public static class Effect {
        /** 呼吸 */
        public static final int BREATH = 1;
        /** 呼吸四色 */
        public static final int BREATH_FOURCOLOR = 11;
        /** 蜡烛 */
        public static final int CANDLE = 7;
        /** 循环 */
        public static final int CYCLE = 8;
        public static final int DYNAMIC = 9;
        /** 爆闪 */
        public static final int FLASHING = 6;
        /** 正常 */
        public static final int NORMAL = 0;
        /** 脉冲 */
        public static final int PULSE = 5;
        /** 彩虹 */
        public static final int RAINBOW = 4;
        /** 随机 */
        public static final int RANDOM = 2;
        /** 返回 */
        public static final int RETURN = 10;
        /** 节律 */
        public static final int RHYTHM = 3;
    }
    
    /**
     * Replacement colours reported instead of the matching Color preset when calibration is
     * enabled; the order must follow the Color table.
     */
    public static final class ColorCalibration {
        public static final int[] COLOR_1 = { 0, 0, 220 };
        public static final int[] COLOR_2 = { 13, 69, 200 };
        public static final int[] COLOR_3 = { 0, 110, 184 };
        public static final int[] COLOR_4 = { 66, 1, 193 };
        public static final int[] COLOR_5 = { 135, 71, 255 };
        public static final int[] COLOR_6 = { 61, 196, 251 };
        public static final int[] COLOR_7 = { 0, 120, 0 };
        public static final int[] COLOR_8 = { 184, 97, 255 };
        public static final int[] COLOR_9 = { 249, 11, 208 };
        public static final int[] COLOR_10 = { 0, 154, 68 };
        public static final int[] COLOR_11 = { 129, 194, 31 };
        public static final int[] COLOR_12 = { 195, 13, 35 };
        public static final int[] COLOR_13 = { 199, 218, 129 };
        public static final int[] COLOR_14 = { 255, 255, 1 };
        public static final int[] COLOR_15 = { 248, 182, 42 };
        public static final int[] COLOR_16 = { 255, 125, 150 };
        public static final int[] COLOR_17 = { 233, 84, 18 };
        public static final int[] COLOR_18 = { 243, 152, 1 };
    }
    
    /**
     * Numbers that can appear in the support-function list; 1 corresponds to a flag at byte 2 of
     * the 0x14 reply, 2 to byte 3 and so on.
     */
    public static final class FunctionSupport {
        public static final int COLDWARMWHITE = 0x01;
        public static final int COLORLIGHT = 0x02;
        public static final int LIGHTON_SETTING = 0x03;
        public static final int GROUPSUBRF433 = 0x04;
        public static final int GROUPSUB24G = 0x05;
        public static final int PAIRRF433 = 0x06;
    }
}
