/*
 * Shows an explanation screen whose background and image depend on the color passed in and on the
 * paired device. startActivity puts the color into an extra that onCreate reads back. A color
 * close to the red resource gets a light-blue backdrop, and any other color gets the red one. The
 * image is chosen by the prefix of the stored Bluetooth device name.
 */
package com.nortetia.roav.spectrum.f3ui.colorpicker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;

/**
 * 颜色解析页
 */

public class ColorPickerExplanationActivity extends BaseRoavVivaActivity {
    /**
     * Extra key shared by startActivity, which writes the color, and onCreate, which reads it
     * back.
     */
    private static final String SET_COLOR = "setColor";
    FrameLayout carChargeImgBackGround;
    ImageView chargerImage;
    ImageView backIv;

    @Override
    protected int getLayout() {
        return R.layout.activity_colorpicker_explanation;
    }

    @Override
    protected void initViews() {
        carChargeImgBackGround = (FrameLayout) findViewById(R.id.car_charge_img);
        chargerImage = (ImageView) findViewById(R.id.charger_image);
        backIv = (ImageView) findViewById(R.id.back_iv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonPreferenceUtil pref=CommonPreferenceUtil.getIntance(this);
        // A missing extra yields 0, which then goes through the same red test as any other color.
        final int color = getIntent().getIntExtra(SET_COLOR, 0);
        if (isRedColor(color)) {
            carChargeImgBackGround.setBackgroundColor(getResources().getColor(R.color.light_blue));
        } else {
            carChargeImgBackGround.setBackgroundColor(getResources().getColor(R.color.red));
        }
        String deviceName = pref.getBluetoothDeviceName();
        // Uppercasing makes the prefix test case-insensitive, so "Roav Spectrum X" matches "ROAV
        // SPECTRUM".
        deviceName = deviceName.toUpperCase();
        if (deviceName.startsWith("ROAV SPECTRUM")||deviceName.startsWith("SPECTRUMLITE")) {
            chargerImage.setImageResource(R.drawable.f3_color_change);
        }else{
            chargerImage.setImageResource(R.drawable.f3_w_color_change);
        }
    }

    /**
     * 判断颜色是否接近大红色（红色分量相同，绿色不超过50，蓝色小于100）
     */
    private boolean isRedColor(int color) {
        // Example: a color with the same red channel as the resource, green 40 and blue 90 gives
        // true. Green 51 or blue 100 gives false, and so does any different red channel.
        boolean isRedColor = false;
        int red = getResources().getColor(R.color.red);
        int colorRed = Color.red(color);
        int redRed = Color.red(red);
        if (colorRed != redRed) {
            isRedColor = false;
        } else {
            int colorGreen = Color.green(color);
            if (colorGreen > 50) {
                isRedColor = false;
            } else {
                int colorBlue = Color.blue(color);
                if (colorBlue < 100) {
                    isRedColor = true;
                }
            }
        }
        return isRedColor;
    }

    /**
     * Called by the color picker fragment, which passes its current color in as an int extra under
     * SET_COLOR.
     */
    public static void startActivity(Context context, int color) {
        Intent intent = new Intent(context, ColorPickerExplanationActivity.class);
        intent.putExtra(SET_COLOR, color);
        context.startActivity(intent);
    }
}
