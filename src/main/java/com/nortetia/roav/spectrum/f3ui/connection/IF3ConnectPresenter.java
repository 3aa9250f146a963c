/*
 * Actions the connection screen asks of its presenter: toggling the link and releasing it.
 */
package com.nortetia.roav.spectrum.f3ui.connection;

public interface IF3ConnectPresenter {
    /**
     * 释放
     */
    void onDestroy();

    /**
     * 切换设备连接
     */
    void switchConnect();
}
