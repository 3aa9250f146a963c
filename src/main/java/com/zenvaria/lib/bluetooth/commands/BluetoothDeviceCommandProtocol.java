/*
 * Constant tables for the command frames. They cover the framing bytes, the keys used when handing
 * frames to BluzManager, nested groups of sub-codes for inquiry, control and feedback, and the
 * device-type codes. A code number is only meaningful within its group: the same value recurs
 * across Inquiry, Control and Feedback, and a few constants share a value inside one group.
 * BluetoothDeviceCommandManager uses the framing values to build and check frames, and reflects
 * over DeviceType to check device types, so any field added there becomes a known type.
 */
package com.zenvaria.lib.bluetooth.commands;

import com.actions.ibluz.manager.BluzManager;

/**
 * 针对外部设备的蓝牙通讯协议封装类，该类中声明了蓝牙命令协议的各种类型
 */
public final class BluetoothDeviceCommandProtocol {

    /**
     * First byte of every frame the buildFrame methods produce. isValidCommand rejects standard
     * frames that don't start with it.
     */
    public static final int COMMAND_HEADER = 0x0D;

    /**
     * Last byte of every built frame. isValidCommand requires it at the final index.
     */
    public static final int COMMAND_TAIL = 0x0E;

    /**
     * Smallest accepted standard frame: header, length, three type bytes and tail. buildFrame3
     * produces exactly this with an empty payload.
     */
    public static final int COMMAND_LENGTH_MINIMUM = 6;

    public static final int COMMAND_DEFAULT_ZERO = 0x00;

    public static final int CUSTOM_SEND = 1;
    public static final int CUSTOM_RECEIVE = 2;

    /**
     * sendCommand passes this for both integer arguments of sendCustomCommand.
     */
    public static final byte VALUE_DEFAULT = 0;

    // 对外表示的Command与Value
    public static final int VALUE_KEY_SEND = 0x81;
    /**
     * Same value as VALUE_KEY_SEND. The two keys below differ only in the first argument given to
     * buildKey, 3 versus 5.
     */
    public static final int VALUE_KEY_RECEIVE = 0x81;
    /**
     * Computed by a method call during class initialisation, so although it is static final it is
     * not a compile-time constant and cannot serve as a switch case label.
     */
    public static final int COMMAND_KEY_SEND = BluzManager.buildKey(3, VALUE_KEY_SEND);
    public static final int COMMAND_KEY_RECEIVE = BluzManager.buildKey(5, VALUE_KEY_RECEIVE);

    public static class Type {
        /**
         * 验证命令
         */
        public static final int VERIFICATION = 0x01;

        /**
         * 查询状态
         */
        public static final int INQUIRY = 0x02;

        /**
         * 控制命令
         */
        public static final int CONTROL = 0x03;

        /**
         * 反馈命令
         */
        public static final int FEEDBACK = 0x04;

        /**
         * Shares 0x05 with CUSTOM_OBD, so a received 5 cannot tell these two apart by value alone.
         */
        public static final int CONTROL_DEVICE = 0x05;

        public static final int CUSTOM_OBD = 0x05;

        public static final int FEEDBACK_APP = 0x06;

