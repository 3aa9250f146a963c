package com.qc.app.common.utils;

import com.qc.app.common.config.AppConfig;

/**
 * Server addresses, on the app's server setting ({@link AppConfig#DOMAIN_ROAV}, this machine's
 * stand-in server by default). They are settings: the application may set other values.
 */
public class HttpUrls {

    /** Firmware upgrade check (POST, JSON body). */
    public static String UPGRADE_URL = AppConfig.DOMAIN_ROAV + "firmware/check";

    /**
     * Like UPGRADE_URL, built once when the class loads; replacing DOMAIN_ROAV afterwards does not
     * change these.
     */
    public static String TERMS_OF_SERVICE = AppConfig.DOMAIN_ROAV + "terms_of_service.html";

    public static String PRIVACY_POLICY = AppConfig.DOMAIN_ROAV + "privacy_policy.html";
}
