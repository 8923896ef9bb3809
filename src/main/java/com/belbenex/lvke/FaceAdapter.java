package com.belbenex.lvke;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belbenex.lvke.util.FaceR;

/**
 * The face grid of the older screens (a diary's text, a private message): one cell a face of
 * FaceR.faces, position for position.
 */
class FaceAdapter extends BaseAdapter {

	private final Activity activity;

	FaceAdapter(Activity activity, byte unused) {
		this.activity = activity;
	}

	public int getCount() {
		return FaceR.faces.length;
	}

	public Object getItem(int position) {
		return FaceR.faces[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			view = new TextView(activity);
			view.setGravity(Gravity.CENTER);
			view.setTextSize(24);
		}
		view.setText(FaceR.faces[position]);
		return view;
	}
}
