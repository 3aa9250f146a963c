/*
 * Singleton controller for a Bluetooth fan. Setters and queries build frames with first argument
 * 0x0e through BluetoothDeviceCommandManager. setCommand passes each incoming frame to
 * dispatchResponse, which routes on buffer[0] (2 for replies to requests, 4 for feedback) and
 * buffer[1] (function) and calls the single static status listener. Status frames from both routes
 * go through dispatchStatusFrame, which differs only in where the fields begin. Multi-timer
 * settings go out as three hour/minute/speed triples and come back in the same layout as a fresh
 * list of entities.
 */
package com.zenvaria.lib.bluetooth.extend.devices;

import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandManager;
import com.zenvaria.lib.bluetooth.entities.BluetootDeviceElectricFanEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 电风扇管理器
 */
public class BluetoothDeviceElectricFanManager {

    /**
     * 电风扇状态监听
     */
    public interface OnBluetoothDeviceElectricFanStatusListener {

        /**
         * 设备状态
         *
         * @param type       命令类型
         * @param status     档位
         * @param timeHour   定时时间 小时
         * @param timeSecond 定时时间 分钟
         * @param timeType   风扇定时启动状态
         * @param wendingdata 温度数据
         * @param shidudata  工作类型 模式
         */
        void onBluetoothDeviceElectricStatusReceived(int type, int status, int timeHour, int timeSecond, int timeType, int wendingdata, int shidudata);

        /**
         * 档位状态改变
         *
         * @param status 档位
         */
        void onBluetoothDeviceElectricFanSpeedStageStatusReceived(int status);

        /**
         * 风扇正反转
         * @param status {@link RotationDirection}
         */
        void onBluetoothDeviceElectricFanRotationDirectionStatusReceived(int status);

        /**
         * 风扇定时时间回调
         * @param hour  时
         * @param minute 分钟
         * @param speedState 转速档位状态
         */
        void onBluetoothDeviceElectricFanCountDownTimeStatusReceived(int hour, int minute, int speedState);

        /**
         * 设备支持查询
         * @param support 是否支持 {@code true 支持|false 不支持}
         */
        void onBluetoothDeviceElectricFanSupportedDeviceFunctionStatusReceived(boolean support);

        /**
         * 风扇多定时开始
         * @param entities 定时实体 所有定时将通过此回调返回
         */
        void onFanCountDownTimeStatusMultipleStart(List<BluetootDeviceElectricFanEntity> entities);
        /**
         * 风扇多定时结束
         */
        void onFanCountDownTimeStatusMultipleEnd();
    }

    /**
     * 正反向常量类
     */
    public static final class RotationDirection {
        /**
         * 无值
         */
        public static final int NONE = 0;
        /**
         * 顺时针
         */
        public static final int CLOCKWISE = 1;
        /**
         * 逆时针
         */
        public static final int ANTI_CLOCKWISE = 2;
    }

    /**
     * getSupportedDeviceFunctionStatus queries the single function code defined here, and the
     * answer reaches the listener as a boolean.
     */
    public static final class SupportedDeviceFunction{
        /**
         * 支持正反转
         */
        public static final int CLOCKWISE_AND_ANTI_CLOCKWISERUN = 1;

    }

    /**
     * 风扇管理器
     */
    private static BluetoothDeviceElectricFanManager instance = new BluetoothDeviceElectricFanManager();
    /**
     * Static, so one listener serves every caller and setElectricFanStatusListener replaces any
     * earlier one; every dispatch branch checks it for null.
     */
    private static OnBluetoothDeviceElectricFanStatusListener statusListener;
    /**
     * Replaced with a new list on each multi-timer frame, so a list already given to the listener
     * is not changed later.
     */
    private List<BluetootDeviceElectricFanEntity> countDownTimeList;

