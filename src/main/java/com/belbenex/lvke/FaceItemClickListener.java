/*
 * Inserts the tapped face's text into the et_content box of the host activity.
 */
package com.belbenex.lvke;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.belbenex.lvke.util.FaceR;

/**
 * 表情面板（FaceAdapter）的点击：把表情插入输入框 et_content 的光标处
 */
class FaceItemClickListener implements AdapterView.OnItemClickListener {

	private final Activity activity;

	FaceItemClickListener(Activity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		EditText edit = activity.findViewById(R.id.et_content);
		// A negative selection start (no cursor) is raised to 0, so the face then goes at the
		// front of the text.
		edit.getText().insert(Math.max(edit.getSelectionStart(), 0), FaceR.faces[position]);
	}
}
