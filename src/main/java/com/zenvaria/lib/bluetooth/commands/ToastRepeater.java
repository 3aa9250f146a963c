/*
 * Repeats a long Toast at a fixed interval. The static handler shows the current message, or an
 * empty string when the message is null, then posts itself another message intervalMillis later.
 * This repeats only while intervalMillis is non-zero and enabled is true. stop() clears the
 * message and interval and sets enabled to false, so the next tick ends the loop.
 */
package com.zenvaria.lib.bluetooth.commands;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Toast重复显示
 */
public class ToastRepeater {
    private static Context context = null;
    private static String message = null;
    private static long intervalMillis = 0;
    public static boolean enabled = true;

    public static void stop() {
        message = null;
        intervalMillis = 0;
        enabled = false;
    }

    private static Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (intervalMillis != 0 && enabled) {
                Toast.makeText(context, message != null ? message : "", Toast.LENGTH_LONG).show();
                handler.sendMessageDelayed(Message.obtain(), intervalMillis);
            }
        }

    };

}
