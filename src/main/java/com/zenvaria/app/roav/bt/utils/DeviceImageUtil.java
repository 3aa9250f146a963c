package com.zenvaria.app.roav.bt.utils;

import com.zenvaria.app.roav.bt.R;

/**
 * Picks the product picture for a discovered device from its advertised name (the same name
 * prefixes the scan accepts, matched upper-cased).
 */
public class DeviceImageUtil {

    /**
     * A null name is treated as empty and so gets the default picture.
     */
    public static int getDeviceImage(String name) {
        String upper = name == null ? "" : name.toUpperCase();
        if (upper.startsWith("SPECTRUMLITE")) {
            return R.drawable.bt_ic_device_spectrum_lite;
        } else if (upper.startsWith("ROAV SPECTRUM")) {
            return R.drawable.bt_ic_device_spectrum;
        } else if (upper.startsWith("ROAV HALO")) {
            return R.drawable.bt_ic_device_halo;
        } else if (upper.startsWith("ROAV F2")) {
            return R.drawable.bt_ic_device_f2;
        } else if (upper.startsWith("ROAV F3")) {
            return R.drawable.bt_ic_device_f3;
        }
        // Any name that matches no prefix falls back to the Spectrum picture.
        return R.drawable.bt_ic_device_spectrum;
    }
}
