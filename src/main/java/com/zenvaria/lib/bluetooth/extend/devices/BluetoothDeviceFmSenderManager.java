/*
 * Controls an FM transmitter accessory over a shared Bluetooth command channel. Outgoing requests
 * are frames built by BluetoothDeviceCommandManager with first value 3; setters use 3 as the
 * second value and queries use 2. Incoming frames enter through setCommand, go to handleFeedback,
 * and are dispatched by group byte and item byte. Each event is handed to the listener registered
 * for it. All listeners live in fields of the single shared instance, so a later setter call
 * replaces the earlier listener.
 */
package com.zenvaria.lib.bluetooth.extend.devices;

import com.zenvaria.lib.bluetooth.log.CommandLogger;
import com.zenvaria.lib.bluetooth.commands.BluetoothByteUtils;
import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandManager;

/**
 * FM发射配件命令管理器
 */
public class BluetoothDeviceFmSenderManager {
     /**
      * Created eagerly at class load; the private constructor leaves getInstance as the only way
      * to obtain it.
      */
     private static BluetoothDeviceFmSenderManager instance = new BluetoothDeviceFmSenderManager();
    private BluetoothDeviceFmSenderManager() {
    }

    /**
     * 处理蓝牙设备主动反馈的指令（如设备主动改变状态后的状态反馈）
     * @param feedback 反馈值
     */
    private void handleFeedback(byte[] feedback) {
        // Byte 0 picks the group (0x04, 0x02 or 0x05) and byte 1 picks the item; any other byte 0
        // returns without logging. An empty array throws ArrayIndexOutOfBoundsException here, and
        // every group except 0x05 also reads byte 1.
        switch (feedback[0]) {
            case 0x04:
                switch (feedback[1]) {
                    case 0x01:
                        // Layout is group, item, status, then four frequency bytes. For example,
                        // [0x04, 0x01, 0x01, f0, f1, f2, f3] reports on with the decoded
                        // frequency. A different length, or a status byte other than 1 or 2,
                        // reaches the break and then the invalid-feedback log at the end.
                        if (feedback.length == 7) {
                            if (statusChangedListener == null) {
                                return;
                            }
                            // Bytes 3 to 6 are decoded only after a listener is known to exist, so
                            // an unwatched frame costs no conversion.
                            int freq = BluetoothByteUtils.bytesToInt(new byte[] {
                                    feedback[3],
                                    feedback[4],
                                    feedback[5],
                                    feedback[6],
                            });
                            if (feedback[2] == (byte) 0x01) {
                                statusChangedListener.onBluetoothDeviceFmSenderStatusChanged(true, freq);
                                return;
                            }
                            if (feedback[2] == (byte) 0x02) {
                                statusChangedListener.onBluetoothDeviceFmSenderStatusChanged(false, freq);
                                return;
                            }
                        }
                        // The break leaves the inner switch and then the outer one, which leads to
                        // the log line at the end of the method.
                        break;
                    case 0x02:
                        // Album frames are three bytes long: status 1 maps to AlbumStatus.PREVIOUS
                        // and 2 to NEXT. Other values fall through to the invalid-feedback log.
                        if (feedback.length == 3) {
                            if (albumStatusListener == null) {
                                return;
                            }
                            if (feedback[2] == (byte) 0x01) {
                                albumStatusListener.onBluetoothDeviceFmSenderAlbumStatusChanged(AlbumStatus.PREVIOUS);
                                return;
                            }
                            if (feedback[2] == (byte) 0x02) {
                                albumStatusListener.onBluetoothDeviceFmSenderAlbumStatusChanged(AlbumStatus.NEXT);
                                return;
                            }
                        }
                        break;
                    case 0x03:
                        // Only status 1 counts as a wake-up; a three-byte frame with any other
                        // status is logged as invalid feedback.
                        if (feedback.length == 3) {
                            if (wakeUpListener == null) {
                                return;
                            }
                            if (feedback[2] == (byte) 0x01) {
                                wakeUpListener.onBluetoothDeviceFmSenderWakeUp();
                                return;
                            }
                        }
                        break;
                    case 0x04:
                        // Unlike items 1 to 3, a wrong length or a missing listener returns
                        // silently instead of reaching the end log. A status byte other than 1 or
                        // 2 logs an invalid-command message instead.
                        if (feedback.length != 3 || voicePromptStatusListener == null) {
                            return;
                        }
                        if (feedback[2] == (byte) 0x01) {
                            voicePromptStatusListener.OnBluetoothDeviceFmSenderVoicePromptStatusChanged(true);
                        } else if (feedback[2] == (byte) 0x02) {
                            voicePromptStatusListener.OnBluetoothDeviceFmSenderVoicePromptStatusChanged(false);
                        } else {
                            CommandLogger.log("命令无效!");
                        }
                        return;
                    case 0x05:
                        // Same 1 = on, 2 = off coding and the same silent return as the
                        // voice-prompt item above.
                        if (feedback.length != 3 || playKeySendingStatusListener == null) {
                            return;
                        }
                        if (feedback[2] == (byte) 0x01) {
                            playKeySendingStatusListener.OnBluetoothDeviceFmSenderPlayKeySendingStatus(true);
                        } else if (feedback[2] == (byte) 0x02) {
                            playKeySendingStatusListener.OnBluetoothDeviceFmSenderPlayKeySendingStatus(false);
                        } else {
                            CommandLogger.log("命令无效!");
                        }
                        return;
                    case 0x08:
                        // The signal frame is handed over whole; only byte 2 is read, and the
                        // length is not checked first.
                        handleSignalChanged(feedback);
                        return;
                    case 0x09:
                        handleTurnOffOneMinute(feedback);
                        return;
                    // Unknown items in this group return without logging.
                    default:
                        return;
                }
                // Reached only from items 1, 2 and 3 when their length or status check fails.
                break;
            // The 0x02 group repeats items 4, 5, 8 and 9 of the 0x04 group. It adds band range
            // (2), power status (3) and empty-frequency support (6), while items 1 to 3 of the
            // 0x04 group do not appear here.
            case 0x02:
                switch (feedback[1]) {
                    case 0x02:
                        // A ten-byte frame carries the minimum in bytes 2 to 5 and the maximum in
                        // bytes 6 to 9. A missing listener returns without logging, but a wrong
                        // length breaks to the invalid-feedback log.
                        if (feedback.length == 10) {
                            if (bandRangeListener != null) {
                                int minValue = BluetoothByteUtils.bytesToInt(new byte[] {
                                        feedback[2],
                                        feedback[3],
                                        feedback[4],
                                        feedback[5],
                                });
                                int maxValue = BluetoothByteUtils.bytesToInt(new byte[] {
                                        feedback[6],
                                        feedback[7],
                                        feedback[8],
                                        feedback[9],
                                });
                                bandRangeListener.onBluetoothDeviceFmSenderBandRange(minValue, maxValue);
                            }
                            return;
                        }
                        break;
                    case 0x03:
                        // Same layout as the pushed 0x04/0x01 status; this is the reply to
                        // getStatus, which queries item 3.
                        if (feedback.length == 7) {
                            if (statusChangedListener == null) {
                                return;
                            }
                            int freq = BluetoothByteUtils.bytesToInt(new byte[] {
                                    feedback[3],
                                    feedback[4],
                                    feedback[5],
                                    feedback[6],
                            });
                            if (feedback[2] == (byte) 0x01) {
                                statusChangedListener.onBluetoothDeviceFmSenderStatusChanged(true, freq);
                                return;
                            }
                            if (feedback[2] == (byte) 0x02) {
                                statusChangedListener.onBluetoothDeviceFmSenderStatusChanged(false, freq);
                                return;
                            }
                        }
                        break;
                    case 0x04:
                        // Here a wrong length or a missing listener simply returns, while an
                        // unknown status byte still logs an invalid-command message.
                        if (feedback.length == 3 && voicePromptStatusListener != null) {
                            if (feedback[2] == (byte) 0x01) {
                                voicePromptStatusListener.OnBluetoothDeviceFmSenderVoicePromptStatusChanged(true);
                            } else if (feedback[2] == (byte) 0x02) {
                                voicePromptStatusListener.OnBluetoothDeviceFmSenderVoicePromptStatusChanged(false);
                            } else {
                                CommandLogger.log("命令无效!");
                            }
                        }
                        return;
                    case 0x05:
                        if (feedback.length == 3 && playKeySendingStatusListener != null) {
                            if (feedback[2] == (byte) 0x01) {
                                playKeySendingStatusListener.OnBluetoothDeviceFmSenderPlayKeySendingStatus(true);
                            } else if (feedback[2] == (byte) 0x02) {
                                playKeySendingStatusListener.OnBluetoothDeviceFmSenderPlayKeySendingStatus(false);
                            } else {
                                CommandLogger.log("命令无效!");
                            }
                        }
                        return;
                    case 0x06:
                        // Byte 2 equal to 0x01 means supported and any other value means not. The
                        // listener used is the one passed to getIsSupportSearchEmptyFrequency.
                        if (feedback.length == 3) {
                            emptyFrequencyListener.onIsSupportSearchEmptyFrequency(feedback[2] == (byte) 0x01);
                        }
                        return;
                    case 0x08:
                        handleSignalChanged(feedback);
                        return;
                    case 0x09:
                        handleTurnOffOneMinute(feedback);
                        return;
                    default:
                        return;
                }
                break;
            // Only byte 0 is checked for custom frames; everything after the two header bytes
            // becomes the payload.
            case 0x05:
                handleCustom(feedback);
                return;
            default:
                return;
        }
        // Reached only through the breaks of items 0x04/0x01 to 0x04/0x03, 0x02/0x02 and
        // 0x02/0x03.
        CommandLogger.log("command", "无效的反馈状态命令");
    }

