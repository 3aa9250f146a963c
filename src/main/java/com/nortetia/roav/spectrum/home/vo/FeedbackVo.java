/*
 * Empty value object that adds nothing to what it inherits from BaseVo.
 */
package com.nortetia.roav.spectrum.home.vo;

import com.nortetia.roav.base.vo.BaseVo;

public class FeedbackVo extends BaseVo {
}
