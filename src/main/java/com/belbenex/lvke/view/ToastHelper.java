package com.belbenex.lvke.view;

import android.app.Application;
import android.widget.Toast;

/**
 * One toast at a time: a new one replaces the one still showing. duration is in milliseconds,
 * 0 for the short default; over 2000 ms shows a long toast.
 */
public class ToastHelper {

	private static Toast toast;

	public static void show(Application application, String text, long duration) {
		cancel();
		toast = Toast.makeText(application, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void cancel() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}
}
