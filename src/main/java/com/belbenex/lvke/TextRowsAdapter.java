package com.belbenex.lvke;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The older screens' plain lists: a row of one or two texts (Android's simple_list_item_1 / _2)
 * for each item of rows().
 */
abstract class TextRowsAdapter extends BaseAdapter {
	final Activity activity;

	TextRowsAdapter(Activity activity) {
		this.activity = activity;
	}

	/** The items, or null for none yet. */
	abstract List<?> rows();

	/** A row's texts: one, or a title and a second line. */
	abstract String[] texts(Object row);

	@Override
	public int getCount() {
		return rows() == null ? 0 : rows().size();
	}

	@Override
	public Object getItem(int position) {
		return rows().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String[] texts = texts(getItem(position));
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(texts.length == 1
					? android.R.layout.simple_list_item_1 : android.R.layout.simple_list_item_2, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(texts[0]);
		if (texts.length > 1) {
			((TextView) convertView.findViewById(android.R.id.text2)).setText(texts[1]);
		}
		return convertView;
	}
}
