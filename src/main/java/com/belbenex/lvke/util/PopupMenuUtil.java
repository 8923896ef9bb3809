package com.belbenex.lvke.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * A small menu under a view. The ListView returned holds the items; its tag is the PopupWindow,
 * which the caller's item listener dismisses.
 */
public class PopupMenuUtil {

	public static ListView showMenu(Context context, View anchor, String[] items) {
		ListView listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		listView.setBackgroundColor(0xFFFFFFFF);
		PopupWindow popup = new PopupWindow(listView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside dismiss the menu.
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.setOutsideTouchable(true);
		listView.setTag(popup);
		popup.showAsDropDown(anchor);
		return listView;
	}
}