    public interface OnBluetoothDeviceFmSenderEmptyFrequencyListener {
        void onIsSupportSearchEmptyFrequency(boolean isSupport);
    }

    /**
     * Unlike the other listeners, this one has no setter; it is stored by
     * getIsSupportSearchEmptyFrequency just before the query is sent.
     */
    private OnBluetoothDeviceFmSenderEmptyFrequencyListener emptyFrequencyListener;

    /**
     * Byte 2 is widened as a signed byte, so the listener receives values from -128 to 127; a raw
     * 0xC8 arrives as -56.
     */
    private void handleSignalChanged(byte[] feedback) {
        if (signalChangedListener == null) {
            return;
        }
        signalChangedListener.onSignalChanged(feedback[2]);
    }

    /**
     * Only 0x01 yields true; 0x00 or any other value yields false, matching the 1/0 coding sent by
     * setFmSenderTurnOffOneMinute.
     */
    private void handleTurnOffOneMinute(byte[] feedback) {
        if (turnOffOneMinuteListener == null) {
            return;
        }
        turnOffOneMinuteListener.onTurnOffOneMinute(feedback[2] == 0x01);
    }

    /**
     * The field is set at class load and no shown code clears it, so every call returns the same
     * object.
     */
    public static BluetoothDeviceFmSenderManager getInstance() {
        if (instance == null) {
            instance = new BluetoothDeviceFmSenderManager();
        }
        return instance;
    }

