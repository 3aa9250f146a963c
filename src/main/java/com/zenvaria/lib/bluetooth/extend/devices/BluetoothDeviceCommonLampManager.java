/*
 * Singleton controller for a Bluetooth lamp. Its public methods build request and set frames
 * through BluetoothDeviceCommandManager. setCommand hands each incoming frame to dispatchResponse,
 * which routes on the first byte (reply to a request, or feedback) and the second byte (function),
 * checks lengths and passes decoded values to the registered static listener. Listeners are static
 * fields, so all callers share one of each kind and a later setter replaces the earlier one. Two
 * flows keep state between calls: the cold/warm-white support query uses supportQueryPending and a
 * 500 ms timer, and the record list collects entries across several frames until
 * getDeviceCommomLampSuckleRecordsList clears it.
 */
package com.zenvaria.lib.bluetooth.extend.devices;

import android.os.Handler;
import android.util.SparseArray;

import com.zenvaria.lib.bluetooth.log.CommandLogger;
import com.zenvaria.lib.bluetooth.commands.BluetoothByteUtils;
import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandManager;
import com.zenvaria.lib.bluetooth.entities.BluetoothDeviceSuckleDataEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BluetoothDeviceCommonLampManager {
    /**
     * 亮度
     */
    public static class Brightness {
        /**
         * 亮度最小值 1
         */
        public static final int MIN = 1;
        /**
         * 亮度最大值 16
         */
        public static final int MAX = 16;
    }

    /**
     * 灯头状态改变监听器
     */
    public interface OnBluetoothDeviceCommonLampStatusChangedListener {
        /**
         * 收到灯头状态改变
         *
         * @param commandType 命令类型 {@link CommandType 命令类型}
         * @param status      灯头当前状态 {@code true 灯打开|false 灯关闭}
         * @param brightness  当前亮度 亮度取值范围 1~16 {@link Brightness#MIN 最小亮度}{@link Brightness#MAX 最大亮度}
         */
        void onBluetoothDeviceCommonLampStatusChanged(int commandType, boolean status, int brightness);
    }

    /**
     * Values match the first byte of the frames dispatchResponse handles. They are passed to
     * listeners as commandType so a listener can tell a reply to a request from a feedback frame.
     */
    public static final class CommandType {
        /**
         * 反馈
         */
        public static final int FEEDBACK = 4;

        /**
         * 请求
         */
        public static final int INQUIRY = 2;
    }

    /**
     * 冷暖白改变监听器
     */
    public interface OnBluetoothDeviceCommonLampColdAndWarmWhiteChangedListener {
        /**
         * 灯头当前的冷暖白颜色
         *
         * @param commandType      命令类型 {@link CommandType 命令类型}
         * @param coldAndWarmWhite 当前冷暖白
         */
        void onBluetoothDeviceCommonLampColdAndWarmWhiteChanged(int commandType, int coldAndWarmWhite);
    }

    /**
     * 支持冷暖白 查询
     */
    public interface OnBluetoothDeviceCommonLampGlobalUIChangedListener {
        /**
         * 冷暖白查询 {@code true 支持|false 不支持}
         *
         * @param supported {@code true 支持|false 不支持}
         */
        void onBluetoothDeviceCommonLampSupportColdAndWarmWhite(boolean supported);
    }

    /**
     * 接收定时时间的监听器
     */
    public interface OnBluetoothDeviceCommonLampOnOffDataListener {
        /**
         * Each element is one entry produced by BluetoothByteUtils.parseTimeRanges from the
         * payload of a timer-data reply, which carries 10 bytes per entry.
         */
        void OnBluetoothDeviceCommonLampOnOffData(List<long[]> timelist);
    }

    private static BluetoothDeviceCommonLampManager instance = new BluetoothDeviceCommonLampManager();
    /**
     * Each setter replaces any earlier listener of its kind. Every dispatch branch checks its
     * listener for null before calling it, so passing null silences that kind of callback.
     */
    private static OnBluetoothDeviceCommonLampStatusChangedListener statusListener;
    private static OnBluetoothDeviceCommonLampColdAndWarmWhiteChangedListener coldAndWarmWhiteListener;
    /**
     * 冷暖白支持查询监听器
     */
    private static OnBluetoothDeviceCommonLampGlobalUIChangedListener globalUIListener;
    /**
     * 接收定时时间监听器
     */
    private static OnBluetoothDeviceCommonLampOnOffDataListener onOffDataListener;
    private static OnBluetoothDeviceCommonLampSuckleDataChangeListener suckleDataListener;
    /**
     * 冷暖白查询超时处理器
     */
    private static Handler handler = new Handler();
    /**
     * 查询支持冷暖白
     */
    private static boolean supportQueryPending = true;
    private SparseArray<BluetoothDeviceSuckleDataEntity> suckleRecordsArray = new SparseArray<>();
    /**
     * Collects records across successive list frames and is cleared only in
     * getDeviceCommomLampSuckleRecordsList. The listener receives this same list object, so later
     * frames keep adding to the list it holds.
     */
    private List<BluetoothDeviceSuckleDataEntity> suckleRecordsList = new ArrayList<>();

    private BluetoothDeviceCommonLampManager() {
    }

    /**
     * 分发灯的命令处理
     *
     * @param command 数据
     */
    private void dispatchResponse(byte[] command) {
        // command[0] selects the frame kind (2 answers a request, 4 is feedback) and command[1]
        // the function, so every frame needs at least two bytes. Unknown kinds and functions are
        // dropped without logging.
        switch (command[0]) {
            case 2: // 请求
                switch (command[1]) {
                    // Expects exactly [2, 2, on/off, brightness]. The lamp is reported on only
                    // when command[2] is 1, and brightness is passed as the signed byte, which
                    // holds the 1 to 16 range unchanged.
                    case 2: // 请求灯头状态
                        if (command.length == 4) {
                            if (statusListener != null) {
                                statusListener.onBluetoothDeviceCommonLampStatusChanged(CommandType.INQUIRY, command[2] == 1, command[3]);
                            }
                        } else {
                            CommandLogger.logWithTag("command", "无效的反馈状态命令");
                        }
                        break;
                    // Expects exactly three bytes; the colour byte goes through
                    // BluetoothByteUtils.unsignedByte before reaching the listener.
                    case 3: // 请求冷暖白颜色
                        if (command.length == 3) {
                            if (coldAndWarmWhiteListener != null) {
                                coldAndWarmWhiteListener.onBluetoothDeviceCommonLampColdAndWarmWhiteChanged(CommandType.INQUIRY, BluetoothByteUtils.unsignedByte(command[2]));
                            }
                        } else {
                            CommandLogger.logWithTag("command", "无效的反馈状态命令");
                        }
                        break;
                    // Handled only when globalUIListener is set, so without a listener the pending
                    // flag stays set. A four-byte frame whose command[2] is not 1 is dropped
                    // silently. command[3] of 1 means supported and 2 unsupported, and either
                    // value clears supportQueryPending so the timeout does not also report false.
                    // Other lengths or values are logged.
                    case 4: // 查询是否支持冷暖白
                        if (globalUIListener != null) {
                            if (command.length == 4 && command[2] != 1) {
                                break;
                            }
                            if (command.length == 4 && command[3] == 1) {
                                supportQueryPending = false;
                                globalUIListener.onBluetoothDeviceCommonLampSupportColdAndWarmWhite(true);
                            } else if (command.length == 4 && command[3] == 2) {
                                supportQueryPending = false;
                                globalUIListener.onBluetoothDeviceCommonLampSupportColdAndWarmWhite(false);
                            } else {
                                CommandLogger.logWithTag("command", "命令无效");
                            }
                        }
                        break;
                    case 5: // 定时数据
                        // Only replies whose command[2] is 2 are handled, matching the 0x02 that
                        // getLampOnOffData puts first in its payload. The return here has the same
                        // effect as break because nothing follows the switch.
                        if (command[2] != 2) {
                            return;
                        }
                        //计算子生成的数据命令的长度是否符合规范
                        if ((command[3] * 10 + 4) == command.length) {
                            byte[] data = new byte[command.length - 4];
                            for (int i = 0; i < data.length; i++) {
                                data[i] = command[i + 4];
                            }
                            if (onOffDataListener != null) {
                                List<long[]> timelist = BluetoothByteUtils.parseTimeRanges(data);
                                onOffDataListener.OnBluetoothDeviceCommonLampOnOffData(timelist);
                            }
                        } else {
                            CommandLogger.log("数据命令格式错误！");
                        }
                        break;
                    // Records start at index 6 and take six bytes each. The loop takes command[5]
                    // records but stops at the last complete one the frame holds, so a 20-byte
                    // frame with command[5] of 3 yields two records, because the third would need
                    // index 23.
                    case 6: // 吸吮记录列表, 每条记录占 6 个字节
                        if (suckleDataListener != null) {
                            // Twelve bytes is the smallest frame holding one record (six header
                            // bytes plus six). Shorter frames add nothing and hand over whatever
                            // has been gathered so far.
                            if (command.length >= 12) {
                                for (int i = 0; i < command[5] && 6 + i * 6 + 5 < command.length; i++) {
                                    BluetoothDeviceSuckleDataEntity suckleData = new BluetoothDeviceSuckleDataEntity(
                                            command[6 + i * 6],
                                            command[6 + i * 6 + 1],
                                            command[6 + i * 6 + 2],
                                            command[6 + i * 6 + 3],
                                            command[6 + i * 6 + 4],
                                            command[6 + i * 6 + 5]
                                    );
                                    suckleRecordsList.add(suckleData);
                                }

                                // command[3] is the total expected over all frames, so the list is
                                // delivered only when the running size matches it. With command[3]
                                // of 5, a frame carrying three records waits and the next one
                                // carrying two delivers all five. If the count never matches, this
                                // branch delivers nothing.
                                if (command[3] == suckleRecordsList.size()) {
                                    suckleDataListener.onSuckleRecordsListDidReceived(suckleRecordsList);
                                }

                            } else {
                                suckleDataListener.onSuckleRecordsListDidReceived(suckleRecordsList);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 4://反馈状态
                switch (command[1]) {
                    // Same layout as the request reply, but the on/off byte must be exactly 1 or 2
                    // and other values are logged. Frames of any length other than four are
                    // dropped without a log.
                    case 1://反馈状态 灯
                        if (command.length == 4) {
                            if (statusListener != null) {

                                if (command[2] == 1) {
                                    statusListener.onBluetoothDeviceCommonLampStatusChanged(CommandType.FEEDBACK, true, command[3]);
                                } else if (command[2] == 2) {
                                    statusListener.onBluetoothDeviceCommonLampStatusChanged(CommandType.FEEDBACK, false, command[3]);
                                } else {
                                    CommandLogger.logWithTag("devuser", "无效命令");
                                }
                            }
                        }
                        break;
                    case 3:       //反馈冷暖白颜色 灯
                        if (command.length == 3) {
                            if (coldAndWarmWhiteListener != null) {
                                coldAndWarmWhiteListener.onBluetoothDeviceCommonLampColdAndWarmWhiteChanged(CommandType.FEEDBACK, BluetoothByteUtils.unsignedByte(command[2]));
                            }
                        } else {
                            CommandLogger.logWithTag("command", "无效的反馈状态命令");
                        }
                        break;
                    // command[2] picks the form. With 1, the result flag is command[3] equal to 1
                    // and the year, month and day come from command[4] to command[6], read without
                    // a length check, so the frame needs at least seven bytes. With 2, one record
                    // sits in command[3] to command[8] and the frame must be exactly nine bytes.
                    // Other values are ignored.
                    case 6: // 吸吮记录
                        if (suckleDataListener != null) {
                            switch (command[2]) {
                                case 1:
                                    suckleDataListener.onSuckleRecordsDidReceived(command[3] == 1, command[4], command[5], command[6]);
                                    break;
                                case 2://反馈一条记录
                                    if (command.length == 9) {
                                        BluetoothDeviceSuckleDataEntity suckleData = new BluetoothDeviceSuckleDataEntity(command[3], command[4], command[5], command[6], command[7], command[8]);
                                        suckleDataListener.onSingleSuckleRecordDidReceived(suckleData);
                                    } else {
                                        CommandLogger.logWithTag("DATA_STORAGE command", "无效的反馈状态命令");
                                    }

                                    break;
                            }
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

    /**
     * 获取灯实例
     *
     * @return 灯实例
     */
    public static BluetoothDeviceCommonLampManager getInstance() {
        // instance is already created by its field initialiser, so this branch runs only if that
        // field has been cleared.
        if (instance == null) {
            instance = new BluetoothDeviceCommonLampManager();
        }
        return instance;
    }

    /**
     * 请求冷暖白
     */
    public void getColdAndWarmWhite() {
        // Requests the current cold/warm-white value; the answer is handled by the [2, 3] branch
        // of dispatchResponse and goes to coldAndWarmWhiteListener.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(1, 2, 3, new int[]{0x00}));
    }

    /**
     * 获取吸吮记录列表
     */
    public void getDeviceCommomLampSuckleRecordsList() {
        // Clearing first makes the count check in dispatchResponse start from zero. Without it,
        // records from an earlier request would count towards the new total.
        suckleRecordsList.clear();
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(1, 2, 6, new int[]{1}));
    }

    /**
     * 获取当前定时时间
     */
    public void getLampOnOffData(boolean OnOff, int type) {
        // OnOff is encoded as 1 for true and 2 for false, after the 0x02 that dispatchResponse
        // later requires in command[2] of the reply; type is sent unchanged.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(1, 2, 5, new int[]{0x02, OnOff ? 1 : 2, type}));
    }

    /**
     * 请求灯头状态
     */
    public void getLampstatus() {
        // The answer is handled by the four-byte [2, 2] branch of dispatchResponse.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(1, 2, 2, new int[]{0x00, 0x00}));
    }

    /**
     * 请求设备支持状态
     */
    public void getSupportColdAndWarmWhiteStatus() {
        // Reset before sending so that a reply to this query can clear it. Each call creates a new
        // Timer, and 500 ms later, on that timer's thread, it reports false if no valid reply has
        // cleared the flag and a listener is set.
        supportQueryPending = true;
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(1, 2, 4, new int[]{1, 0}));
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (supportQueryPending) {
                    if (globalUIListener != null) {
                        // Posting moves the callback off the Timer thread onto the thread behind
                        // handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                globalUIListener.onBluetoothDeviceCommonLampSupportColdAndWarmWhite(false);
                            }
                        });
                    } else {
                        supportQueryPending = true;
                    }
                }
            }
        }, 500);
    }

    /**
     * 设置亮度
     *
     * @param brightness 亮度
     */
    public void setBrightness(int brightness) {
        // brightness is sent as given; the 1 to 16 range in Brightness is not checked here.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(1, 3, 2, new int[]{brightness}));
    }

    /**
     * 设置亮度和冷暖白
     *
     * @param brightness       亮度
     * @param coldAndWarmWhite 冷暖白
     */
    public void setBrightnessAndColdAndWarmWhite(int brightness, int coldAndWarmWhite) {
        // Sends both values in one frame, brightness first.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(1, 3, 4, new int[]{brightness, coldAndWarmWhite}));
    }

    /**
     * 设置冷暖白
     */
    public void setColdAndWarmWhite(int coldAndWarmWhite) {
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(1, 3, 3, new int[]{coldAndWarmWhite}));
    }

    /**
     * Entry point for incoming frames, with command[0] as the frame kind. All parsing runs in
     * dispatchResponse on the calling thread, so listeners are called on that thread.
     */
    public void setCommand(byte[] command) {
        dispatchResponse(command);
    }

    public void setDeviceCommomLampSuckleRecordsWithRecordList(int year,
                                                               int moth,
                                                               int day,
                                                               List<BluetoothDeviceSuckleDataEntity> list) {
        int length = list.size();
        // Three header bytes hold the date, then six bytes follow per record, so two records give
        // a 15-byte payload. Every value is cast to byte, so a year above 255 is sent as its low 8
        // bits.
        byte[] command = new byte[length * 6 + 3];
        command[0] = (byte) year;
        command[1] = (byte) moth;
        command[2] = (byte) day;
        for (int i = 0; i < list.size(); i++) {
            command[i * 6 + 3] = (byte) list.get(i).getYear();
            command[i * 6 + 4] = (byte) list.get(i).getMonth();
            command[i * 6 + 5] = (byte) list.get(i).getDay();
            command[i * 6 + 6] = (byte) list.get(i).getHour();
            command[i * 6 + 7] = (byte) list.get(i).getMinute();
            command[i * 6 + 8] = (byte) list.get(i).getSecond();
        }
        // Unlike the other setters, this uses buildFrame4 with an extra argument 1 before the byte
        // payload.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrame4(1, 3, 6, 1, command));

    }

    /**
     * 设置冷暖白改变监听器
     */
    public void setOnBluetoothDeviceCommonLampColdAndWarmWhiteChangedListener(OnBluetoothDeviceCommonLampColdAndWarmWhiteChangedListener coldAndWarmWhiteListener) {
        BluetoothDeviceCommonLampManager.coldAndWarmWhiteListener = coldAndWarmWhiteListener;
    }

    /**
     * 设置冷暖白查询监听器
     */
    public void setOnBluetoothDeviceCommonLampGlobalUIChangedListener(OnBluetoothDeviceCommonLampGlobalUIChangedListener globalUIListener) {
        BluetoothDeviceCommonLampManager.globalUIListener = globalUIListener;
    }

    /**
     * 设置定时时间改变监听器
     */
    public void setOnBluetoothDeviceCommonLampOnOffDataListener(OnBluetoothDeviceCommonLampOnOffDataListener onOffDataListener) {
        BluetoothDeviceCommonLampManager.onOffDataListener = onOffDataListener;
    }

    /**
     * 设置灯头状态监听器
     */
    public void setOnBluetoothDeviceCommonLampStatusChangedListener(OnBluetoothDeviceCommonLampStatusChangedListener statusListener) {
        BluetoothDeviceCommonLampManager.statusListener = statusListener;
    }

    public void setOnSuckleDataChangeListener(OnBluetoothDeviceCommonLampSuckleDataChangeListener suckleDataListener) {
        BluetoothDeviceCommonLampManager.suckleDataListener = suckleDataListener;
    }

    /**
     * 关灯
     */
    public void turnOff() {
        // Off is 0x02 and on is 0x01 under the same function, the same 1/2 coding the status
        // frames use for on and off.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(1, 3, 1, new int[]{0x02}));
    }

    /**
     * 开灯
     */
    public void turnOn() {
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(1, 3, 1, new int[]{0x01}));
    }

    /**
     * onSuckleRecordsDidReceived and onSingleSuckleRecordDidReceived come from feedback frames.
     * onSuckleRecordsListDidReceived comes from list replies, and the list it receives is the
     * manager's own growing list.
     */
    public interface OnBluetoothDeviceCommonLampSuckleDataChangeListener {
        void onSingleSuckleRecordDidReceived(BluetoothDeviceSuckleDataEntity suckleData);

        void onSuckleRecordsDidReceived(boolean success, int year, int month, int day);

        void onSuckleRecordsListDidReceived(List<BluetoothDeviceSuckleDataEntity> suckleRecordsList);
    }
}
