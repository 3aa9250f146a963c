/*
 * Talks to the building-block device. Getter and setter methods build frames with
 * BluetoothDeviceCommandManager and send them at once. Frames passed to setCommand are decoded by
 * dispatchCommand and routed to six static listeners. Decoding depends on three pieces of state.
 * contentMode comes from the first-path byte of a path reply and decides how later content frames
 * are read. operateMode is set by the two image-code methods and decides how key frames map to
 * BuildingBlockKeyEvent values. groupMode is set by the idioms and English mode methods and is
 * echoed in group result frames. Creating the singleton sends the normal image-code frame, so
 * operateMode starts at 1.
 */
package com.zenvaria.lib.bluetooth.extend.devices;

import com.zenvaria.lib.bluetooth.log.CommandLogger;
import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandManager;
import com.zenvaria.lib.bluetooth.extend.constants.BuildingBlockTables;

/**
 * 积木
 */
public class BluetoothDeviceBuildingBlockManager {
    /**
     * Created when the class is initialized. That runs the constructor, which sends a frame before
     * any caller could register listeners.
     */
    private static BluetoothDeviceBuildingBlockManager instance = new BluetoothDeviceBuildingBlockManager();
    /**
     * 积木键盘事件监听器
     */
    private static OnBluetoothDeviceBuildingBlockKeyChangeListener keyChangeListener;

    /**
     * 积木当前路径信息监听器
     */
    private static OnBluetoothDeviceBuildingBlockCurrentPathListener currentPathListener;

    /**
     * 积木当前路径信息回调内容监听器
     */
    private static OnBluetoothDeviceBuildingBlockCurrentContentListener currentContentListener;

    /**
     * Receives the five status flags and the idioms-ready and English-ready notices.
     */
    private static OnBluetoothDeviceBuildingBlockGlobalListener globalListener;

    /**
     * Receives the ten data bytes of each frame with byte 0 = 0x05, byte 2 = 0x05 and byte 3 =
     * 0x06.
     */
    private static OnBluetoothDeviceBuildingBlockGroupIdiomsListener groupIdiomsListener;

    /**
     * Same as groupIdiomsListener, but for frames with byte 3 = 0x07.
     */
    private static OnBluetoothDeviceBuildingGroupEnglishListener groupEnglishListener;

    // 4：汉字内容，5：数字内容
    private int contentMode = 4;
    // 1：普通模式，2：音乐播放器模式
    private int operateMode = 0;
    /**
     * Stays 0 until setBuildingBlockIdiomsMode sets 6 or setBuildingBlockEnglishMode sets 7. The
     * group result methods send whatever value it holds, so calling them before either mode method
     * sends 0.
     */
    private int groupMode = 0;
    /**
     * One array is reused for every group frame, and each frame overwrites its ten bytes before
     * the listener is called. Both group listeners receive this same array, so a listener that
     * keeps the reference sees it change with the next frame.
     */
    private byte[] groupBuffer = new byte[10];

    /**
     * Sending the normal image-code frame here also sets operateMode to 1.
     */
    private BluetoothDeviceBuildingBlockManager() {
        setBuildingBlockOperateImageCode();
    }

    /**
     * Needs at least 7 bytes. It also updates contentMode from byte 4 even when no listener is
     * set, because later frames rely on it; decodeContent reads this value.
     */
    private void handleCurrentPath(byte[] command) {
        if (command.length > 6) {
            contentMode = command[4];
        }
        // contentMode was just set from the same byte 4, so the first path decides the table.
        // Example: bytes 4, 5, 6 = 4, 2, 3 give firstPath 4, secondPath 2 and phraseTable[2],
        // because the content byte is 1-based and 0 means none. Any first path other than 4 looks
        // in mathPairs instead, and an index past the table gives an empty string.
        if (command.length > 6 && currentPathListener != null) {
            int firstPath = command[4];
            int secondPath = command[5];
            String content = command[6] == 0 ? "" :
                    contentMode == 4 ?
                            tableEntry(BuildingBlockTables.phraseTable, command[6] - 1) :
                            tableEntry(BuildingBlockTables.mathPairs, command[6] - 1);
            currentPathListener.onCurrentPath(firstPath, secondPath, content);
        } else {
            // This runs both for a short frame and when no path listener is set, and the log does
            // not tell the two apart.
            CommandLogger.log("command", "无效的反馈状态命令");
        }
    }

