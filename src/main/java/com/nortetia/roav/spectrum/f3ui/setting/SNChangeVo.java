/*
 * Event value wrapping a serial number string, set once and read through a getter.
 */
package com.nortetia.roav.spectrum.f3ui.setting;

import com.nortetia.roav.base.vo.BaseVo;

public class SNChangeVo extends BaseVo {
    private String sn;


    public SNChangeVo(String sn) {
        this.sn = sn;
    }


    public String getSn() {
        return sn;
    }
}