    /**
     * One static slot per event type. A setter overwrites the slot, and the dispatch paths that
     * read these slots check for null first.
     */
    private static OnBluetoothDeviceFmSenderStatusChangedListener statusChangedListener;
    private static OnBluetoothDeviceFmSenderBandRangeListener bandRangeListener;
    private static OnBluetoothDeviceFmSenderPlayKeySendingStatusChangedListener playKeySendingStatusListener;
    private static OnBluetoothDeviceFmSenderVoicePromptStatusChangedListener voicePromptStatusListener;
    private static OnBluetoothDeviceFmSenderWakeUpListener wakeUpListener;
    private static OnBluetoothDeviceFmSenderAlbumStatusChangedListener albumStatusListener;
    private static OnBluetoothDeviceFMSenderCustomCommandListener customCommandListener;
    private static OnBluetoothDeviceFMSenderSignalChangedListerner signalChangedListener;
    /**
     * An instance field rather than static; with the single shared instance the effect is the
     * same.
     */
    private OnBluetoothDeviceFmSenderTurnOffOneMinuteListener turnOffOneMinuteListener;

    /**
     * 设置发射电源状态改变监听器
     * @param listener 事件监听器
     */
    public void setOnBluetoothDeviceFmSenderStatusChangedListener(OnBluetoothDeviceFmSenderStatusChangedListener listener) {
        statusChangedListener = listener;
    }

