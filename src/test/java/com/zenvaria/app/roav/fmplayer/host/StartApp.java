package com.zenvaria.app.roav.fmplayer.host;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command: runs the app under Robolectric (see {@link HostSession}), reading actions
 * from standard input until its end; it ends with status 1 when the app stopped. The pom's
 * antrun start runs it as an Ant task ({@link #execute}), which starts {@link #main} in a JVM
 * of its own on Maven's own standard input, output and error: output redirected to a file or a
 * pipe keeps both streams whole.
 */
public class StartApp {
    private String jvm = "";
    private String classpath;

    /** The JVM's options, separated by spaces. */
    public void setJvm(String options) {
        // Trimmed so leading spaces don't make the split below start with an empty option.
        jvm = options.trim();
    }

    public void setClasspath(String path) {
        classpath = path;
    }

    public void execute() throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        command.add("java");
        // A blank option string must add nothing, because splitting an empty string still yields
        // one empty element and java would receive it as an argument.
        if (!jvm.isEmpty()) command.addAll(Arrays.asList(jvm.split("\\s+")));
        command.addAll(Arrays.asList("-classpath", classpath, StartApp.class.getName()));
        // The child takes Maven's own streams, so nothing is copied through this JVM. Any non-zero
        // status fails the Ant task.
        int status = new ProcessBuilder(command).inheritIO().start().waitFor();
        if (status != 0) throw new IllegalStateException("the start command ended with status " + status);
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(HostSession.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Status 1 whenever the session recorded a failure, including the app stopping.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
