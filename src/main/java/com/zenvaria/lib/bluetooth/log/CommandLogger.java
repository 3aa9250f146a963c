package com.zenvaria.lib.bluetooth.log;

import android.util.Log;

import com.common.util.codec.hex.HexEncoder;

/**
 * Log of the classic-Bluetooth library: the commands sent to and received from the device (as
 * hex) and its own messages. Nothing is written while enabled is false.
 */
public final class CommandLogger {
    private static final String TAG = "BluetoothCommand";

    /**
     * Public and mutable, and checked on every call. False silences every method, including those
     * given their own tag, and skips the hex encoding too.
     */
    public static boolean enabled = true;

    /**
     * Only static methods; never instantiated.
     */
    private CommandLogger() {
    }

    public static void log(String message) {
        if (enabled) {
            Log.d(TAG, message);
        }
    }

    public static void log(String title, String message) {
        if (enabled) {
            Log.d(TAG, title + ": " + message);
        }
    }

    public static void log(String title, byte[] command) {
        if (enabled) {
            Log.d(TAG, title + ": " + HexEncoder.toHex(command));
        }
    }

    public static void log(String title, String message, byte[] command) {
        if (enabled) {
            Log.d(TAG, title + ": " + message + " " + HexEncoder.toHex(command));
        }
    }

    /**
     * Logs under the caller's tag instead of BluetoothCommand, but still obeys enabled.
     */
    public static void logWithTag(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    /**
     * For callers that already hold the command as hex text.
     */
    public static void logCommand(String title, String message, String hex) {
        if (enabled) {
            Log.d(TAG, title + ": " + message + " " + hex);
        }
    }

    /**
     * Same output as log(String).
     */
    public static void debug(String message) {
        if (enabled) {
            Log.d(TAG, message);
        }
    }

    public static void debug(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public static void info(String message) {
        if (enabled) {
            Log.i(TAG, message);
        }
    }

    public static void error(String message) {
        if (enabled) {
            Log.e(TAG, message);
        }
    }

    public static void error(String tag, String message) {
        if (enabled) {
            Log.e(tag, message);
        }
    }
}
