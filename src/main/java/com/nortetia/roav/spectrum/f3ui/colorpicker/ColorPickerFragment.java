/*
 * Drives the light color screen: a free color wheel and seven preset radio buttons feed one path
 * that tints the preview frame, records the color as current and hands it to the presenter to save
 * and send. The presenter is created at the end of onViewCreated and pushes the saved color back
 * through initColorPickerView. That method sets the controls while isInit keeps the radio listener
 * from reacting. While the LED is off, touches on either control are consumed and a dialog offers
 * to turn the LED on. onVisible refreshes the hint view and the device-specific image.
 */
package com.nortetia.roav.spectrum.f3ui.colorpicker;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.qc.app.common.event.AppLogs;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.home.ui.HomeSubFragment;
import com.nortetia.roav.spectrum.ui.view.MyRadioGroup;

public class ColorPickerFragment extends HomeSubFragment implements IColorPickerView {
    private static final String TAGS = "ColorPickerFragment";

    private ColorPickerView mColorPickerView;
    private MyRadioGroup mRadioGroup;
    private ColorPickerView.OnColorChangedListener onColorChangedListener;
    private MyRadioGroup.OnCheckedChangeListener onCheckedChangeListener;
    private FrameLayout carChargeImg;
    private IColorPickerPresenter colorPickerPresenter;
    private ImageView colorPickerIv;
    private View tips;
    /**
     * Last color applied, which is passed to the explanation screen; it stays -1 until a color is
     * set.
     */
    private int currentColor = -1;
    private CommonPreferenceUtil preferenceUtil;
    private MaterialDialog needLedOpenDialog;

    /**
     * True only while initColorPickerView checks a radio button in code, so that check is neither
     * re-sent nor tracked by the radio listener.
     */
    private boolean isInit = false;

