package com.belbenex.lvke;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.belbenex.lvke.activity.address.ChooseAddressActivity;

/**
 * The clicks of a diary's screens: editing one (AlterDiaryActivity) and reading them
 * (DiaryContentActivity).
 */
class DiaryClickListener implements View.OnClickListener {

	private final Activity activity;

	DiaryClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity instanceof AlterDiaryActivity) {
			onAlterDiaryClick((AlterDiaryActivity) activity, v);
		} else {
			onDiaryContentClick((DiaryContentActivity) activity, v);
		}
	}

	private static void onAlterDiaryClick(AlterDiaryActivity activity, View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			activity.onBackPressed();
			break;
		case R.id.bt_save:
			AlterDiaryActivity.saveDiary(activity);
			break;
		case R.id.iv_pic:
			AlterDiaryActivity.showPicSourceDialog(activity);
			break;
		case R.id.ib_face:
			// The face grid opens over the bottom of the screen, and a second tap closes it.
			FrameLayout content = activity.findViewById(android.R.id.content);
			if (activity.facePanel.getParent() == null) {
				((FrameLayout.LayoutParams) activity.facePanel.getLayoutParams()).gravity = Gravity.BOTTOM;
				content.addView(activity.facePanel);
			} else {
				content.removeView(activity.facePanel);
			}
			break;
		case R.id.bt_choose_pic_address:
		case R.id.bt_choose_current_address:
			// The place near the picture's or the device's position, picked from the address list.
			activity.isPicLocation = v.getId() == R.id.bt_choose_pic_address;
			Intent intent = new Intent(activity, ChooseAddressActivity.class);
			intent.putExtra("did", activity.diary.getId());
			intent.putExtra("address", activity.diary.location);
			activity.startActivityForResult(intent, 400);
			break;
		}
	}

	private static void onDiaryContentClick(DiaryContentActivity activity, View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			activity.finish();
			break;
		case R.id.ib_index:
			activity.openIndexActivity();
			break;
		case R.id.ib_like:
			DiaryContentActivity.likeDiary(activity);
			break;
		case R.id.ib_reply_diary:
			DiaryContentActivity.writeComment(activity, null);
			break;
		case R.id.ib_share_diary:
			DiaryContentActivity.showShareDialog(activity);
			break;
		case R.id.ib_report_diary:
			DiaryContentActivity.showReportDialog(activity);
			break;
		case R.id.tv:
			// The progress text retries reading the diary of a message.
			if (activity.messageDid != null) {
				activity.loadCurrentUser();
			}
			break;
		}
	}
}
