package com.qc.app.common.utils;

/**
 * Server addresses. They are settings: the defaults point at the stand-in server on this
 * machine, and the application may set other values before use.
 */
public class HttpUrls {

    /** Base of the stand-in server on this machine. */
    public static String HOST = "http://127.0.0.1:8080/";

    /** Firmware upgrade check (POST, JSON body). */
    public static String UPGRADE_URL = HOST + "v1/ota/upgrade";

    public static String TERMS_OF_SERVICE = HOST + "terms_of_service.html";

    public static String PRIVACY_POLICY = HOST + "privacy_policy.html";
}
