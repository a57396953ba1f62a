package com.beltavia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.beltavia.server.BackendServer;

import java.util.function.BooleanSupplier;

/** The local server replacement, started once for the tests, and waiting for the app's HTTP callbacks. */
public final class LocalServer {

    private static BackendServer server;

    private LocalServer() {
    }

    /** Starts the server on a free port if needed and points server.url at it. */
    public static synchronized BackendServer get() {
        if (server == null) {
            try {
                server = BackendServer.start(0);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
        // each Robolectric sandbox (test configuration) has its own server: point the app at this one
        System.setProperty("server.url", server.url());
        return server;
    }

    /** Runs the main looper until the condition holds (the app's HTTP answers arrive there); fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
