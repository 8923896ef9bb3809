package com.belbenex.lvke;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The README's start command: starts the replacement backend (stubs/server) unless lvke.api_hosts
 * names one, then Robolectric (the host) starts the launcher activity that the manifest names and
 * lets the start run as a user would (agreeing to the privacy notice), following the activities it
 * opens, and prints each screen: the activity and the texts it shows.
 * Not part of the test run (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @BeforeClass
    public static void backend() throws Exception {
        if (System.getProperty("lvke.api_hosts") == null) {
            TestBackend.start();
        }
        System.out.println("== backend: " + System.getProperty("lvke.api_hosts"));
    }

    @Before
    public void process() throws Exception {
        Host.startProviders();
    }

    @Test
    public void start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity shown = Robolectric.buildActivity(launchedClass(launch), launch).setup().get();
        long millis = Long.getLong("lvke.start.seconds", 8) * 1000;
        List<Activity> covered = new ArrayList<>();
        while (true) {
            Activity current = shown;
            Screen.waitFor(() -> Screen.find(R.id.btn_agree) != null
                    || Shadows.shadowOf(current).peekNextStartedActivity() != null, millis);
            print(current, covered);
            View agree = Screen.find(R.id.btn_agree);
            if (agree != null) {
                System.out.println("  (agreeing)");
                agree.performClick();
                Screen.waitFor(() -> Screen.find(R.id.btn_agree) == null, millis);
                continue;
            }
            Intent next = Shadows.shadowOf(current).getNextStartedActivity();
            if (next == null) {
                break;
            }
            covered.add(current);
            shown = Robolectric.buildActivity(launchedClass(next), next).setup().get();
        }
    }

    private static void print(Activity activity, List<Activity> covered) {
        System.out.println("== screen: " + activity.getClass().getName());
        for (String text : Screen.texts(covered.toArray(new Activity[0]))) {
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
