/*
 * Event with no data; subscribers react to its type alone.
 */
package com.nortetia.roav.spectrum.ui.findcar.model;

import com.nortetia.roav.base.vo.BaseVo;

public class DistanceUnitChangeVo extends BaseVo {

    public DistanceUnitChangeVo() {
    }
}