    public ColorPickerFragment() {
        // Wheel callbacks: begin clears the presets and sends with isBegin true, changing goes
        // through the presenter's throttled path, and end saves and sends the final color.
        onColorChangedListener = new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanging(int newColor) {
                AppLogs.d(TAGS, "onColorChanging:"+newColor);
                changingChargeColor(newColor);
            }

            @Override
            public void onColorChangeEnd(int newColor) {
                AppLogs.d(TAGS, "onColorChangeEnd:"+newColor);
                changeChargeColor(newColor, false);
                Bundle params = new Bundle();
                params.putInt("Color", newColor);
                Tracker.sendEvent("Light Control", "LightControl_Customize");
            }

            @Override
            public void onColorBegin(int newColor) {
                AppLogs.d(TAGS, "onColorBegin:"+newColor);
                // Clearing the presets shows that the wheel color no longer matches any preset
                // button.
                mRadioGroup.clearCheck();
                changeChargeColor(newColor,true);
            }
        };
        onCheckedChangeListener = new MyRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId) {
                // Ignores checks made by initColorPickerView, which saves and sends the color
                // itself.
                if (isInit) return;

                // Stays 0 for any id outside the seven preset buttons.
                int checkIdColor=0;
                if (checkedId == R.id.radio_button_0) {
                    checkIdColor = ColorPickerFragment.this.getResources().getColor(R.color.red);
                } else if (checkedId == R.id.radio_button_1) {
                    checkIdColor = ColorPickerFragment.this.getResources().getColor(R.color.green);
                } else if (checkedId == R.id.radio_button_2) {
                    checkIdColor = ColorPickerFragment.this.getResources().getColor(R.color.blue);
                } else if (checkedId == R.id.radio_button_3) {
                    checkIdColor = ColorPickerFragment.this.getResources().getColor(R.color.yellow);
                } else if (checkedId == R.id.radio_button_4) {
                    checkIdColor = ColorPickerFragment.this.getResources().getColor(R.color.purple);
                } else if (checkedId == R.id.radio_button_5) {
                    checkIdColor = ColorPickerFragment.this.getResources().getColor(R.color.light_blue);
                } else if (checkedId == R.id.radio_button_6) {
                    checkIdColor = ColorPickerFragment.this.getResources().getColor(R.color.orange_mix);
                }
                // When no button is checked, for example after clearCheck, nothing is sent or
                // tracked. Picking a preset hides the wheel panel before the color is applied.
                if (mColorPickerView != null && group.getCheckedRadioButtonId() != -1) {
                    mColorPickerView.disMissPanel();
                    changeChargeColor(checkIdColor);
                    Bundle params = new Bundle();
                    params.putInt("Color", checkIdColor);
                    Tracker.sendEvent("Light Control", "LightControl_SelectColor", params);
                }
            }
        };
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_colorpicker;
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) return;
        preferenceUtil=CommonPreferenceUtil.getIntance(mActivity);
        tips = view.findViewById(R.id.to_learn_more_view);
        // Tapping the hint opens the explanation screen with currentColor, or, while the LED is
        // off, asks to turn it on instead.
        tips.setOnClickListener(v -> {
            if (LEDStateManager.getInstance().isLEDOpen()) {
                Tracker.sendEvent("Light Control", "LightControl_More");
                ColorPickerExplanationActivity.startActivity(getActivity(), currentColor);
            }else{
                showLedNeedOpenNotify();
            }
        });
        colorPickerIv=(ImageView)findViewById(R.id.color_picker_iv);
        mRadioGroup = (MyRadioGroup) view.findViewById(R.id.color_theme_select);
        mRadioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        mColorPickerView = (ColorPickerView) view.findViewById(R.id.color_picker_view);
        mColorPickerView.setOnColorChangedListener(onColorChangedListener);

        // Returning true consumes the touch, so while the LED is off neither the presets nor the
        // wheel can change the color.
        mRadioGroup.setInterceptListener(event -> {
            if (!LEDStateManager.getInstance().isLEDOpen()) {
                showLedNeedOpenNotify();
                return true;
            }
            return false;
        });
        mColorPickerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!LEDStateManager.getInstance().isLEDOpen()) {
                    showLedNeedOpenNotify();
                    return true;
                }
                return false;
            }
        });

        carChargeImg = (FrameLayout) view.findViewById(R.id.car_charge_img);
        // Created after the views because its constructor calls initColorPickerView, whose
        // runnable uses the radio group, wheel, preview frame and hint found above.
        colorPickerPresenter = new ColorPickerPresenter(this);
        buildNeedLedOpenDialog();
    }

    private void buildNeedLedOpenDialog() {
        // The confirm button asks the presenter to turn the LED on. The dialog cannot be dismissed
        // by tapping outside it.
        needLedOpenDialog = new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.has_to_turn_led_on))
                .positiveColor(getResources().getColor(R.color.bg_main))
                .positiveText(getText(R.string.yesSure))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        colorPickerPresenter.openLed();
                    }
                }).negativeColor(getResources().getColor(R.color.bg_main))
                .negativeText(getText(R.string.noThanks))
                .canceledOnTouchOutside(false)
                .build();
    }

    /**
     * Path for a starting or finished pick: tints the preview, records currentColor, then lets the
     * presenter save the color and send it.
     */
    private void changeChargeColor(int newColor,boolean isBegin) {
        changeBackGroundColor(newColor);
        currentColor = newColor;
        colorPickerPresenter.onChargerColorChanged(newColor,isBegin);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        initF1lViewData();

        String deviceName = preferenceUtil.getBluetoothDeviceName();
        deviceName = deviceName.toUpperCase();
        // Names starting with either Spectrum prefix get one image, and every other device gets
        // the alternative one.
        if (deviceName.startsWith("ROAV SPECTRUM") || deviceName.startsWith("SPECTRUMLITE")) {
            colorPickerIv.setImageResource(R.drawable.f3_color_change);
        } else{
            colorPickerIv.setImageResource(R.drawable.f3_w_color_change);
        }
        Tracker.sendEvent("Light Control", "LightControl_Launch");

    }

    /**
     * SpectrumLite devices always hide the hint. Other devices show it only while the disconnect
     * reminder is enabled.
     */
    private void initF1lViewData (){
        String deviceName = preferenceUtil.getBluetoothDeviceName();
        deviceName = deviceName.toUpperCase();
        if (deviceName.startsWith("SPECTRUMLITE")) {
            tips.setVisibility(View.INVISIBLE);
        }else{
            tips.setVisibility(LEDStateManager.getInstance().isDisConnectedRemind()?View.VISIBLE:View.INVISIBLE);
        }
    }

    /**
     * Every color except the exact blue resource is redrawn at alpha 180 of 255; for example
     * 0xFF00FF00 becomes 0xB400FF00. Blue keeps its own alpha.
     */
    private void changeBackGroundColor(int colorChosen) {
        int changedColor = colorChosen;
        if (!(colorChosen == getResources().getColor(R.color.blue))) {
            int red = Color.red(colorChosen);
            int green = Color.green(colorChosen);
            int blue = Color.blue(colorChosen);
            changedColor = Color.argb(180, red, green, blue);
        }
        carChargeImg.setBackgroundColor(changedColor);
    }

    /**
     * Live-drag path: same tint and record as changeChargeColor, but the presenter may skip
     * sending while earlier data is still queued.
     */
    private void changingChargeColor(int newColor) {
        changeBackGroundColor(newColor);
        currentColor = newColor;
        colorPickerPresenter.onChargeColorChanging(newColor);
    }

    /**
     * Used by the preset buttons, which always apply as a non-begin change.
     */
    private void changeChargeColor(int newColor) {
        changeChargeColor(newColor,false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLogs.d(TAGS, "onDestroyView");
        // Unregisters the presenter from EventBus; the next onViewCreated builds a fresh
        // presenter.
        if (colorPickerPresenter != null)
            colorPickerPresenter.onDestroy();
    }

    @Override
    public void initColorPickerView(final int color) {
        // Called from the presenter's constructor and from its LED event handler, so the work is
        // posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isInit = true;
                int checkedRadioButtonId = getCheckedId(color);
                // A color matching no preset clears the buttons and moves the wheel to that color.
                // A preset color checks its button and hides the wheel panel instead.
                if (checkedRadioButtonId == -1) {
                    mRadioGroup.clearCheck();
                    mColorPickerView.setColor(color);
                } else {
                    mRadioGroup.check(checkedRadioButtonId);
                    mColorPickerView.disMissPanel();
                }
                changeBackGroundColor(color);
                isInit = false;
                initF1lViewData();
                // Stores the color under set_color and re-sends it when connected with the LED on,
                // so the device shows the restored color.
                DeviceSpUtil.getDeviceHelper(mActivity).putInt("set_color", color).commit();
                if (BLEConnManager.getInstance().isConnected() && LEDStateManager.getInstance().isLEDOpen()) {
                    LEDStateManager.getInstance().sendChangeConnStateColorCommand(color);
                }
            }
        });
    }

    @Override
    public void showLedNeedOpenNotify() {
        // Skips showing the dialog again while it is already visible.
        if (needLedOpenDialog != null&&!needLedOpenDialog.isShowing()) {
            needLedOpenDialog.show();
        }
    }

    @Override
    public void onLEDStateChange() {
        // Called through the presenter when a disconnect-alert event arrives; shows the hint only
        // while the reminder is enabled.
        tips.setVisibility(LEDStateManager.getInstance().isDisConnectedRemind()?View.VISIBLE:View.INVISIBLE);
    }

    private int getCheckedId(int color) {
        // Exact match against the seven preset resources; -1 means a custom color. For example,
        // the green resource returns radio_button_1.
        int checkedId = -1;
        Resources resources = getResources();
        if (color == resources.getColor(R.color.red)) {
            checkedId = R.id.radio_button_0;
        } else if (color == resources.getColor(R.color.green)) {
            checkedId = R.id.radio_button_1;
        } else if (color == resources.getColor(R.color.blue)) {
            checkedId = R.id.radio_button_2;
        } else if (color == resources.getColor(R.color.yellow)) {
            checkedId = R.id.radio_button_3;
        } else if (color == resources.getColor(R.color.purple)) {
            checkedId = R.id.radio_button_4;
        } else if (color == resources.getColor(R.color.light_blue)) {
            checkedId = R.id.radio_button_5;
        } else if (color == resources.getColor(R.color.orange_mix)) {
            checkedId = R.id.radio_button_6;
        }
        return checkedId;
    }
}