    private void handleCurrentContent(byte[] command) {
        // Needs at least 9 bytes, which gives five decoded entries. Without a listener the frame
        // is only logged.
        if (command.length > 8 &&
                currentContentListener != null) {
            currentContentListener.onCurrentContent(decodeContent(command));
        } else {
            CommandLogger.log("command", "无效的反馈状态命令");
        }
    }

    /**
     * A negative index or one past the end yields an empty string instead of an exception.
     */
    private static String tableEntry(String[] table, int index) {
        return index >= 0 && index < table.length ? table[index] : "";
    }

    /**
     * Turns each byte from index 4 onward into one string, so a 9-byte frame gives 5 entries,
     * using the contentMode stored by the last path reply. In mode 4 a byte is a 0-based index
     * into characterTable, unlike the 1-based content byte of a path reply. In mode 5 the byte is
     * printed as a decimal number. In both modes 0xFF (-1) gives an empty string. For any other
     * contentMode no loop runs and every entry stays null.
     */
    private String[] decodeContent(byte[] command) {
        int length = command.length - 4;
        String[] result = new String[length];
        switch (contentMode) {
            case 4:
                // 汉字
                for (int i = 4; i < command.length; i++) {
                    byte data = command[i];
                    result[i - 4] = data == -1 ? "" : tableEntry(BuildingBlockTables.characterTable, data);
                }
                break;
            case 5:
                // 数学
                for (int i = 4; i < command.length; i++) {
                    byte data = command[i];
                    result[i - 4] = data == -1 ? "" : data + "";
                }
                break;
        }
        return result;
    }

