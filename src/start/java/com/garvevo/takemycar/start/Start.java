package com.garvevo.takemycar.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: Android is the app's host, and here Robolectric is that host. Runs LaunchLogin, which
 * starts the backend stand-in and opens the launcher activity on it.
 */
public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(LaunchLogin.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
