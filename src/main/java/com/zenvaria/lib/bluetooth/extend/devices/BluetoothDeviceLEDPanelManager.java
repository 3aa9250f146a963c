/*
 * Drives an LED dot-matrix panel through the shared Bluetooth command channel, using frames whose
 * first value is 12. Queries use 2 as the second value and settings use 3, followed by an item
 * number. Device frames enter through setCommand and handleFeedback, which report screen switch
 * state, animation settings and scroll settings to two static listeners. Scroll payloads are
 * assembled in buildCommand inside a reused buffer field, while full frames and animations pass
 * the caller's bytes directly.
 */
package com.zenvaria.lib.bluetooth.extend.devices;

import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandManager;

/**
 * 点阵屏管理
 * @see PixelPointType
 */
public class BluetoothDeviceLEDPanelManager {

    /**
     * Overwritten by every buildCommand call; the array returned there is this field itself.
     */
    private byte[] commandData;

    /**
     * Created eagerly; the private constructor makes getInstance the only way to obtain it.
     */
    private static BluetoothDeviceLEDPanelManager instance = new BluetoothDeviceLEDPanelManager();
    private BluetoothDeviceLEDPanelManager() {}

    /**
     * 事件处理（蓝牙设备主动反馈的事件值，如按钮点击后的状态值反馈）
     * @param value 反馈值
     */
    public void setCommand(byte[] value) {
        // Entry point for frames received from the panel device.
        handleFeedback(value);
    }

    /**
     * 处理蓝牙设备主动反馈的状态（如设备主动改变状态后的状态反馈）
     * @param feedback 反馈值
     */
    private void handleFeedback(byte[] feedback) {
        // Unknown group or item bytes fall through silently. No length is checked, so the frame
        // must reach every index read: 4 bytes for 0x04/0x01, 6 for 0x04/0x04 and 0x04/0x05, and 3
        // for 0x02/0x01.
        switch (feedback[0]) {
            case 0x04:
                switch (feedback[1]) {
                    case 0x01:
                        if (lightStatusListener == null) {
                            return;
                        }
                        // The pushed frame keeps the state in byte 3, while the reply branch below
                        // reads byte 2; in both, only 0x01 means on.
                        lightStatusListener.onLEDPanelScreenLightStatusChanged(feedback[3] == 0x01);
                        break;
                    case 0x04:
                        if (screenListener == null) {
                            return;
                        }
                        // Bytes 2 to 4 are widened as signed bytes, so raw values above 0x7F
                        // arrive negative; byte 5 equal to 0x01 means the display is reversed.
                        screenListener.onLEDPanelScreenAnimChanged(feedback[2],
                                feedback[3],
                                feedback[4],
                                feedback[5] == (byte) 0x01);
                        break;
                    case 0x05:
                        if (screenListener == null) {
                            return;
                        }
                        // Same byte layout as the animation frame, but item 5 is routed to the
                        // scroll callback.
                        screenListener.onLEDPanelScreenScrollChanged(feedback[2],
                                feedback[3],
                                feedback[4],
                                feedback[5] == (byte) 0x01);
                        break;
                }
                break;
            case 0x02:
                switch (feedback[1]) {
                    case 0x01:
                        if (lightStatusListener == null) {
                            return;
                        }
                        // Reply to getScreenLightStatus, with the on/off state in byte 2.
                        lightStatusListener.onLEDPanelScreenLightStatusChanged(feedback[2] == 0x01);
                        break;
                }
                break;
            default: break;
        }
    }

    /**
     * Static slots replaced by the setters; a null slot makes the matching feedback return without
     * a callback.
     */
    private static OnBluetoothDeviceLEDPanelScreenLightStatusListener lightStatusListener;
    private static OnBluetoothDeviceLEDPanelScreenListener screenListener;

    /**
     * 点阵屏协议的类型
     */
    public static class PixelPointType {
        /**
         * 英文
         */
        public static final int LETTERS = 1;
        /**
         * 中文
         */
        public static final int CHINESE = 2;
    }

    public static BluetoothDeviceLEDPanelManager getInstance() {
        if (instance == null) {
            instance = new BluetoothDeviceLEDPanelManager();
        }
        return instance;
    }

