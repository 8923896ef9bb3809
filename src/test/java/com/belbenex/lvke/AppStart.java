package com.belbenex.lvke;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.belbenex.lvke.activity.index.IndexActivity;
import com.belbenex.lvke.activity.index.LoadingActivity;
import com.belbenex.lvke.bean.UserBean;
import com.belbenex.lvke.utils.AppConfig;
import com.belbenex.lvke.utils.UserInfoUtils;

import backend.Backend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Test helper: the app's start as a user goes through it, and the screens it opens. */
public final class AppStart {

    private AppStart() {
    }

    /**
     * A user already logged in on this device: a session on the backend, kept by the app the way
     * its login screens keep it (UserInfoUtils.saveUser). For tests of jobs that start logged in.
     */
    public static void loggedIn(Backend backend, String uid) {
        backend.store.users.get(uid).token = "session-" + uid;
        UserBean user = new UserBean();
        user.u_id = uid;
        user.u_name = backend.store.users.get(uid).userName;
        user.u_biji_token = "session-" + uid;
        user.u_phone_bind = backend.store.users.get(uid).phone == null || backend.store.users.get(uid).phone.isEmpty() ? "0" : "1";
        UserInfoUtils.saveUser(RuntimeEnvironment.getApplication(), user);
        // the app has run on this device before: its first start of a version drops the user table
        Context context = RuntimeEnvironment.getApplication();
        try {
            int version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            AppConfig.prefs.edit().putBoolean(AppConfig.firstOpenKey + "_" + version, false).commit();
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The launcher activity the manifest names, created and resumed. */
    public static LoadingActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        Screen.assertTappable(loading);
        return loading;
    }

    /** From the launcher, agreeing to the privacy notice, to the home screen. */
    public static IndexActivity home() {
        LoadingActivity loading = launch();
        Screen.waitFor(() -> Screen.find(R.id.btn_agree) != null, 10000);
        View agree = Screen.find(R.id.btn_agree);
        assertNotNull("privacy notice", agree);
        agree.performClick();
        return next(loading, IndexActivity.class);
    }

    /** Waits for the activity that from starts, then creates and resumes it; its taps show (Screen.assertTappable). */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Screen.waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null, 10000);
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        T shown = Robolectric.buildActivity(type, intent).setup().get();
        Screen.assertTappable(shown);
        return shown;
    }
}
