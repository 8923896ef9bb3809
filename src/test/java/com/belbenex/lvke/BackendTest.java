package com.belbenex.lvke;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import static org.junit.Assert.assertNotNull;

import org.junit.Before;
import org.junit.BeforeClass;

import backend.Backend;

/**
 * Base of the tests that run the app against the replacement backend: one backend for the test
 * JVM, back at its seed content before each test, and the app's process started as Android does.
 */
public abstract class BackendTest {

    protected static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = TestBackend.start();
    }

    @Before
    public void process() throws Exception {
        backend.reset();
        Host.startProviders();
    }

    /** Taps a view as a user does, slower than the screens' double-tap guard (500 ms). */
    protected static void tap(Activity activity, int id) {
        Screen.waitFor(() -> false, 550);
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
