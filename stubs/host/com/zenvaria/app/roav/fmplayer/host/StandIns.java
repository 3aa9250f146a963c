package com.zenvaria.app.roav.fmplayer.host;

import android.app.Application;

/**
 * Starts the stand-ins from stubs/ that the app needs on this machine (servers, devices), for
 * the start command and the tests.
 */
public class StandIns {
    public static void start(Application app) {
    }
}
