/*
 * Reports whether a remote device address is saved in the "f4-app" prefs, where
 * ChargerConnectionPresenter writes it after connecting.
 */
package com.nortetia.roav.spectrum.ui.connection;

import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.utils.storage.SPHelper;

public class BTUtils {

    public static boolean hasDevice() {
        return SPHelper.get(ContextUtils.getInstance().getContext(), "f4-app")
                .getString("remote_device_address") != null;
    }
}