    /**
     * 获取点阵屏的开关状态
     */
    public void getScreenLightStatus() {
        // Item 1 is the screen switch; a query sends no payload.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(12, 2,
                1));
    }

    /**
     * 打开点阵屏的开关
     */
    public void turnOnScreenLight() {
        // The 0x01 on / 0x02 off coding matches what the feedback branches test for.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(12, 3,
                1, 0x01));
    }

    /**
     * 关闭点阵屏的开关
     */
    public void turnOffScreenLight() {
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(12, 3,
                1, 0x02));
    }

    /**
     * 改变点阵屏的特定点
     * @param x 点阵屏的x坐标
     * @param y 点阵屏的y坐标
     */
    public void setScreenPointSingle(int x, int y) {
        // Item 2 takes the two coordinates as separate payload values.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(12,
                3,
                2,
                x,
                y
                ));
    }

    /**
     * 设置点阵屏的点阵内容
     * @param data 内容
     */
    public void setScreenPointALL(byte[] data) {
        // Anything other than exactly 50 bytes returns without sending; the same size is required
        // by setScreenAnim.
        if (data.length != 50) {
            return;
        }
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrame3(12, 3,
                3,
                data
                ));
    }

    /**
     * 设置滚动点阵内容
     * @param pixelPointType 点阵屏协议 见{@link PixelPointType}
     * @param model 滚动模式
     * @param beginParagraph 起始段
     * @param endParagraph 结束段
     * @param data 内容
     */
    public void setScreenRoll(int pixelPointType, int model, int beginParagraph, int endParagraph, byte[] data) {
        // Needs at least 16 data bytes and a mode below 200. Both panel types send an identical
        // frame, so the type only gates sending, and any other type value sends nothing.
        if (data.length < 16) {
            return;
        }
        if (model >= 200) {
            return;
        }
        switch (pixelPointType) {
            case PixelPointType.LETTERS:
                BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrame3(12, 3,
                        5, buildCommand(model, beginParagraph, endParagraph, data)));
                break;
            case PixelPointType.CHINESE:
                BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrame3(12, 3,
                        5, buildCommand(model, beginParagraph, endParagraph, data)));
                break;
        }
    }

    /**
     * 设置点阵画面
     * @param animModel 动画模式
     * @param beginParagraph 起始段
     * @param endParagraph 结束段
     * @param data 画面内容
     */
    public void setScreenAnim(int animModel, int beginParagraph, int endParagraph, byte[] data) {
        if (data.length != 50) {
            return;
        }
        if (animModel >= 200) {
            return;
        }
        // Mode, begin and end are passed to buildFrame6 as separate values instead of being packed
        // with buildCommand.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrame6(12, 3,
                4,
                animModel,
                beginParagraph,
                endParagraph,
                data
                ));
    }

    /**
     * 设置点阵屏滚动请求的事件监听器
     * @param listener 事件监听器
     */
    public void setOnBluetoothDeviceLEDPanelScreenListener(OnBluetoothDeviceLEDPanelScreenListener listener) {
        screenListener = listener;
    }

    /**
     * 设置点阵屏状态改变的事件监听器
     * @param listener 事件监听器
     */
    public void setOnBluetoothDeviceLEDPanelScreenLightStatusListener(OnBluetoothDeviceLEDPanelScreenLightStatusListener listener) {
        lightStatusListener = listener;
    }

    public interface OnBluetoothDeviceLEDPanelScreenLightStatusListener {
        /**
         * 点阵屏状态改变的事件回调
         * @param isOn 点阵屏是否开启
         */
        void onLEDPanelScreenLightStatusChanged(boolean isOn);
    }

    public interface OnBluetoothDeviceLEDPanelScreenListener {
        /**
         * 点阵屏滚动设置的事件回调
         * @param lightMode 滚动模式
         * @param bytesPerSection 点阵滚动的每段点数
         * @param verticalScrollWidth 垂直滚动宽度
         * @param isDisplayReverse 是否显示反向
         */
        void onLEDPanelScreenScrollChanged(int lightMode,
                                           int bytesPerSection,
                                           int verticalScrollWidth,
                                           boolean isDisplayReverse);

        /**
         * 点阵画面设置的事件回调
         * @param lightMode 画面模式
         * @param bytesPerSection 点阵滚动的每段点数
         * @param verticalScrollWidth 垂直滚动宽度
         * @param isDisplayReverse 是否显示反向
         */
        void onLEDPanelScreenAnimChanged(int lightMode,
                                         int bytesPerSection,
                                         int verticalScrollWidth,
                                         boolean isDisplayReverse);
    }

    /**
     * Prefixes the three header values to the data. For example, mode 3, begin 0, end 2 and 16
     * data bytes give the 19-byte array [3, 0, 2, data...]. Each cast keeps only the low 8 bits,
     * so 300 becomes 44.
     */
    private byte[] buildCommand(int model, int begin, int end, byte[] data) {
        commandData = new byte[data.length + 3];
        commandData[0] = (byte) model;
        commandData[1] = (byte) begin;
        commandData[2] = (byte) end;
        System.arraycopy(data, 0, commandData, 3, data.length);
        return commandData;
    }
}