        /**
         * MODE_EQ and FUNCTION_SUPPORT_OLD share 0x08 here, so code matching 0x08 in this group
         * meets both.
         */
        public static final class Inquiry {
            public static final int SUPPORT_OFF_LINE_ALARM = 0x01;
            /**
             * 查询电压
             */
            public static final int BLUETOOTH_DEVICE_VOLTAGE = 0x07;
            /**
             * 查询EQ模式
             */
            public static final int MODE_EQ = 0x08;
            /**
             * 查询支持的功能(旧版)
             */
            public static final int FUNCTION_SUPPORT_OLD = 0x08;
            /**
             * 查询支持的功能(新版)
             */
            public static final int FUNCTION_SUPPORT_NEW = 0x0B;
            /**
             * 查询是否支持EQ
             */
            public static final int FUNCTION_SUPPORT_EQ = 0x0C;
            /**
             * 查询蓝牙设备IC名称
             */
            public static final int BLUETOOTH_DEVICE_IC_NAME = 0x0D;
            /**
             * 查询最大音量号
             */
            public static final int VOLUME_MAX = 0x0E;
            /**
             * 查询是否开启iBeacon功能
             */
            public static final int IBEACON = 0x10;
            /**
             * 查询SN码
             */
            public static final int SN_NUMBER = 0x13;
            /**
             * 查询电池状态
             */
            public static final int STATE_BATTERY = 0x14;
            /**
             * 查询提示音
             */
            public static final int HINT_SOUND = 0x15;
            /**
             * 查询输出类型
             */
            public static final int TYPE_SOUND_OUTPUT = 0x16;
            /**
             * 查询上电是否自动播放
             */
            public static final int AUTO_PLAY_CONNECTED = 0x17;
            /**
             * 查询按键灯亮灭
             */
            public static final int KEY_LIGHT_BRIGHTNESS = 0x18;
            /**
             * 查询APP连接类型
             */
            public static final int APP_CONNECTED_TYPE = 0x1F;
            /**
             * 查询唤醒触屏状态
             */
            public static final int KEY_WAKE_TOUCH = 0x1B;
        }

        /**
         * Many numbers match Inquiry codes for the same setting, such as MODE_EQ 0x08 and
         * SN_NUMBER 0x13. The number alone therefore does not say whether a frame reads or writes;
         * the surrounding type is needed.
         */
        public static final class Control {
            /**
             * 睡眠命令
             */
            public static final int SLEEP = 0x01;

            /**
             * 关机并进入休眠状态
             */
            public static final int BLUETOOTH_DEVICE_SLEEP = 0x05;

            /**
             * 播放铃声
             */
            public static final int ALARMRING_PREVIEW = 0x06;

            /**
             * 设置EQ模式
             */
            public static final int MODE_EQ = 0x08;

            /**
             * 设置FM发射器频率
             */
            public static final int FREQUENCY = 0x0F;

            /**
             * 设置iBeacon开关
             */
            public static final int IBEACON = 0x10;

            /**
             * 设置SN码
             */
            public static final int SN_NUMBER = 0x13;

            /**
             * 设置提示音
             */
            public static final int HINT_SOUND = 0x15;

            /**
             * 设置输出类型
             */
            public static final int TYPE_SOUND_OUTPUT = 0x16;

            /**
             * 设置上电是否自动播放
             */
            public static final int AUTO_PLAY_CONNECTED = 0x17;

            /**
             * 修改蓝牙设备名称
             */
            public static final int BLUETOOTH_DEVICE_NAME_MODIFICATION = 0x02;

            /**
             * 最大声音音量设置命令
             */
            public static final int VOLUME_MAX = 0x0E;

            /**
             * 灯亮度设置命令
             */
            public static final int KEY_LIGHT_BRIGHTNESS = 0x18;

            /**
             * 唤醒触屏设置命令
             */
            public static final int KEY_WAKE_TOUCH = 0x1B;

            /**
             * 通知设备APP启动语音
             */
            public static final int APP_VOICE_START = 0x1E;

            /**
             * 通知设备APP已通过SPP连接
             */
            public static final int APP_SPP_CONNECTED = 0x1F;

            /**
             * Same value as Feedback.DEFAULT_SETTINGS, next to Feedback's MODE_SLEEP 0x62 and
             * MODE_TWS 0x63.
             */
            public static final int DEFAULT_SETTINGS = 0x61;
        }

