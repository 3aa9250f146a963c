/*
 * Payload saying whether a photo exists, fixed at construction and read with isExist.
 */
package com.zenvaria.app.roav.fmplayer_f3.bean;

public class PhotoExistChangeVo {

    boolean isExist;

    public PhotoExistChangeVo(boolean isExist) {
        this.isExist = isExist;
    }

    public boolean isExist() {
        return isExist;
    }
}
