/*
 * Starts the school HTTP server once per run on a free port. It publishes the server's URL and
 * data file through system properties before any test class reads them.
 */
package com.zenbevio.uaal;

import com.sun.net.httpserver.HttpServer;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.File;

import school.SchoolServer;

/**
 * Starts the school server's stand-in on 127.0.0.1 before any test, so the app is created pointing
 * at it (school.server); the tests edit its data file (school.state).
 */
public class SchoolServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        File state = new File("target/school/state.txt").getAbsoluteFile();
        state.getParentFile().mkdirs();
        // Port 0 lets the system pick a free port, which is then read back from the server's
        // address.
        HttpServer server = SchoolServer.start(0, state);
        System.setProperty("school.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        System.setProperty("school.state", state.getPath());
    }
}
