// Stand-in for AMap's MapsInitializer: keeps the privacy consent (shown, contained, agreed) in the
// app's preferences. The map, location and search stand-ins refuse to start until all three are
// set, as the real SDKs do.
package com.amap.api.maps;

import android.content.Context;
import android.content.SharedPreferences;

public class MapsInitializer {

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("amap_privacy", Context.MODE_PRIVATE);
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        prefs(context).edit().putBoolean("contains", isContains).putBoolean("show", isShow).apply();
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        prefs(context).edit().putBoolean("agree", isAgree).apply();
    }

    public static boolean isPrivacyAgreed(Context context) {
        SharedPreferences prefs = prefs(context);
        return prefs.getBoolean("contains", false) && prefs.getBoolean("show", false) && prefs.getBoolean("agree", false);
    }
}
