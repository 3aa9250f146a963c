/*
 * Contract that reports the charging state, with a clear() call whose effect is left to
 * implementations.
 */
package com.zenvaria.app.roav.fmplayer_f2.manager;

//用于管理F2充电状态的类
public interface ChargeStateManager {
    /**
     * 是否正在充电
     */
    boolean isCharging();

    void clear();
}
