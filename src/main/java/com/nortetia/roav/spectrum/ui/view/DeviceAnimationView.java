/*
 * Shows a device image over a colored background and reflects the connection state through that
 * background's alpha. initView gives the background a ColorDrawable in the stored "set_color" and
 * starts it fully transparent. refreshState pulses the alpha between 50 and 230 while connecting,
 * holds it at 230 when connected and sets it to 0 when disconnected. changeDeviceView chooses the
 * image and color from the stored Bluetooth device name and LED switch, then reapplies the state.
 */
package com.nortetia.roav.spectrum.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qc.app.common.event.AppLogs;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.nortetia.roav.spectrum.R;

public class DeviceAnimationView extends FrameLayout {
    public final static int CONNECTED_STATE = 1;
    public final static int DISCONNECT_STATE = 2;
    public final static int CONNECTING_STATE = 3;
    private CommonPreferenceUtil preferenceUtil;

    private ImageView deviceImage;
    /**
     * Starts as disconnected, matching the drawable's initial alpha of 0, so a first
     * setConnectState(DISCONNECT_STATE) changes nothing.
     */
    private int connectState = DISCONNECT_STATE;
    private View imageBack;
    private final String TAG = DeviceAnimationView.class.getName();
    private ObjectAnimator alphaAnimator;
    private ColorDrawable mDrawable;

    public DeviceAnimationView(Context context) {
        this(context, null);
    }

    public DeviceAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        preferenceUtil = CommonPreferenceUtil.getIntance(context);
        final View rootView = LayoutInflater.from(context).inflate(R.layout.device_animation_layout, this);
        setBackgroundResource(R.color.gray_FFF6F6F6);
        int color = Color.BLUE;
        deviceImage = (ImageView) rootView.findViewById(R.id.device_view);
        imageBack = rootView.findViewById(R.id.image_back);
        color = DeviceSpUtil.getDeviceHelper(getContext()).getInt("set_color", color);
        mDrawable = new ColorDrawable(color);
        // Keeps the background invisible until a state sets an alpha.
        mDrawable.setAlpha(0);
        imageBack.setBackground(mDrawable);
        // Animates the drawable's alpha from 50 to 230 in 600 ms, then back again, repeating
        // forever, so one full pulse takes 1200 ms.
        alphaAnimator = ObjectAnimator.ofInt(mDrawable, "alpha", 50, 230);
        alphaAnimator.setRepeatMode(ValueAnimator.REVERSE);
        alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        alphaAnimator.setDuration(600);
    }

    public void changeDeviceView() {
        Log.d(TAG, "changeDeviceView");
        // The LED flag defaults to true; when it is off, only the image changes, and the
        // background and animation stay as they were.
        if (DeviceSpUtil.getDeviceHelper(getContext()).getBoolean("isLEDOpen", true)) {
            int backColor;
            // Upper-casing makes the prefix checks case-insensitive: "Spectrumlite 2" becomes
            // "SPECTRUMLITE 2" and matches.
            String deviceName = preferenceUtil.getBluetoothDeviceName().toUpperCase();
            if (deviceName.startsWith("SPECTRUMLITE")) {
                // The fallback color applies only when no "set_color" is stored: orange_mix for
                // these devices, blue for the others.
                backColor = DeviceSpUtil.getDeviceHelper(getContext()).getInt("set_color", getResources().getColor(R.color.orange_mix));
            } else {
                backColor = DeviceSpUtil.getDeviceHelper(getContext()).getInt("set_color", Color.BLUE);
            }
            AppLogs.d(TAG,"changeDeviceView backColor"+backColor);
            // Recolors the same drawable the animator targets; refreshState below then reapplies
            // the alpha for the current state.
            mDrawable.setColor(backColor);
            if (deviceName.startsWith("ROAV SPECTRUM") || deviceName.startsWith("SPECTRUMLITE")) {
                deviceImage.setImageResource(R.drawable.f1_plugin);
            } else {
                deviceImage.setImageResource(R.drawable.f1_w_plugin);
            }

            imageBack.setBackground(mDrawable);
            refreshState();
        } else {
            String deviceName = preferenceUtil.getBluetoothDeviceName().toUpperCase();
            if (deviceName.startsWith("ROAV SPECTRUM") || deviceName.startsWith("SPECTRUMLITE")) {
                deviceImage.setImageResource(R.drawable.f1_plugin1);
            } else {
                deviceImage.setImageResource(R.drawable.f1_w_plugin1);
            }
        }
    }

    /**
     * Ignores a repeat of the current state so a running pulse is not restarted.
     */
    public void setConnectState(int connectState) {
        AppLogs.d(TAG, "Device Connect state  = " + (connectState == DISCONNECT_STATE ? "connected" : "connecting"));
        if (this.connectState == connectState) {
            return;
        }
        this.connectState = connectState;
        refreshState();
    }

    private void refreshState() {
        AppLogs.d(TAG, "refreshState:" + connectState);
        if (connectState == CONNECTING_STATE) {
            alphaAnimator.start();
        } else if (connectState == CONNECTED_STATE) {
            // Sets 230 explicitly because cancel stops the pulse at whatever alpha it had reached.
            mDrawable.setAlpha(230);
            alphaAnimator.cancel();
        } else if (connectState == DISCONNECT_STATE) {
            alphaAnimator.cancel();
            mDrawable.setAlpha(0);
        }
    }

    public int getConnectState() {
        return connectState;
    }

    /**
     * Stops only the pulse; connectState and the current alpha are left as they are.
     */
    public void stopAnim() {
        if (alphaAnimator.isRunning()) {
            alphaAnimator.cancel();
        }
    }

}
