// Stand-in for AMap's search ServiceSettings: the privacy consent, shared with the map and location
// stand-ins (kept by MapsInitializer).
package com.amap.api.services.core;

import android.content.Context;

import com.amap.api.maps.MapsInitializer;

public class ServiceSettings {

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        MapsInitializer.updatePrivacyShow(context, isContains, isShow);
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        MapsInitializer.updatePrivacyAgree(context, isAgree);
    }
}