    /**
     * 分发设备状态命令, 长度须为起始位置加 9
     */
    private void dispatchStatusFrame(int startIndex, byte[] buffer) {
        // The seven fields sit at startIndex + 2 to startIndex + 8, so the frame must be exactly
        // startIndex + 9 bytes. A request reply (startIndex 0) must be 9 bytes and uses buffer[2]
        // to buffer[8]; a feedback frame (startIndex 1) must be 10 bytes and uses buffer[3] to
        // buffer[9]. Frames of any other length are dropped without a log, and values are passed
        // as signed bytes.
        if (statusListener != null && startIndex + 9 == buffer.length) {
            statusListener.onBluetoothDeviceElectricStatusReceived(
                    buffer[startIndex + 2],
                    buffer[startIndex + 3],
                    buffer[startIndex + 4],
                    buffer[startIndex + 5],
                    buffer[startIndex + 6],
                    buffer[startIndex + 7],
                    buffer[startIndex + 8]
            );
        }
    }


    /**
     * 分发命令
     */
    private void dispatchResponse(byte[] buffer) {
        // buffer needs at least two bytes, and unknown kinds or functions fall through silently.
        // Branches other than the status and multi-timer ones read fixed indices without a length
        // check, so each frame must be long enough for its branch.
        switch (buffer[0]) {
            case 2:  //请求命令
                switch (buffer[1]) {
                    case 1:    //是否支持正反转
                        if (statusListener != null) {
                            // buffer[2] of 1 means supported; any other value reports false.
                            statusListener.onBluetoothDeviceElectricFanSupportedDeviceFunctionStatusReceived(buffer[2] == 1);
                        }
                        break;
                    case 2://请求设备状态
                        dispatchStatusFrame(0, buffer);

                        break;
                }
                break;
            case 4:  //反馈命令
                switch (buffer[1]) {
                    case 2://反馈风扇状态
                        dispatchStatusFrame(1, buffer);
                        break;
                    // Speed and direction are both read from buffer[3]; these branches do not use
                    // buffer[2].
                    case 3://反馈档位
                        if (null != statusListener) {
                            statusListener.onBluetoothDeviceElectricFanSpeedStageStatusReceived(buffer[3]);
                        }
                        break;
                    case 4://反馈正反转
                        if (statusListener != null) {
                            statusListener.onBluetoothDeviceElectricFanRotationDirectionStatusReceived(buffer[3]);
                        }
                        break;
                    // Functions 5 and 6 feed the same callback. Function 5 reads hour, minute and
                    // speed from buffer[3] to buffer[5], while function 6 reads them one byte
                    // earlier, from buffer[2] to buffer[4].
                    case 5://反馈定时时间
                        if (statusListener != null) {
                            statusListener.onBluetoothDeviceElectricFanCountDownTimeStatusReceived(buffer[3], buffer[4], buffer[5]);
                        }
                        break;
                    case 6://反馈定时状态
                        if (statusListener != null) {
                            statusListener.onBluetoothDeviceElectricFanCountDownTimeStatusReceived(buffer[2], buffer[3], buffer[4]);
                        }
                        break;
                    // buffer[2] of 0 signals the end of multi-timing. A 1 with exactly 12 bytes
                    // carries three triples at indices 3, 6 and 9, in the same order
                    // setCountDownTimeMultipleTurnOn sends them. A 1 with another length, or any
                    // other value, is ignored.
                    case 7://反馈多定时
                        if (statusListener != null) {
                            if (buffer[2] == 0) {
                                statusListener.onFanCountDownTimeStatusMultipleEnd();
                            } else if (buffer[2] == 1 && buffer.length == 12) {
                                countDownTimeList = new ArrayList<>();
                                countDownTimeList.add(new BluetootDeviceElectricFanEntity(buffer[3], buffer[4], buffer[5]));
                                countDownTimeList.add(new BluetootDeviceElectricFanEntity(buffer[6], buffer[7], buffer[8]));
                                countDownTimeList.add(new BluetootDeviceElectricFanEntity(buffer[9], buffer[10], buffer[11]));
                                statusListener.onFanCountDownTimeStatusMultipleStart(countDownTimeList);
                            }
                        }
                        break;
                    case 8://多定时结束
                        if (statusListener != null) {
                            statusListener.onFanCountDownTimeStatusMultipleEnd();
                        }
                        break;
                }
                break;
        }
    }

