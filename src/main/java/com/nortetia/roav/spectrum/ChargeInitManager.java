/*
 * Process-wide singleton that starts and stops the charger interaction installers for an
 * Application. install builds a fresh list of four installers in a fixed order and calls install
 * on each of them. unInstall calls uninstall on each installer in that list and then empties it.
 * unInstall expects install to have run first, because the list is created only there.
 */
package com.nortetia.roav.spectrum;

import android.app.Application;

import com.qc.app.common.event.AppLogs;
import com.nortetia.roav.spectrum.f3component.InteractionInstaller;
import com.nortetia.roav.spectrum.f3interaction.AutoRecordLocationInstaller;
import com.nortetia.roav.spectrum.f3interaction.ChargerAnswerInstaller;
import com.nortetia.roav.spectrum.f3interaction.F3AutoReadConfigInstaller;
import com.nortetia.roav.spectrum.f3interaction.LEDStateInstaller;
import com.nortetia.roav.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ChargeInitManager {

    private static final String TAGS = ChargeInitManager.class.getSimpleName();

    private List<InteractionInstaller> mInteractionInstallers;

    private static class InnerClass {
        static ChargeInitManager instance = new ChargeInitManager();
    }

    private ChargeInitManager(){}

    public static ChargeInitManager getInstance(){
        return ChargeInitManager.InnerClass.instance;
    }

    public void install(Application application){
        installF3(application);
    }

    private void installF3(Application application){
        AppLogs.d(TAGS, "installF3");
        // A new list is made on every install, so only the installers from the latest install call
        // are reached by a later unInstall.
        mInteractionInstallers = new ArrayList<>();

        mInteractionInstallers.add(new AutoRecordLocationInstaller(application));//停车监测

        mInteractionInstallers.add(new F3AutoReadConfigInstaller(application));//获取f3配置参数

        mInteractionInstallers.add(new ChargerAnswerInstaller(application));//charge respond

        mInteractionInstallers.add(new LEDStateInstaller(application));//led state

        // Each installer is constructed before any of them is installed, so a failing constructor
        // stops the loop before any installer is installed.
        CollectionUtils.forEach(mInteractionInstallers, (installer) -> installer.install());
    }

    public void unInstall(Application application){
        unInstallF3(application);
    }

    private void unInstallF3(Application application){
        AppLogs.d(TAGS, "unInstallF3");
        CollectionUtils.forEach(mInteractionInstallers, (installer) -> installer.uninstall());
        // Clearing leaves an empty, non-null list, so a second unInstall finds nothing left to
        // uninstall.
        mInteractionInstallers.clear();
    }
}