    private void dispatchCommand(byte[] command) {
        // Every frame needs at least 4 bytes. Byte 0 must be 0x05, byte 2 picks the group and byte
        // 3 the command, while byte 1 is not examined. Unmatched values are dropped without a log.
        if (command == null || command.length < 4) {
            CommandLogger.log("command", "无效的反馈状态命令");
            return;
        }
        switch (command[0]) {
            case 0x05: {
                switch (command[2]) {
                    case 0x02: {
                        switch (command[3]) {
                            case 0x02: {
                                handleCurrentPath(command);
                            }
                            break;
                            case 0x03: {
                                handleCurrentContent(command);
                            }
                            break;
                        }
                    }
                    break;
                    case 0x04: {
                        switch (command[3]) {
                            case 0x01: {
                                if (command.length > 4 && keyChangeListener != null) {
                                    // Passes the raw key byte on unmapped, unlike the 0x05 group
                                    // below, which translates it by operateMode.
                                    keyChangeListener.onKeyChanged(command[4]);
                                } else {
                                    CommandLogger.log("command", "无效的反馈状态命令");
                                }
                            }
                            break;
                            case 0x02: {
                                handleCurrentPath(command);
                            }
                            break;
                            case 0x03: {
                                handleCurrentContent(command);
                            }
                            break;
                            case 0x04: {
                                // Each flag is true only when its byte is exactly 1. Bytes 4 to 8
                                // map to the listener's parameters in order.
                                if (command.length > 8 && globalListener != null) {
                                    globalListener.onCurrentStatus(
                                            command[4] == 1,
                                            command[5] == 1,
                                            command[6] == 1,
                                            command[7] == 1,
                                            command[8] == 1);
                                }
                            }
                            break;
                            case 0x06: {
                                // There is no length check beyond the 4 bytes already required.
                                if (globalListener != null) {
                                    globalListener.onModeIdiomsReady();
                                }
                            }
                            break;
                            case 0x07: {
                                if (globalListener != null) {
                                    globalListener.onModeEnglishReady();
                                }
                            }
                            break;
                        }
                    }
                    break;
                    case 0x05: {
                        switch (command[3]) {
                            case 0x04: {
                                // This break leaves only the inner switch, so it skips both the
                                // status callback and the reset below.
                                if (command.length <= 8) {
                                    CommandLogger.log("command", "无效的反馈状态命令");
                                    break;
                                }
                                if (globalListener != null) {
                                    globalListener.onCurrentStatus(
                                            command[4] == 1,
                                            command[5] == 1,
                                            command[6] == 1,
                                            command[7] == 1,
                                            command[8] == 1);
                                }

                                // 所有状态都为1时重新设置普通操作模式
                                if (command[4] == 1 &&
                                        command[5] == 1 &&
                                        command[6] == 1 &&
                                        command[7] == 1 &&
                                        command[8] == 1) {
                                    // This runs even when no global listener is set. It sends a
                                    // new frame and puts operateMode back to 1, which ends any
                                    // media-player key mapping.
                                    setBuildingBlockOperateImageCode();
                                }
                            }
                            break;
                            case 0x05: {
                                // 按键事件，按当前操作模式转换
                                if (command.length > 4 && keyChangeListener != null) {
                                    // Byte 4 equal to 1 marks a press, with the key code in byte
                                    // 5; a missing byte 5 reads as 0, which matches no case.
                                    // Example: operateMode 2 with key 3 gives EventFastForward
                                    // (9), and operateMode 1 with key 2 gives EventRight (4). If
                                    // operateMode is neither 1 nor 2, or the key is outside 1 to
                                    // 5, nothing is reported.
                                    if (command[4] == 1) {
                                        int key = command.length > 5 ? command[5] : 0;
                                        switch (operateMode) {
                                            case 1:
                                                switch (key) {
                                                    case 1:
                                                        keyChangeListener.onKeyChanged(BluetoothDeviceBuildingBlockManager.BuildingBlockKeyEvent.EventLeft);
                                                        break;
                                                    case 2:
                                                        keyChangeListener.onKeyChanged(BluetoothDeviceBuildingBlockManager.BuildingBlockKeyEvent.EventRight);
                                                        break;
                                                    case 3:
                                                        keyChangeListener.onKeyChanged(BluetoothDeviceBuildingBlockManager.BuildingBlockKeyEvent.EventDown);
                                                        break;
                                                    case 4:
                                                        keyChangeListener.onKeyChanged(BluetoothDeviceBuildingBlockManager.BuildingBlockKeyEvent.EventUP);
                                                        break;
                                                    case 5:
                                                        keyChangeListener.onKeyChanged(BluetoothDeviceBuildingBlockManager.BuildingBlockKeyEvent.EventConfirm);
                                                        break;
                                                }
                                                break;
                                            case 2:
                                                switch (key) {
                                                    case 1:
                                                        keyChangeListener.onKeyChanged(BluetoothDeviceBuildingBlockManager.BuildingBlockKeyEvent.EventPlay);
                                                        break;
                                                    case 2:
                                                        keyChangeListener.onKeyChanged(BluetoothDeviceBuildingBlockManager.BuildingBlockKeyEvent.EventBack);
                                                        break;
                                                    case 3:
                                                        keyChangeListener.onKeyChanged(BluetoothDeviceBuildingBlockManager.BuildingBlockKeyEvent.EventFastForward);
                                                        break;
                                                    case 4:
                                                        keyChangeListener.onKeyChanged(BluetoothDeviceBuildingBlockManager.BuildingBlockKeyEvent.EventFastBackward);
                                                        break;
                                                    case 5:
                                                        keyChangeListener.onKeyChanged(BluetoothDeviceBuildingBlockManager.BuildingBlockKeyEvent.EventPause);
                                                        break;
                                                }
                                                break;
                                        }
                                    } else {
                                        // Any byte 4 other than 1 reports 0x08, the same value as
                                        // BuildingBlockKeyEvent.EventBack, whatever operateMode
                                        // is.
                                        keyChangeListener.onKeyChanged(0x08);
                                    }
                                }
                            }
                            break;
                            case 0x06: {
                                // A frame needs 14 bytes so that bytes 4 to 13 fill all ten slots;
                                // any extra bytes are ignored.
                                if (groupIdiomsListener != null && command.length >= 14) {
                                    for (int i = 0; i < 10; i++) {
                                        groupBuffer[i] = command[i + 4];
                                    }
                                    groupIdiomsListener.onGroupIdiomsChanged(groupBuffer);
                                }
                            }
                            break;
                            case 0x07: {
                                if (groupEnglishListener != null && command.length >= 14) {
                                    for (int i = 0; i < 10; i++) {
                                        groupBuffer[i] = command[i + 4];
                                    }
                                    groupEnglishListener.onGroupEnglishChanged(groupBuffer);
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
            }
            break;
        }
    }

    /**
     * Returns the shared instance, creating one only if the field is null.
     */
    public static BluetoothDeviceBuildingBlockManager getInstance() {
        if (instance == null) instance = new BluetoothDeviceBuildingBlockManager();
        return instance;
    }

    /**
     * 获取积木当前回复内容
     */
    public void getBluetoothDeviceBuildingBlockCurrentContent() {
        // Asks for the current content. The reply arrives later through setCommand and is decoded
        // by handleCurrentContent with whatever contentMode is in force then.
        byte[] command = BluetoothDeviceCommandManager.buildFrameInts(
                10,
                0x05, 0x01, 0x02,
                0x03);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * 获取积木当前路径信息
     */
    public void getBluetoothDeviceBuildingBlockCurrentPath() {
        // Asks for the current path. The reply updates contentMode before it reaches the path
        // listener.
        byte[] command = BluetoothDeviceCommandManager.buildFrameInts(
                10,
                0x05, 0x01, 0x02,
                0x02);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * 设置积木当前路径信息
     *
     * @param firstPath  一级路径
     * @param secondPath 二级路径
     * @param position   处于多少个积木后
     */
    public void setBluetoothDeviceBuildingBlockCurrentPath(int firstPath, int secondPath, int position) {
        // Uses the same prefix as the path request but with 0x03 in place of 0x02. The three
        // arguments are sent unchecked.
        byte[] command = BluetoothDeviceCommandManager.buildFrameInts(
                10,
                0x05, 0x01, 0x03,
                0x02, firstPath, secondPath, position);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * 用于注册积木键盘事件监听器
     */
    public void setBluetoothDeviceBuildingBlockKeyChangeListener(OnBluetoothDeviceBuildingBlockKeyChangeListener listener) {
        // The field is static, so the next call replaces this listener, and null stops key
        // callbacks.
        keyChangeListener = listener;
    }

    /**
     * 通知积木发设置积木为英语模式
     */
    public void setBuildingBlockEnglishMode(byte[] data) {
        // data must be non-null and exactly 10 bytes. Otherwise only a log line is written and
        // groupMode keeps its old value.
        if (data.length == 10) {
            groupMode = 7;
            byte[] command = BluetoothDeviceCommandManager.buildFrame5(
                    10,
                    0x05, 0x01, 0x03,
                    0x07,
                    data);
            BluetoothDeviceCommandManager.sendCommand(command);
        } else {
            CommandLogger.log("command", "无效的英语命令！");
        }
    }

    /**
     * 设置分组结果为失败
     */
    public void setBuildingBlockGroupError() {
        // Sends the current groupMode followed by five zero bytes.
        byte[] command = BluetoothDeviceCommandManager.buildFrameInts(
                10,
                0x05, 0x01, 0x06,
                groupMode,
                0x00, 0x00, 0x00, 0x00, 0x00);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * 设置分组结果为正确
     */
    public void setBuildingBlockGroupRight(byte[] contents) {
        // contents is appended after groupMode without a length check, unlike the mode methods,
        // which require exactly 10 bytes.
        byte[] command = BluetoothDeviceCommandManager.buildFrame5(
                10,
                0x05, 0x01, 0x06,
                groupMode,
                contents);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * 通知积木发设置积木为成语模式
     */
    public void setBuildingBlockIdiomsMode(byte[] data) {
        if (data.length == 10) {
            groupMode = 6;
            byte[] command = BluetoothDeviceCommandManager.buildFrame5(
                    10,
                    0x05, 0x01, 0x03,
                    0x06,
                    data);
            BluetoothDeviceCommandManager.sendCommand(command);
        } else {
            CommandLogger.log("command", "无效的成语命令！");
        }

    }

    /**
     * 设置积木为普通操作模式，输出图像编号
     */
    public void setBuildingBlockOperateImageCode() {
        // operateMode changes before the frame is sent, so key frames decoded from now on use the
        // normal mapping whether or not the device accepts the frame.
        operateMode = 1;
        byte[] command = BluetoothDeviceCommandManager.buildFrame5(
                10,
                0x05, 0x01, 0x03,
                0x04,
                BuildingBlockTables.imageCodeNormal);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * 设置积木为音乐播放器操作模式，输出图像编号
     */
    public void setBuildingBlockOperateImageCodeMediaPlayer() {
        // Switches key decoding to the media-player mapping. An all-ones 0x05-group status frame
        // switches it back to normal.
        operateMode = 2;
        byte[] command = BluetoothDeviceCommandManager.buildFrame5(
                10,
                0x05, 0x01, 0x03,
                0x04,
                BuildingBlockTables.imageCodeMediaPlayer);
        BluetoothDeviceCommandManager.sendCommand(command);
    }

    /**
     * 设置积木状态
     *
     * @param command 由各设备指令集先期解析而来的公共/私有指令集
     */
    public void setCommand(byte[] command) {
        // Decoding and every listener call run synchronously on the calling thread.
        dispatchCommand(command);
    }

    /**
     * 接收积木回复内容监听器
     */
    public interface OnBluetoothDeviceBuildingBlockCurrentContentListener {
        /**
         * 接收词汇回复
         *
         * @param contents 已解码成功的词汇（{@link String}）
         */
        void onCurrentContent(String[] contents);
    }

    /**
     * 接收积木当前路径信息监听
     */
    public interface OnBluetoothDeviceBuildingBlockCurrentPathListener {
        /**
         * 接收到积木当前路径信息
         *
         * @param firstPath      一级路径编号
         * @param secondPath     二级路径编号
         * @param secondContent  积木二级内容
         */
        void onCurrentPath(int firstPath, int secondPath, String secondContent);
    }

    /**
     * 积木键盘事件监听
     */
    public interface OnBluetoothDeviceBuildingBlockKeyChangeListener {
        /**
         * 积木键盘事件变化
         *
         * @param key 键盘事件
         * @see BuildingBlockKeyEvent
         */
        void onKeyChanged(int key);
    }

    /**
     * Receives status flags from both the 0x04 and the 0x05 groups. Only the 0x05 status frame
     * also resets operateMode.
     */
    public interface OnBluetoothDeviceBuildingBlockGlobalListener {
        void onCurrentStatus(boolean card, boolean voice, boolean volume, boolean image, boolean key);

        /**
         * Called for group 0x04, command 0x06 frames, with no length check past 4 bytes.
         */
        void onModeIdiomsReady();

        /**
         * Called for group 0x04, command 0x07 frames.
         */
        void onModeEnglishReady();
    }

    public interface OnBluetoothDeviceBuildingBlockGroupIdiomsListener {
        /**
         * groupData is the manager's shared ten-byte buffer, which the next group frame
         * overwrites.
         */
        void onGroupIdiomsChanged(byte[] groupData);
    }

    public interface OnBluetoothDeviceBuildingGroupEnglishListener {
        void onGroupEnglishChanged(byte[] groupData);
    }

    /**
     * Each listener setter writes a static field, so it replaces the earlier listener, and null
     * turns that callback off.
     */
    public void setOnBluetoothDeviceBuildingBlockCurrentPathListener(OnBluetoothDeviceBuildingBlockCurrentPathListener listener) {
        currentPathListener = listener;
    }

    public void setOnBluetoothDeviceBuildingBlockCurrentContentListener(OnBluetoothDeviceBuildingBlockCurrentContentListener listener) {
        currentContentListener = listener;
    }

    public void setOnBluetoothDeviceBuildingBlockGlobalListener(OnBluetoothDeviceBuildingBlockGlobalListener listener) {
        globalListener = listener;
    }

    public void setOnBluetoothDeviceBuildingBlockGroupIdiomsListener(OnBluetoothDeviceBuildingBlockGroupIdiomsListener listener) {
        groupIdiomsListener = listener;
    }

    public void setOnBluetoothDeviceBuildingGroupEnglishListener(OnBluetoothDeviceBuildingGroupEnglishListener listener) {
        groupEnglishListener = listener;
    }

    /**
     * 积木一级路径
     */
    public static final class BuildingBlockFirstPath {
        /**
         * 歌曲
         */
        public static final int SONG = 0x01;
        /**
         * 故事
         */
        public static final int STORY = 0x02;
        /**
         * 自然
         */
        public static final int NATURE = 0x03;
        /**
         * 学习
         */
        public static final int STUDY = 0x04;
        /**
         * contentMode is copied from the first-path byte. A path reply with STUDY (4) makes later
         * content decode as characters, and one with TXAM (5) decodes it as numbers. SONG, STORY
         * or NATURE leave every decoded content entry null.
         */
        public static final int TXAM = 0x05;
    }

    /**
     * 积木二级路径
     */
    public static final class BuildingBlockSecondPath {
        /**
         * 数学积木二级路径
         */
        public static final int MATH = 0x01;
        /**
         * 英语积木二级路径
         */
        public static final int ENGLISH = 0x02;
        /**
         * 成语积木二级路径
         */
        public static final int IDIOM = 0x03;
        /**
         * 音乐积木二级路径
         */
        public static final int MUSIC = 0x04;
        /**
         * 娱乐积木二级路径
         */
        public static final int AMUSE = 0x05;
    }

    /**
     * Values 1 to 6 match the 1-based content byte of a path reply, which handleCurrentPath maps
     * to phraseTable[value - 1]. phraseTable has exactly six entries.
     */
    public static final class BuildingBlockContent {
        public static final int Idiom_first = 1;
        public static final int Idiom_second = 2;
        public static final int Idiom_third = 3;
        public static final int Idiom_fourth = 4;
        public static final int Idiom_fifth = 5;
        public static final int Idiom_sixth = 6;
    }

    /**
     * These are the values a listener receives for mapped 0x05-group key presses. Raw 0x04-group
     * key frames pass the device byte through, so those values need not match these.
     */
    public static final class BuildingBlockKeyEvent {
        public static final int EventLeft = 1;
        public static final int EventPlay = 2;
        public static final int EventPause = 3;
        public static final int EventRight = 4;
        public static final int EventUP = 5;
        public static final int EventDown = 6;
        public static final int EventConfirm = 7;
        /**
         * This is also the value reported when a 0x05-group key frame has a byte 4 other than 1.
         */
        public static final int EventBack = 8;
        public static final int EventFastForward = 9;
        public static final int EventFastBackward = 10;
    }
}