    /**
     * 取出风扇实例
     *
     * @return 风扇
     */
    public static BluetoothDeviceElectricFanManager getInstance() {
        if (instance == null) {
            instance = new BluetoothDeviceElectricFanManager();
        }
        return instance;
    }

    /**
     * 是否支持正反转功能
     *
     * @return {@code true 支持|false 不支持}
     */
    public boolean isSupportedDeviceFunction(int function) {
        return false;
    }

    /**
     * 请求设备支持状态 正反转
     */
    public void getSupportedDeviceFunctionStatus() {
        // Queries rotation-direction support; the answer comes back through the [2, 1] branch of
        // dispatchResponse.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(0x0e, 0x02, 0x01, 0x01));//查询是否支持正反转
    }

    /**
     * 设置设备状态
     * @param mode       工作模式
     * @param wind       风速档位
     * @param hour       定时小时
     * @param minute     定时分钟
     * @param timeType   定时状态
     */
    public void setDeviceStatus(int mode, int wind, int hour, int minute, int timeType) {
        // Fields go out in the order mode, wind, hour, minute, timeType, each as given with no
        // range check.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(0x0e, 0x03, 0x02, mode, wind, hour, minute, timeType));
    }

    /**
     * Entry point for incoming frames; parsing and listener calls run on the caller's thread.
     */
    public void setCommand(byte[] command) {
        dispatchResponse(command);
    }

    /**
     * 请求设备状态
     */
    public void getDeviceStatus() {
        // Sends no payload; the answer is the 9-byte [2, 2, ...] frame that dispatchStatusFrame
        // decodes from index 2.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(0x0e, 0x02, 0x02));
    }

    public void setElectricFanStatusListener(OnBluetoothDeviceElectricFanStatusListener statusListener) {
        BluetoothDeviceElectricFanManager.statusListener = statusListener;
    }

    /**
     * 设置档位
     *
     * @param wi 档位
     */
    public void setSpeedStage(int wi) {
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(0x0e, 0x03, 0x03, wi));
    }

    /**
     * 设置正反转
     *
     * @param directionwi 正反向 {@link RotationDirection}
     */
    public void setRotationDirection(int directionwi) {
        // Callers pass a RotationDirection value; it is sent unchanged, and the answer comes back
        // through function 4 feedback.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(0x0e, 0x03, 0x04, directionwi));

    }

    /**
     * 风扇
     * 设置定时
     *
     * @param hour       小时数
     * @param minute     分钟数
     * @param statuswind 风速档位
     */
    public void setCountDownTime(int hour, int minute, int statuswind) {
        // Sends hour, minute and speed, in the order that function 5 feedback returns them.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(0x0e, 0x03, 0x05, hour, minute, statuswind));

    }

    /**
     * 风扇多定时 开启
     *
     * @param entities 定时实体列表, 须为 3 个
     */
    public void setCountDownTimeMultipleTurnOn(List<BluetootDeviceElectricFanEntity> entities) {
        // A null list, or one that does not hold exactly three entities, sends nothing and gives
        // no sign of it. Otherwise the payload is 0x01 followed by hour, minute and speed stage
        // for each entity in list order, ten values in all.
        if (null != entities && entities.size() == 3) {
            BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(0x0e, 0x03, 0x07, 0x01,
                    entities.get(0).getHour(), entities.get(0).getMinute(), entities.get(0).getSpeedStage(),
                    entities.get(1).getHour(), entities.get(1).getMinute(), entities.get(1).getSpeedStage(),
                    entities.get(2).getHour(), entities.get(2).getMinute(), entities.get(2).getSpeedStage()));
        }
    }

    /**
     * 风扇多定时 关闭
     */
    public void setCountDownTimeMultipleTurnOff() {
        // Sends only the 0x00 flag, matching the 0x01 that starts the turn-on payload and the 0
        // that dispatchResponse reads as the end of multi-timing.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(0x0e, 0x03, 0x07, 0x00));
    }

}
