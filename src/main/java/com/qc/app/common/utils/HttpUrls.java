package com.qc.app.common.utils;

/**
 * Server addresses. They are settings: the defaults point at the stand-in server on this
 * machine, and the application may set other values before use.
 */
public class HttpUrls {

    /** Base of the server: AppConfig's setting (the stand-in server on this machine). */
    public static String HOST = com.qc.app.common.config.AppConfig.DOMAIN_ROAV;

    /** Firmware upgrade check (POST, JSON body). */
    public static String UPGRADE_URL = HOST + "firmware/check";

    public static String TERMS_OF_SERVICE = HOST + "terms_of_service.html";

    public static String PRIVACY_POLICY = HOST + "privacy_policy.html";
}
