/*
 * Two-method contract: a clear operation and a boolean isCharging query.
 */
package com.zenvaria.app.roav.fmplayer_f3.manager;

public interface ChargeStateManager {
    void clear();

    boolean isCharging();
}
