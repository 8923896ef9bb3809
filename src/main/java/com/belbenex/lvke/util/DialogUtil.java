package com.belbenex.lvke.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belbenex.lvke.R;

/**
 * Dialogs of the older screens. Each is shown as it is made; the caller dismisses it.
 */
public class DialogUtil {

	/**
	 * An empty dialog (theme 0: the activity's) for the caller's content view.
	 */
	public static Dialog createDialog(Activity activity, int theme) {
		Dialog dialog = new Dialog(activity, theme);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/**
	 * A title over a list of items (ListView R.id.lv_content); the caller listens to its clicks.
	 */
	public static Dialog createListDialog(Activity activity, String title, String[] items) {
		Dialog dialog = createDialog(activity, 0);
		dialog.setContentView(R.layout.dialog_list);
		((TextView) dialog.findViewById(R.id.tv_title)).setText(title);
		((ListView) dialog.findViewById(R.id.lv_content)).setAdapter(
				new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
		dialog.show();
		return dialog;
	}

	public static Dialog showListDialog(Activity activity, String title, String[] items) {
		return createListDialog(activity, title, items);
	}

	public static Dialog createProgressDialog(Activity activity, String message) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	public static Dialog showProgressDialog(Activity activity, String message) {
		return createProgressDialog(activity, message);
	}
}
