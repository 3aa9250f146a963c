/*
 * Ties LED state handling to the installer lifecycle: install initialises the shared
 * LEDStateManager with the given context, and uninstall unregisters its listener.
 */
package com.nortetia.roav.spectrum.f3interaction;

import android.content.Context;

import com.nortetia.roav.spectrum.f3component.InteractionInstaller;
import com.nortetia.roav.spectrum.f3ui.colorpicker.LEDStateManager;

public class LEDStateInstaller implements InteractionInstaller {

    public Context context;

    public LEDStateInstaller(Context context) {
        this.context = context;
    }

    @Override
    public void install() {
        LEDStateManager.getInstance().init(context);
    }

    @Override
    public void uninstall() {
        LEDStateManager.getInstance().unReigsterListener();
    }
}
