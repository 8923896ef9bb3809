package com.belbenex.lvke;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The README's start command: Robolectric (the host) starts the launcher activity that the
 * manifest names, lets the startup run for lvke.start.seconds, and prints what the screen shows.
 * The API hosts come from the system property lvke.api_hosts (see README).
 * Not part of the test run (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(launchedClass(launch), launch).setup().get();
        long seconds = Long.getLong("lvke.start.seconds", 8);
        Screen.waitFor(() -> false, seconds * 1000);
        Activity shown = activity;
        Intent next;
        // follow the activities the launcher started, as a device would
        while ((next = Shadows.shadowOf(shown).getNextStartedActivity()) != null) {
            shown = Robolectric.buildActivity(launchedClass(next), next).setup().get();
            Screen.waitFor(() -> false, seconds * 1000);
        }
        System.out.println("== screen: " + shown.getClass().getName());
        for (String text : Screen.texts()) {
            System.out.println("  " + text);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launchedClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
