/*
 * Event carrying one boolean exists flag, fixed when the object is constructed.
 */
package com.nortetia.roav.spectrum.ui.findcar.model;

import com.nortetia.roav.base.vo.BaseVo;

public class PhotoExistChangeVo extends BaseVo {
    public PhotoExistChangeVo(boolean isExist){
        this.isExist=isExist;
    }

    public boolean isExist() {
        return isExist;
    }

    boolean isExist;
}
