package com.belbenex.lvke.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the older screens.
 */
public class NetworkUtils {

	/**
	 * The type of the connected network (ConnectivityManager.TYPE_*), or -1 when there is none.
	 * A given slot in typeName receives the network's type name ("WIFI", "MOBILE" ...).
	 */
	public static int getNetworkType(Context context, String... typeName) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		if (typeName.length > 0) {
			typeName[0] = info.getTypeName();
		}
		return info.getType();
	}
}
