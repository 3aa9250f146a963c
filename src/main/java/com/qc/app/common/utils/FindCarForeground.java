package com.qc.app.common.utils;

/**
 * The find-car map's name for the app's foreground tracker: the same single {@link Foreground}
 * (its get, Listener and Binding), so the map hears the same switches as everyone else.
 */
public final class FindCarForeground extends Foreground {

    private FindCarForeground() {
    }
}
