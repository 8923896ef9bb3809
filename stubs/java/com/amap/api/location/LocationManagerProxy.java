// Stand-in for the older AMap SDK's LocationManagerProxy (no served AMap version has it): the
// called members only, on the location stand-in AMapLocationClient, which reports the position of
// the setting lvke.location. "lbs" (network) is always there; "gps" as setGpsEnable left it.
package com.amap.api.location;

import android.content.Context;

import com.amap.api.maps.MapsInitializer;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

    private final Context context;
    private final Map<AMapLocationListener, AMapLocationClient> clients = new HashMap<>();
    private boolean gpsEnabled;

    private LocationManagerProxy(Context context) {
        this.context = context.getApplicationContext();
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void setGpsEnable(boolean enable) {
        gpsEnabled = enable;
    }

    public boolean isProviderEnabled(String provider) {
        return "lbs".equals(provider) || "gps".equals(provider) && gpsEnabled;
    }

    /**
     * Reports to listener at the stand-in client's interval until removeUpdates. The older SDK
     * asked for no privacy consent; the client it runs on does, so it is given here.
     */
    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        removeUpdates(listener);
        MapsInitializer.updatePrivacyShow(context, true, true);
        MapsInitializer.updatePrivacyAgree(context, true);
        try {
            AMapLocationClient client = new AMapLocationClient(context);
            client.setLocationListener(listener);
            client.startLocation();
            clients.put(listener, client);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        AMapLocationClient client = clients.remove(listener);
        if (client != null) {
            client.onDestroy();
        }
    }

    public void destory() {
        for (AMapLocationClient client : clients.values()) {
            client.onDestroy();
        }
        clients.clear();
    }
}
