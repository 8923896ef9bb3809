package com.belbenex.lvke;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The older screens' lists of pictured rows (layout more_item): texts(row) gives a row's picture
 * url, name and a line of text.
 */
abstract class PictureRowsAdapter extends TextRowsAdapter {

	PictureRowsAdapter(BaseActivity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String[] texts = texts(getItem(position));
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.more_item, parent, false);
		}
		((BaseActivity) activity).imageLoader.display((ImageView) convertView.findViewById(R.id.iv), texts[0]);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(texts[1]);
		((TextView) convertView.findViewById(R.id.tv_content)).setText(texts[2]);
		return convertView;
	}
}
