package com.zenvaria.app.roav.fmplayer_f2.base;

/**
 * The F2 screens share the F3 screen base (same layout/initData contract and action bar).
 */
public abstract class BaseRoavVivaActivity
        extends com.zenvaria.app.roav.fmplayer_f3.base.BaseRoavVivaActivity {
}
