/*
 * Lets the user replace the avatar through four chained activity results. A gallery pick or camera
 * shot goes to HandleImageActivity, and its result is sent to the system crop action, which writes
 * a square image to cropPath. The crop's result starts the upload. Each step's request code names
 * the next step, and only RESULT_OK moves the chain on, so a cancel at any step just ends it.
 * photoPath survives recreation through the saved state, the upload stores the returned url in the
 * user's account row, and the screen opens only when avatarUrl equals one fixed url.
 */
package com.belbenex.lvke;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.belbenex.lvke.activity.index.IndexActivity;
import com.belbenex.lvke.activity.note.HandleImageActivity;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.TmpUploadImage;
import com.belbenex.lvke.db.AccountTable;
import com.belbenex.lvke.db.DbHelper;
import com.belbenex.lvke.util.AppUtil;
import com.belbenex.lvke.util.DialogUtil;
import com.belbenex.lvke.util.FileNameUtil;
import com.belbenex.lvke.utils.RequestUtils;

import java.io.File;

import app.database.UserColumns;
import app.net.api.AvatarUploader;

public class UploadAvatarActivity extends BaseActivity {
	/**
	 * REQUEST_GALLERY and REQUEST_CAMERA lead to REQUEST_CROP (HandleImageActivity), which leads
	 * to REQUEST_RESULT (the crop), which leads to the upload.
	 */
	public final int REQUEST_GALLERY = 100;
	private final int REQUEST_CAMERA = 200;
	private final int REQUEST_CROP = 300;
	private final int REQUEST_RESULT = 400;
	
	String storageDir;
	String photoPath;
	/**
	 * One fixed file set in onCreate; every crop overwrites it and the upload reads it.
	 */
	String cropPath;
	
	ImageButton backButton;
	ImageView avatarView;
	Button chooseAvatarButton;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Intent i = null;
		
