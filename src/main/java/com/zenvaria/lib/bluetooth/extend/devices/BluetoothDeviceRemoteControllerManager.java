/*
 * Singleton for a remote-control device that sends a type query and key frames, and decodes type
 * replies passed to setCommand. getDeviceType stores its listener before sending the query, and a
 * later 0x02 0x02 frame of exactly three bytes delivers its third byte to that listener. Frames
 * starting 0x04 0x01 are matched but produce no callback. Type and Command hold only int
 * constants; send puts whatever int it is given into the payload.
 */
package com.zenvaria.lib.bluetooth.extend.devices;

import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandManager;

public class BluetoothDeviceRemoteControllerManager {

    /**
     * Set only by getDeviceType, so each query replaces the listener of the one before it; being
     * static, it outlives any single call.
     */
    private static OnBluetoothDeviceRemoteControllerTypeListener typeListener;
    /**
     * Created when the class loads, so getInstance hands back this object.
     */
    private static BluetoothDeviceRemoteControllerManager instance = new BluetoothDeviceRemoteControllerManager();

    public interface OnBluetoothDeviceRemoteControllerTypeListener {
        void onBluetoothDeviceRemoteControllerType(int type);
    }

    /**
     * Plain int constants 1 to 4, the same int type the type listener receives.
     */
    public static class Type {
        public static final int ONE = 1;
        public static final int TWO = 2;
        public static final int THREE = 3;
        public static final int FOUR = 4;
    }

    /**
     * Codes run without gaps from 0x00 to 0x45, 70 values in all; two spellings are used for the
     * hex prefix but the values are ordinary ints.
     */
    public static class Command {

        public static final int NULL = 0x00;
        public static final int STAND_BY = 0X01;
        public static final int MUTE = 0X02;
        public static final int ZERO = 0x03;
        public static final int ONE = 0x04;
        public static final int TWO = 0x05;
        public static final int THREE = 0x06;
        public static final int FOUR = 0x07;
        public static final int FIVE = 0x08;
        public static final int SIX = 0x09;
        public static final int SEVEN = 0x0A;
        public static final int EIGHT = 0x0B;
        public static final int NINE = 0x0C;
        public static final int NUMBER_DIGIT = 0X0D;
        public static final int ALTERNATION = 0X0E;
        public static final int GRAPHICS_MODE = 0X0F;
        public static final int AUDIO_MODE = 0X10;
        public static final int ZOOM = 0X11;
        public static final int SIGNAL_SOURCE = 0X12;
        public static final int DISPLAY = 0X13;
        public static final int UP = 0X14;
        public static final int DOWN = 0X15;
        public static final int LEFT = 0X16;
        public static final int RIGHT = 0X17;
        public static final int OK = 0X18;
        public static final int EXIT = 0X19;
        public static final int MENU = 0X1A;
        public static final int VOLUME_PLUS = 0X1B;
        public static final int VOLUME_MINUS = 0X1C;
        public static final int CHANNEL_PLUS = 0X1D;
        public static final int CHANNEL_MINUS = 0X1E;
        public static final int HOME_PAGE = 0X1F;
        public static final int THREE_DIMENTIONAL = 0X20;
        public static final int INPUT = 0X21;
        public static final int REFRESH = 0X22;
        public static final int SEARCH = 0X23;
        public static final int CALIBRATION = 0X24;
        public static final int PLAY_PAUSE = 0X25;
        public static final int PREVIOUS = 0X26;
        public static final int NEXT = 0X27;
        public static final int FAST_FORWORD = 0X28;
        public static final int FAST_BACKWORD = 0X29;
        public static final int STOP = 0X2A;
        public static final int COMPUTER = 0X2B;
        public static final int MULTI_MEDIA = 0X2C;
        public static final int SLEEP = 0X2D;
        public static final int ANGLE = 0X2E;
        public static final int OK_VOLUME_PLUS = 0X2F;
        public static final int OK_VOLUME_MINUS = 0X30;
        public static final int REVERBERATION_PLUS = 0X31;
        public static final int REVERBERATION_MINUS = 0X32;
        public static final int OK_DELAY = 0X33;

        public static final int OK_HIGH_PITCH_PLUS = 0X34;
        public static final int OK_HIGH_PITCH_MINUS = 0X35;
        public static final int OK_LOW_PITCH_PLUS = 0X36;
        public static final int OK_LOW_PITCH_MINUS = 0X37;
        public static final int LONG_PRESS_VOLUME_PLUS = 0X38;
        public static final int LONG_PRESS_VOLUME_MINUS = 0X39;
        public static final int LONG_PRESS_CHANNEL_PLUS = 0X3A;
        public static final int LONG_PRESS_CHANNEL_MINUS = 0X3B;
        public static final int LONG_PRESS_OK_VOLUME_PLUS = 0X3C;
        public static final int LONG_PRESS_OK_VOLUME_MINUS = 0X3D;
        public static final int LONG_PRESS_REVERBERATION_PLUS = 0X3E;
        public static final int LONG_PRESS_REVERBERATION_MINUS = 0X3F;

        public static final int LONG_PRESS_OK_HIGH_PITCH_PLUS = 0X40;
        public static final int LONG_PRESS_OK_HIGH_PITCH_MINUS = 0X41;
        public static final int LONG_PRESS_OK_LOW_PITCH_PLUS = 0X42;
        public static final int LONG_PRESS_OK_LOW_PITCH_MINUS = 0X43;
        public static final int MICROPHONE_TURN_ON = 0X44;
        public static final int MICROPHONE_TURN_OFF = 0X45;
    }


    private BluetoothDeviceRemoteControllerManager() {
    }

    public static BluetoothDeviceRemoteControllerManager getInstance() {
        if (instance == null) {
            instance = new BluetoothDeviceRemoteControllerManager();
        }
        return instance;
    }

    /**
     * The listener is stored before the frame goes out, so it is already in place when a matching
     * reply is passed to setCommand; the query is built from 0x06, 0x02, 0x02 with a single 0x00
     * payload.
     */
    public void getDeviceType(final OnBluetoothDeviceRemoteControllerTypeListener listener) {
        BluetoothDeviceRemoteControllerManager.typeListener = listener;
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(0x06, 0x02, 0x02, new int[]{0x00}));
    }

    /**
     * keyCode becomes the only element of the payload, framed with 0x06, 0x03, 0x01.
     */
    public void send(final int keyCode) {
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildFrameInts(0x06, 0x03, 0x01, new int[]{keyCode}));
    }

    /**
     * cmd must hold at least two bytes, since both header bytes are read before any length check.
     */
    public void setCommand(final byte[] cmd) {
        parseCommand(cmd);
    }

    private void parseCommand(byte[] cmd) {

        switch (cmd[0]) {
            case (byte) 0x02:
                switch (cmd[1]) {
                    case (byte) 0x02:
                        final int command = 0x02;
                        // Only a three-byte frame 02 02 t passes; t is a signed byte widened to
                        // int, so 0x03 arrives as 3 but 0x81 would arrive as -127. Other lengths
                        // are ignored without logging.
                        if (cmd.length == (command + 1)) {
                            if (typeListener != null) {
                                typeListener.onBluetoothDeviceRemoteControllerType(cmd[command]);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case (byte) 0x04:
                switch (cmd[1]) {
                    case (byte) 0x01:
                        // key reports are not handled
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }


}