    public void setOnBluetoothDeviceFmSenderTurnOffOneMinuteListener(OnBluetoothDeviceFmSenderTurnOffOneMinuteListener listener) {
        turnOffOneMinuteListener = listener;
    }

    /**
     * 设置发射的频率范围监听器
     * @param listener 事件监听器
     */
    public void setOnBluetoothDeviceFmSenderBandRangeListener(OnBluetoothDeviceFmSenderBandRangeListener listener) {
        bandRangeListener = listener;
    }

    /**
     * 设置播放控制发送的状态改变监听器
     * @param listener 事件监听器
     */
    public void setOnBluetoothDeviceFmSenderPlayKeySendingStatusChangedListener(OnBluetoothDeviceFmSenderPlayKeySendingStatusChangedListener listener) {
        playKeySendingStatusListener = listener;
    }

    /**
     * 设置语音提示的状态改变监听器
     * @param listener 事件监听器
     */
    public void setOnBluetoothDeviceFmSenderVoicePromptStatusListener(OnBluetoothDeviceFmSenderVoicePromptStatusChangedListener listener) {
        voicePromptStatusListener = listener;
    }

    /**
     * 设置唤醒监听器
     * @param listener 事件监听器
     */
    public void setOnBluetoothDeviceFmSenderWakeUpListener (OnBluetoothDeviceFmSenderWakeUpListener listener) {
        wakeUpListener = listener;
    }

    /**
     * 设置专辑切换的事件监听器
     * @param listener 事件监听器
     */
    public void setOnBluetoothDeviceFmSenderAlbumStatusChangedListener(OnBluetoothDeviceFmSenderAlbumStatusChangedListener listener) {
        albumStatusListener = listener;
    }

    /**
     * 设置自定义命令的事件监听器
     * @param listener 事件监听器
     */
    public void setOnBluetoothDeviceFMSenderCustomCommandListener(OnBluetoothDeviceFMSenderCustomCommandListener listener) {
        customCommandListener = listener;
    }

    /**
     * 设置信号变化的监听器
     * @param listener 事件监听器
     */
    public void setOnBluetoothDeviceFMSenderSignalChangedListerner(OnBluetoothDeviceFMSenderSignalChangedListerner listener) {
        signalChangedListener = listener;
    }