		// Any result code other than RESULT_OK, such as a cancel, does nothing, so the chain stops
		// there.
		switch (resultCode) {
			case Activity.RESULT_OK: 
				switch (requestCode) {
					case REQUEST_GALLERY:
						// HandleImageActivity shows a file: the picked image is copied to one first.
						photoPath = copyPicked(data.getData());
						if (photoPath == null) {
							showShortToast("图片读取失败");
							break;
						}
						i = new Intent(getApplicationContext(), HandleImageActivity.class);
						i.putExtra("tmpImg", imageOf(photoPath));
						startActivityForResult(i, REQUEST_CROP);
						break;
						
					// Relies on photoPath set by takePhoto, restored from the saved state if the
					// screen was recreated.
					case REQUEST_CAMERA:
						i = new Intent(getApplicationContext(), HandleImageActivity.class);
						i.putExtra("tmpImg", imageOf(photoPath));
						startActivityForResult(i, REQUEST_CROP);
						break;
						
					case REQUEST_CROP:
						
						// HandleImageActivity hands back a TmpUploadImage, and its original path
						// is the picture sent to the crop.
						String path = ((TmpUploadImage) data.getParcelableExtra("new_tmp_upload_image")).getOriginalPath();
						
						Uri uri = Uri.fromFile(new File(path));
						
						Intent cropIntent = new Intent("com.android.camera.action.CROP");
						cropIntent.setDataAndType(uri, "image/*");
						cropIntent.putExtra("crop", "true");
						// aspectX aspectY 是宽高的比例
						cropIntent.putExtra("aspectX", 1);
						cropIntent.putExtra("aspectY", 1);
						// outputX outputY 是裁剪图片宽高
						cropIntent.putExtra("output", Uri.fromFile(new File(cropPath)));
						// The output size is 200 density-independent pixels converted to real
						// pixels: at App.density 2.0 that is 400 by 400.
						cropIntent.putExtra("outputX", (int) (200 * App.density));
						cropIntent.putExtra("outputY", (int) (200 * App.density));
						// With no data returned, the crop is read from cropPath, the file named by
						// the "output" extra.
						cropIntent.putExtra("return-data", false);
						startActivityForResult(cropIntent, REQUEST_RESULT);
						break;
						
					case REQUEST_RESULT:
						
						// The dialog goes to the task, whose success and failure callbacks dismiss
						// it.
						Dialog pd = DialogUtil.showProgressDialog(this, "正在上传头像");
						new AvatarUploadTask(this, pd).start(new Void[0]);
						break;
					default: 
						break;
				}
			default: 
				break;
		}
	}
	
	private View.OnClickListener clickListener = new UploadAvatarClickListener(this);

	/**
	 * Path and original path both point at the one file.
	 */
	private static TmpUploadImage imageOf(String path) {
		TmpUploadImage image = new TmpUploadImage();
		image.setPath(path);
		image.setOriginalPath(path);
		return image;
	}

	/** The picked image (a content or file Uri) copied to a file of its own; null if unreadable. */
	private String copyPicked(Uri uri) {
		File dir = new File(storageDir + "LvKe/camera");
		dir.mkdirs();
		File file = new File(dir, FileNameUtil.createFileName() + ".jpg");
		try {
			// Any exception while opening the Uri or copying returns null, which the gallery
			// branch turns into a toast.
			AppUtil.copy(getContentResolver().openInputStream(uri), file);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return file.getPath();
	}
	
	// 选择头像来源：相册或拍照
	static void showChooseDialog(UploadAvatarActivity activity) {
		Dialog dialog = DialogUtil.showListDialog(activity, "选择头像",
				new String[]{"手机相册", "手机拍照"});
		((ListView) dialog.findViewById(R.id.lv_content)).setOnItemClickListener(
				new AvatarSourceItemClickListener(activity, dialog));
	}
	
	static void takePhoto(UploadAvatarActivity activity) {
		String dirPath = activity.storageDir + "LvKe/camera";
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// photoPath is set before the camera starts because the camera writes to it through the
		// "output" extra and the REQUEST_CAMERA branch reads it afterwards.
		activity.photoPath = dir + "/" + FileNameUtil.createFileName() + ".jpg";
		Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
		i.putExtra("output", Uri.fromFile(new File(activity.photoPath)));
		activity.startActivityForResult(i, activity.REQUEST_CAMERA);
	}
	
	@Override
	public void onBackPressed() {
		Intent i = new Intent(getApplicationContext(), IndexActivity.class);
		// REORDER_TO_FRONT brings an existing IndexActivity forward instead of stacking a new one,
		// and finish then removes this screen.
		i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(i);
		finish();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photoPath", photoPath);
	}
	
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		if (b != null) {
			// Restores the camera target that takePhoto set before the activity was recreated.
			photoPath = b.getString("photoPath");
		}
		
		// When avatarUrl differs from this url, the screen leaves at once through onBackPressed,
		// and its views, storageDir and cropPath are never set.
		if ("http://www.avatar-host.example/uc_server/images/noavatar_middle.gif".equals(avatarUrl)) {
			setContentView(R.layout.upload_avatar);
			
			storageDir = AppUtil.getStorageDir();
			cropPath = storageDir + "LvKe" + "/" + "crop" + ".jpg";
			
			backButton = findViewById(R.id.ib_back);
			avatarView = findViewById(R.id.iv_avatar);
			chooseAvatarButton = findViewById(R.id.bt_choose_avatar);
			
			backButton.setOnClickListener(clickListener);
			chooseAvatarButton.setOnClickListener(clickListener);
		}
		else {
			onBackPressed();
		}
	}

	private static final class UploadAvatarClickListener implements View.OnClickListener {
		private final UploadAvatarActivity activity;

		UploadAvatarClickListener(UploadAvatarActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Only the back button and the choose button get this listener, so any other id is the
			// choose button.
			if (v.getId() == R.id.ib_back) {
				activity.onBackPressed();
			} else {
				showChooseDialog(activity);
			}
		}
	}

	/**
	 * Uploads the crop at cropPath as the avatar (AvatarUploader: OSS token 102, then the upload
	 * whose callback sets it); the new url is kept in the user's row and shown.
	 */
	private static final class AvatarUploadTask implements AvatarUploader.AvatarUpdateListener {
		private final UploadAvatarActivity activity;
		private final Dialog dialog;

		AvatarUploadTask(UploadAvatarActivity activity, Dialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		void start(Void... unused) {
			AvatarUploader uploader = new AvatarUploader(activity.getApplicationContext(), this);
			uploader.setUserId(activity.userId);
			uploader.setAuthParams(RequestUtils.buildRequestParams(activity, activity.currentUser));
			uploader.setLocalFilePath(activity.cropPath);
			uploader.requestCredentials();
		}

		@Override
		public void onAvatarUploaded(final String avatarAddr) {
			// The listener's calls go through runOnUiThread because they touch views and the
			// dialog.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DbHelper helper = new DbHelper(activity.getApplicationContext());
					// The new url is bound as a parameter and written to the row of the logged-in
					// userId.
					helper.db.execSQL("UPDATE " + AccountTable.USER + " SET " + UserColumns.avatarUrl + "=? WHERE "
							+ UserColumns.userId + "=?", new Object[]{avatarAddr, activity.userId});
					helper.db.close();
					dialog.dismiss();
					// The local crop is shown; the uploaded url is not fetched.
					activity.avatarView.setImageBitmap(BitmapFactory.decodeFile(activity.cropPath));
					activity.showShortToast("头像上传成功");
				}
			});
		}

		@Override
		public void onUploadFailed(int uploadType, final String errorMessage) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
					activity.showShortToast(errorMessage);
				}
			});
		}

		@Override
		public void onUploadProgress(int progress) {
		}
	}
}
