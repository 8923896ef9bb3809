package com.belbenex.lvke;

import backend.Backend;

import java.io.IOException;

/**
 * Test helper: one replacement backend (stubs/server) on a loopback port for the test JVM's
 * sandbox, found by the app through the settings lvke.api_hosts and lvke.oss_endpoint. Call from @BeforeClass, before the
 * app reads its settings.
 */
public final class TestBackend {

    private static Backend backend;

    private TestBackend() {
    }

    /** The running backend, back at its seed content. */
    public static synchronized Backend start() throws IOException {
        if (backend == null) {
            backend = Backend.start(0);
        } else {
            backend.reset();
        }
        System.setProperty("lvke.api_hosts", backend.url());
        System.setProperty("lvke.oss_endpoint", backend.url());
        return backend;
    }
}