    /**
     * Raw bytes go out with second value 5, the same number as the 0x05 group in which custom
     * replies arrive.
     */
    public void setCustomCommand(byte... data) {
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrame3(3, 5,
                1, data));
    }

    /**
     * 事件处理（蓝牙设备主动反馈的事件值，如按钮点击后的状态值反馈）
     * @param value 反馈值
     */
    public void setCommand(byte[] value) {
        // Entry point for every frame received from the device; all listener callbacks start from
        // here.
        handleFeedback(value);
    }

    /**
     * Removes the two header bytes: [0x05, 0x01, 0xAA, 0xBB] yields [0xAA, 0xBB]. A two-byte frame
     * yields an empty array, and a one-byte frame throws NegativeArraySizeException.
     */
    private void handleCustom(byte[] value) {
        if (customCommandListener == null) {
            return;
        }
        byte[] data = new byte[value.length - 2];
        System.arraycopy(value, 2, data, 0, value.length - 2);
        customCommandListener.onBluetoothDeviceFMSenderCustomCommandChanged(data);
    }

    /**
     * 打开电源
     */
    public void turnOn() {
        // Item 1 with value 1 switches transmission on, and turnOff sends 2; this matches the
        // status byte in the power feedback frames.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(3, 3,
                1, new int[] { 1 }));
    }

    /**
     * Unlike the 1/2 on/off coding used elsewhere, item 9 takes 1 for yes and 0 for no.
     */
    public void setFmSenderTurnOffOneMinute(boolean yes) {
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(3, 3,
                9, yes ? 1 : 0));
    }

    /**
     * 发射信号强度的值
     */
    public void setFMSenderSignalValue (int value) {
        // Item 8 carries the value unchanged; the matching query below is answered through
        // handleSignalChanged.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(3, 3, 8, value));
    }

    public void getFMSenderSignalValue() {
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(3, 2, 8));
    }

    public void getFmSenderTurnOffOneMinute() {
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(3, 2, 9));
    }

    /**
     * Sends item 7; handleFeedback has no case for item 7, so any reply is not dispatched.
     */
    public void searchEmptyFrequency() {
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(3, 3, 7));
    }

    /**
     * The listener is stored before the query is sent, so the 0x02/0x06 reply can reach it; each
     * call replaces the previous listener.
     */
    public void getIsSupportSearchEmptyFrequency(OnBluetoothDeviceFmSenderEmptyFrequencyListener emptyFrequencyListener) {
        this.emptyFrequencyListener = emptyFrequencyListener;
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(3, 2, 6));
    }

    /**
     * 关闭电源
     */
    public void turnOff() {
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(3, 3,
                1, new int[] { 2 }));
    }

    /**
     * 发送消息至语音提示
     * @param messageType 消息内容类型 {@link MessageType}
     */
    public void sendMessage(int messageType) {
        // Only values 1 to 4 are sent; MessageType.APP_CONNECTED (5) lies above
        // ALBUM_CHANGED_FAILURE and returns without sending.
        if (messageType < MessageType.INTERNET_CONNECTION_FAILURE || messageType > MessageType.ALBUM_CHANGED_FAILURE) {
            return;
        }
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(3, 3,
                3, messageType));
    }

    /**
     * 打开语音提示服务
     */
    public void turnOnVoicePrompt() {
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(3, 3,
                4, new int[] { 1 }));
    }

    /**
     * 关闭语音提示服务
     */
    public void turnOffVoicePrompt() {
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(3, 3,
                4, new int[] { 2 }));
    }

    /**
     * 获取电源状态
     */
    public void getStatus() {
        // The five zero values take the places of the status byte and the four frequency bytes
        // carried in the 0x02/0x03 reply.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(3, 2,
                3, 0, 0, 0, 0, 0));
    }

    /**
     * 获取发射的范围曲线范围的最大值和最小值
     */
    public void getBandRange() {
        // The eight zeros match the two four-byte values (minimum and maximum) in the ten-byte
        // 0x02/0x02 reply.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(3, 2,
                2, 0, 0, 0, 0, 0, 0, 0, 0));
    }

    /**
     * A single zero placeholder stands for the one status byte in the three-byte 0x02/0x04 reply.
     */
    public void getVoicePromptStatus() {
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(3, 2,
                4, 0));
    }

    public void getPlayKeySendingStatus() {
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(3, 2,
                5, 0));
    }

    /**
     * 打开播放控制发送
     */
    public void turnOnPlayKeySending() {
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(3, 3,
                5, new int[] { 1 }));
    }

    /**
     * 关闭播放控制发送
     */
    public void turnOffPlayKeySending() {
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(3, 3,
                5, new int[] { 2 }));
    }

    /**
     * 设置发射的频率
     * @param freq 频率
     */
    public void setFrequency(int freq) {
        // The frequency is split into four bytes by intToBytes, and each byte is passed as one
        // element of the int payload for item 2.
        byte[] freqValue = BluetoothByteUtils.intToBytes(freq);
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(3, 3,
                2, new int[] { freqValue[0], freqValue[1], freqValue[2], freqValue[3], }));
    }

    /**
     * Fired both by the pushed 0x04/0x01 frame and by the 0x02/0x03 reply to getStatus.
     */
    public interface OnBluetoothDeviceFmSenderStatusChangedListener {
        /**
         * 发射电源状态改变的事件回调
         * @param status true为开，false为关
         * @param freq 当前的发射频率
         */
        void onBluetoothDeviceFmSenderStatusChanged(boolean status, int freq);
    }

    public interface OnBluetoothDeviceFmSenderTurnOffOneMinuteListener {
        void onTurnOffOneMinute(boolean yes);
    }

    public interface OnBluetoothDeviceFmSenderBandRangeListener {
        /**
         * 发射的频率范围曲线的范围即频率最大值和最小值
         * @param minValue 最小频率值
         * @param maxValue 最大频率值
         */
        void onBluetoothDeviceFmSenderBandRange(int minValue, int maxValue);
    }

    public interface OnBluetoothDeviceFmSenderVoicePromptStatusChangedListener {
        /**
         * 语音提示状态改变事件回调
         * @param enabled 是否开启
         */
        void OnBluetoothDeviceFmSenderVoicePromptStatusChanged(boolean enabled);
    }

    /**
     * Receives the signed byte from byte 2 of an item-8 frame.
     */
    public interface OnBluetoothDeviceFMSenderSignalChangedListerner {
        void onSignalChanged(int value);
    }

    public interface OnBluetoothDeviceFmSenderPlayKeySendingStatusChangedListener {
        /**
         * 播放控制发送的状态改变事件回调
         * @param enabled 是否开启
         */
        void OnBluetoothDeviceFmSenderPlayKeySendingStatus(boolean enabled);
    }

    public interface OnBluetoothDeviceFmSenderWakeUpListener {
        /**
         * FM发射模块被唤醒
         */
        void onBluetoothDeviceFmSenderWakeUp();
    }

    public interface OnBluetoothDeviceFmSenderAlbumStatusChangedListener {
        /**
         * 专辑改变事件回调
         * @param status 上一首（1）还是下一首（2）
         */
        void onBluetoothDeviceFmSenderAlbumStatusChanged(int status);
    }

    /**
     * Receives a fresh array holding the frame minus its first two bytes, which may be empty.
     */
    public interface OnBluetoothDeviceFMSenderCustomCommandListener {
        void onBluetoothDeviceFMSenderCustomCommandChanged(byte[] data);
    }

    /**
     * The constants equal the status byte of an album frame: 1 for previous, 2 for next.
     */
    public static class AlbumStatus {
        public static final int PREVIOUS = 1;
        public static final int NEXT = 2;
    }

    /**
     * sendMessage accepts only the range from INTERNET_CONNECTION_FAILURE to
     * ALBUM_CHANGED_FAILURE.
     */
    public static final class MessageType {
        /**
         * 网络连接失败
         */
        public static final int INTERNET_CONNECTION_FAILURE = 1;
        /**
         * 设备电量较低
         */
        public static final int DEVICE_BATTERY_LOW = 2;
        /**
         * 最后一首歌
         */
        public static final int LAST_SONG = 3;
        /**
         * 专辑切换失败
         */
        public static final int ALBUM_CHANGED_FAILURE = 4;
        /**
         * APP已连接
         */
        public static final int APP_CONNECTED = 5;
    }
}
