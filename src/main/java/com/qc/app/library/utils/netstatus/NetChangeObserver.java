package com.qc.app.library.utils.netstatus;

/**
 * 监听网络状态变化的类
 */
public class NetChangeObserver {

    /**
     * 网络连接连接时调用
     */
    public void onNetConnected(NetUtils.NetType type) {

    }

    /**
     * 当前没有网络时调用
     */
    public void onNetDisConnect() {

    }
}
