package com.belbenex.lvke;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Test helper: what Android does when the app's process starts and Robolectric leaves out. Call
 * from @Before, before the first activity.
 */
public final class Host {

    private Host() {
    }

    /** Starts the content providers the manifest declares (BasePopup's initializer among them). */
    @SuppressWarnings("unchecked")
    public static void startProviders() throws Exception {
        // BasePopup keeps the process's Application in a static; each Robolectric test is a new
        // process with a new Application.
        Field application = razerdp.basepopup.BasePopupSDK.class.getDeclaredField("mApplicationContext");
        application.setAccessible(true);
        application.set(null, null);
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        ProviderInfo[] providers = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(pkg, PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
            Robolectric.setupContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name), provider.authority);
        }
    }
}
