/*
 * Callbacks through which the connect presenter updates the connection screen using integer states
 * it chooses.
 */
package com.nortetia.roav.spectrum.f3ui.connection;

public interface F3ConnectView {
    /**
     * 更改状态显示
     */
    void onConnectStateChange(int state);
    
    /**
     * 连接失败
     */
    void onConnectFailed();

    /**
     * 连接失败后显示提示
     */
    void showConnectFailedTips();

    /**
     * 更新UI
     */
    void changeAnimateView(int connectState);

    /**
     * 灯状态变化
     */
    void onLedSwitch();
}
