package com.zenvaria.app.roav.fmplayer.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command: runs the app under Robolectric (see {@link HostSession}), reading actions
 * from standard input until its end.
 */
public class StartApp {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(HostSession.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
