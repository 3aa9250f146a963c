/*
 * Holds one boolean, isExist, set in the constructor and read back through a getter; there is no
 * setter.
 */
package com.zenvaria.app.roav.fmplayer_f2.bean;

public class PhotoExistChangeVo {
    boolean  isExist;

    public PhotoExistChangeVo(boolean isExist) {
        this.isExist = isExist;
    }

    public boolean isExist() {
        return isExist;
    }
}
