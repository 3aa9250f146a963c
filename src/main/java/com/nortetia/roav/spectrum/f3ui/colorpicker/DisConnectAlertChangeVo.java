package com.nortetia.roav.spectrum.f3ui.colorpicker;

import com.nortetia.roav.base.vo.BaseVo;

/**
 * 断开提醒 变化
 */

public class DisConnectAlertChangeVo extends BaseVo {
}
