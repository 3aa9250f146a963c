package com.nortetia.roav.spectrum.ui.connection.model;

import com.nortetia.roav.base.vo.BaseVo;

/**
 * 记录蓝牙设备变更数据
 */
public class ConnectDeviceChangeVo extends BaseVo {
}
