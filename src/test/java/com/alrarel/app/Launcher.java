package com.alrarel.app;

import com.alrarel.stubserver.StubServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The host's part of the start: serves the stand-in backends, then starts the app under Robolectric
 * (AppStartTest), which prints the texts of the screen it reaches and saves target/screens/welcome.png.
 */
public class Launcher {
    public static void main(String[] args) throws Exception {
        StubServer.start();
        Result result = new JUnitCore().run(AppStartTest.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
