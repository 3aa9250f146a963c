package com.nortetia.roav.spectrum.ui.findcar;

/**
 * 充电状态定义接口，包括解绑类
 */
public interface ChargeStateManager {
    /**
     * 判断F3是否处于充电状态
     * @return true: 充电     false:非充电
     */
    boolean isCharging();

    /**
     * 解绑资源
     */
    void clear();
}
