package com.nortetia.roav.spectrum.f3component;

/**
 * Installer of install implementation of charger interaction
 */
public interface InteractionInstaller {

    /**
     * Each install is paired with uninstall, and owners call them as a pair.
     */
    void install();

    void uninstall();
}
