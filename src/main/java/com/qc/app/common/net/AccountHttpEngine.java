/*
 * Supplies one shared HTTP engine built from an AccountHttpClientFactory, created lazily on the
 * first getInstance call.
 */
package com.qc.app.common.net;

import com.nortetia.roav.network.OkHttpEngine;

public class AccountHttpEngine extends OkHttpEngine {

    private AccountHttpEngine() {
        super(new AccountHttpClientFactory());
    }

    public static AccountHttpEngine getInstance() {
        return Holder.ENGINE;
    }

    /**
     * Class initialization of this holder runs once, so concurrent first calls still get a single
     * engine.
     */
    private static class Holder {
        public static final AccountHttpEngine ENGINE = new AccountHttpEngine();
    }
}