        /**
         * Mostly uses the same numbers as Inquiry and Control for the same setting, for example
         * FREQUENCY 0x0F. It also adds codes that appear only here, KEY_FUNCTION 0x11 and
         * KEY_WAKE_TOUCH_RECORD 0x1C.
         */
        public static final class Feedback {
            /**
             * This value and the next equal the Control constants of the same names.
             */
            public static final int BLUETOOTH_DEVICE_NAME_MODIFICATION = 0x02;
            public static final int BLUETOOTH_DEVICE_SLEEP = 0x05;
            /**
             * 反馈电压查询命令
             */
            public static final int BLUETOOTH_DEVICE_VOLTAGE = 0x07;
            /**
             * 反馈EQ查询命令
             */
            public static final int MODE_EQ = 0x08;
            /**
             * 反馈FM发射器频率
             */
            public static final int FREQUENCY = 0x0F;
            /**
             * 反馈当前IBeacon的开关状态
             */
            public static final int IBEACON = 0x10;
            /**
             * 反馈按键功能
             */
            public static final int KEY_FUNCTION = 0x11;
            /**
             * 反馈SN码
             */
            public static final int SN_NUMBER = 0x13;
            /**
             * 反馈电池状态和电量
             */
            public static final int STATE_BATTERY = 0x14;
            /**
             * 反馈提示音状态
             */
            public static final int HINT_SOUND = 0x15;
            /**
             * 反馈声音输出状态
             */
            public static final int TYPE_SOUND_OUTPUT = 0x16;
            /**
             * 反馈是否支持上电自动播放
             */
            public static final int AUTO_PLAY_CONNECTED = 0x17;
            /**
             * 反馈灯亮灭状态
             */
            public static final int KEY_LIGHT_BRIGHTNESS = 0x18;
            /**
             * 反馈唤醒触屏状态
             */
            public static final int KEY_WAKE_TOUCH = 0x1B;
            /**
             * 反馈唤醒触屏记录
             */
            public static final int KEY_WAKE_TOUCH_RECORD = 0x1C;
            /**
             * 反馈最大音量号
             */
            public static final int VOLUME_MAX = 0x0E;
            /**
             * 反馈智能睡眠模式
             */
            public static final int MODE_SLEEP = 0x62;

            /**
             * 反馈声音通道模式（立体声、左声道、右声道）
             */
            public static final int MODE_TWS = 0x63;

            /**
             * 反馈默认配置
             */
            public static final int DEFAULT_SETTINGS = 0x61;

        }
    }

    /**
     * isKnownDeviceTypes reads every declared field here by reflection, so ALL (0xFF) and DEFAULT
     * (0x00) also count as known, and any int field added becomes accepted. CommandDispatcher uses
     * these as case labels in a switch on a byte. Any value used there must therefore stay a
     * compile-time constant within -128 to 127, or that switch will not compile.
     */
    public static final class DeviceType {
        /**
         * 所有设备
         */
        public static final int ALL = 0xFF;
        /**
         * 未知设备
         */
        public static final int DEFAULT = 0x00;
        /**
         * 带音乐灯
         */
        public static final int LAMP_COMMON = 0x01;
        /**
         * 调色与光感灯
         */
        public static final int LAMP_COLOR = 0x02;
        /**
         * FM发射器
         */
        public static final int FM_SENDER = 0x03;
        /**
         * 故事机
         */
        public static final int STORY_MACHINE = 0x04;
        /**
         * 大型音箱
         */
        public static final int SOUND_BOX = 0x05;
        /**
         * 小遥控器
         */
        public static final int REMOTE_CONTROLLER = 0x06;
        /**
         * 点读笔
         */
        public static final int READING_PEN = 0x07;
        /**
         * 闹钟
         */
        public static final int ALARM_CLOCK = 0x08;
        /**
         * 车载OBD
         */
        public static final int CAR_OBD = 0x09;
        /**
         * 拼插小砖块
         */
        public static final int BUILDING_BLOCK = 0x0A;
        /**
         * 存钱罐
         */
        public static final int PIGGY_BANK = 0x0B;
        /**
         * LED屏
         */
        public static final int LED_PANEL = 0x0C;
        /**
         * 翻译器
         */
        public static final int TRANSLATE = 0x0D;
        /**
         * 电风扇
         */
        public static final int ELECTRIC = 0x0E;
        /**
         * 香薰机
         */
        public static final int AROMATHER = 0x0F;

        /**
         * 机器人
         */
        public static final int ROBOT = 0x10;
    }

}
