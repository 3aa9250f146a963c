/*
 * Mutable holder for one boolean that the constructor sets and the setter can later change.
 */
package com.qc.app.bt.bean;

public class FmEmptyMode {
    private boolean isSupportSearch;

    public FmEmptyMode(boolean isSupportSearch) {
        this.isSupportSearch = isSupportSearch;
    }

    public boolean isSupportSearch() {
        return isSupportSearch;
    }

    public void setSupportSearch(boolean supportSearch) {
        isSupportSearch = supportSearch;
    }
}
