/*
 * Handles a tap in the avatar source dialog. The dialog closes first. Row 0 then opens the image
 * picker, and any other row starts the camera through UploadAvatarActivity.
 */
package com.belbenex.lvke;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * The avatar source list ("手机相册", "手机拍照"): the system picker (request 100) or the camera.
 */
class AvatarSourceItemClickListener implements AdapterView.OnItemClickListener {
	private final Activity activity;
	private final Dialog dialog;

	AvatarSourceItemClickListener(Activity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dialog.dismiss();
		// On any row but 0, a host that is not an UploadAvatarActivity gets nothing beyond the
		// closed dialog.
		if (position == 0) {
			Intent pick = new Intent(Intent.ACTION_PICK);
			pick.setType("image/*");
			activity.startActivityForResult(pick, 100);
		} else if (activity instanceof UploadAvatarActivity) {
			UploadAvatarActivity.takePhoto((UploadAvatarActivity) activity);
		}
	}
}
