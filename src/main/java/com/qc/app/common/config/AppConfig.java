package com.qc.app.common.config;

import android.app.ActivityManager;
import android.content.Context;

/**
 * The app's configuration: the servers it talks to, the keys it sends them, and run-time flags.
 * The server address is a setting: the system property "roav.server" (by default this machine,
 * http://127.0.0.1:8765/), so that runs and tests reach the stand-in server.
 */
public class AppConfig {
    /**
     * Read once, when the class loads; setting the property later changes nothing here.
     */
    private static final String SERVER = System.getProperty("roav.server", "http://127.0.0.1:8765/");

    /**
     * Not final, so the application may replace these before the values are used.
     */
    public static String DOMAIN_ACCOUNT = SERVER;
    public static String DOMAIN_ACCOUNT_ID = System.getProperty("roav.account.id", "roav-app");
    public static String DOMAIN_ACCOUNT_KEY = System.getProperty("roav.account.key", "roav-app-key");
    public static String DOMAIN_ROAV = SERVER;
    /** Where LoginPresenter trades a Google server auth code for an access token (this machine's stand-in). */
    public static String GOOGLE_TOKEN_URL = SERVER + "oauth2/v4/token";

    /** True while a device home screen runs; Splash then does not route again. */
    public static boolean appRunState;
    public static boolean isComeFromConnectionActivity;

    /** Runs under the platform's monkey tester: the screens then skip prompts. */
    public static boolean isMONKEY() {
        return ActivityManager.isUserAMonkey();
    }

    /** The support chat page for a product, given by its prefix ("F1_", "F2_", "F3_"). */
    public static String getChatUrl(Context context, String product) {
        // Example: "F2_" with English gives DOMAIN_ROAV + "chat/F2_en.html". The underscore comes
        // from the prefix itself.
        return DOMAIN_ROAV + "chat/" + product + context.getResources().getConfiguration().getLocales().get(0).getLanguage() + ".html";
    }

    /** The device type the F2 sends to the update and review servers. */
    public static String getDeviceType() {
        return "RoavF2";
    }

    /** The device type the F3 sends to the update and review servers. */
    public static String getF3DeviceType() {
        return "RoavF3";
    }

    /** Reduces a firmware version such as "V1.2.0" to its numeric code ("120"). */
    public static String getVersionCode(String version) {
        // Every non-digit is dropped, so "V1.2.0" gives "120". Null, "" or "beta" give "0".
        String code = version == null ? "" : version.replaceAll("[^0-9]", "");
        return code.isEmpty() ? "0" : code;
    }
}
