/*
 * Edits a travel taken from the "TravelBean" extra: its name, summary, public flag and cover. A
 * cover from the gallery or camera is copied to LvKe/temp.jpg under the storage root and processed
 * in HandleImageActivity. On return it is shown and kept as coverFile. saveTravel makes no request
 * when no field and no cover changed. Otherwise SaveTravelTask sends the fields through
 * TravelModifyApi or, with a new cover, gets an upload token and uploads the cover together with
 * the fields. Success copies the fields into travel and sets it as the result.
 */
package com.belbenex.lvke;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.belbenex.lvke.activity.note.HandleImageActivity;
import com.belbenex.lvke.activity.publish.DiaryPublishActivity;
import com.belbenex.lvke.bean.TmpUploadImage;
import com.belbenex.lvke.bean.TravelBean;
import com.belbenex.lvke.bean.base.LkTravel;
import com.belbenex.lvke.util.AppUtil;
import com.belbenex.lvke.util.CoverImageOptions;
import com.belbenex.lvke.util.DialogUtil;
import com.belbenex.lvke.util.FileNameUtil;
import com.belbenex.lvke.utils.FileUtils;
import com.belbenex.lvke.utils.OssConfig;
import com.belbenex.lvke.utils.RequestUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

import app.net.api.OssTokenApi;
import app.net.api.TravelModifyApi;
import app.oss.ImageUploader;
import app.oss.UploadNotifier;
import app.oss.UploadResult;

public class AlterTravelActivity extends BaseActivity {
	/**
	 * Camera output file, saved across recreation so the shot can be found when the camera
	 * returns.
	 */
	String cameraPath;
	String travelDir;
	EditText nameEdit;
	EditText summaryEdit;
	ImageView coverView;
	CheckBox publicCheck;
	TravelBean travel;
	/**
	 * Non-null only from a processed cover's return until a successful save. It counts as a change
	 * in saveTravel and selects the upload path in SaveTravelTask.
	 */
	File coverFile;
	/**
	 * The temp.jpg copy of the chosen cover, or null when the gallery row was not found.
	 */
	private String coverPath;

	/**
	 * 启动Activity时传入的匹配值
	 */
	public final int REQUEST_PICK = 100;
	/**
	 * takePhoto passes the literal 200, which must stay equal to REQUEST_CAMERA.
	 */
	private final int REQUEST_CAMERA = 200;
	private final int REQUEST_CROP = 300;

	/**
	 * 保存修改后的旅行信息，未作修改时直接提示成功
	 */
	static void saveTravel(AlterTravelActivity activity) {
		String name = activity.nameEdit.getText().toString().trim();
		// The name is trimmed first, so a name made only of spaces is rejected.
		if (name.equals("")) {
			activity.showToast("旅行名称不能为空");
		} else {
			String summary = activity.summaryEdit.getText().toString().trim();
			String isPrivate;
			if (activity.publicCheck.isChecked()) {
				isPrivate = "0";
			} else {
				isPrivate = "1";
			}
			// Unchanged fields skip the request. A null stored summary never equals the trimmed
			// text, so a null summary against an empty field ("") still goes to the task.
			if (name.equals(activity.travel.name) && activity.coverFile == null && isPrivate.equals(activity.travel.is_private)
					&& summary.equals(activity.travel.summary)) {
				activity.showToast("修改成功");
			} else {
				// The task dismisses this dialog when it reports success or an error.
				Dialog dialog = DialogUtil.createProgressDialog(activity, "正在保存");
				new SaveTravelTask(activity, name, summary, isPrivate, dialog).execute();
			}
		}
	}

	/**
	 * 弹出选择封面来源的对话框
	 */
	static void showCoverSourceDialog(AlterTravelActivity activity) {
		Dialog dialog = DialogUtil.createListDialog(activity, "选择封面",
				new String[] { "手机相册", "手机拍照" });
		((ListView) dialog.findViewById(R.id.lv_content)).setOnItemClickListener(new CoverSourceListener(activity, dialog));
	}

	/**
	 * 复制封面到LvKe文件夹中，重命名为temp.jpg
	 * 
	 * @param picPath 需要复制的图片路径
	 */
	private String copyCover(String picPath) {
		// Null in gives null out, so a failed gallery lookup reaches HandleImageActivity and the
		// view with a null path.
		if (picPath != null) {
			String path = travelDir + "LvKe";
			File srcFile = new File(picPath);
			AppUtil.copyFile(srcFile, path, "temp.jpg");
			return path + "/temp.jpg";
		}
		return null;
	}

	/**
	 * HandleImageActivity 显示的图片
	 */
	private static TmpUploadImage coverImage(String path) {
		TmpUploadImage image = new TmpUploadImage();
		image.setPath(path);
		// The same path serves as both the working and the original image for HandleImageActivity.
		image.setOriginalPath(path);
		return image;
	}

	/**
	 * 启动相机拍照，照片保存到LvKe/camera文件夹中
	 */
	static void takePhoto(AlterTravelActivity activity) {
		String dir = activity.travelDir + "LvKe/camera";
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		activity.cameraPath = file + "/" + FileNameUtil.generate() + ".jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(activity.cameraPath)));
		activity.startActivityForResult(intent, 200);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_PICK:
			String picPath = null;
			Uri uri = data.getData();
			if (uri != null) {
				String[] proj = { MediaStore.Images.Media.DATA };
				String path = uri.getPath();
				String imageId = null;
				if (path.contains(":")) {
					// A path such as "/document/image:42" becomes the selection "_id=42". Without
					// a colon, the URI is queried with no selection.
					imageId = "_id=" + path.split(":")[1];
				}
				Cursor cursor = getContentResolver().query(uri, proj, imageId, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst())
						picPath = cursor.getString(0);
					cursor.close();
				}
			}
			coverPath = copyCover(picPath);
			Intent handleIntent = new Intent(getApplicationContext(), HandleImageActivity.class);
			handleIntent.putExtra("tmpImg", coverImage(coverPath));
			startActivityForResult(handleIntent, REQUEST_CROP);
			break;
		case REQUEST_CAMERA:
			coverPath = copyCover(cameraPath);
			handleIntent = new Intent(getApplicationContext(), HandleImageActivity.class);
			handleIntent.putExtra("tmpImg", coverImage(coverPath));
			startActivityForResult(handleIntent, REQUEST_CROP);
			break;
		case REQUEST_CROP:
			Drawable drawable = coverView.getDrawable();
			coverView.setImageDrawable(null);
			// The old bitmap is detached before it is recycled, so the view never draws it.
			if (drawable instanceof BitmapDrawable) {
				BitmapDrawable d = (BitmapDrawable) drawable;
				Bitmap bitmap = d.getBitmap();
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
			coverView.setImageBitmap(ImageUtil.loadBitmap(coverPath, null, 240.0F));
			// coverFile is set only for a real path, so a null cover does not count as a change.
			if (coverPath != null) {
				coverFile = new File(coverPath);
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (coverFile != null) {
			// coverFile is the temp.jpg copy and exists only for an unsaved cover, since a
			// successful save clears the field.
			coverFile.delete();
		}

		Drawable drawable = coverView.getDrawable();
		coverView.setImageDrawable(null);
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable d = (BitmapDrawable) drawable;
			Bitmap bitmap = d.getBitmap();
			if (bitmap != null) {
				bitmap.recycle();
			}
		}

		// finish is called directly, keeping any result set by an earlier successful save.
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cameraPath", cameraPath);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			cameraPath = savedInstanceState.getString("cameraPath");
		}
		setContentView(R.layout.alter_travel_older);

		travelDir = AppUtil.getStorageRoot();
		// Required in the starting intent. Its name must also be non-null, as onCreate reads both
		// without checks.
		travel = (TravelBean) getIntent().getParcelableExtra("TravelBean");

		nameEdit = findViewById(R.id.et_travel_name);
		summaryEdit = findViewById(R.id.et_travel_summary);
		publicCheck = findViewById(R.id.cb_is_public);
		coverView = findViewById(R.id.iv_cover);

		findViewById(R.id.ib_back).setOnClickListener(clickListener);
		coverView.setOnClickListener(clickListener);
		findViewById(R.id.bt_add_diary).setOnClickListener(clickListener);
		findViewById(R.id.bt_save).setOnClickListener(clickListener);

		ImageUtil.displayImage(coverView, new CoverImageOptions(240.0F, travel.pic), null);
		nameEdit.setText(travel.name);
		summaryEdit.setText(travel.summary);

		nameEdit.setSelection(travel.name.length());
		summaryEdit.setSelection(travel.summary == null ? 0 : travel.summary.length());
		// Only "0" means public; "1", null or any other value leaves the box unchecked.
		if ("0".equals(travel.is_private)) {
			publicCheck.setChecked(true);
		} else {
			publicCheck.setChecked(false);
		}
	}

	private View.OnClickListener clickListener = new TravelClickListener(this);

	/** 返回、换封面、添加日记、保存 */
	static class TravelClickListener implements View.OnClickListener {
		private final AlterTravelActivity activity;

		TravelClickListener(AlterTravelActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ib_back:
				// Back goes through onBackPressed, so an unsaved cover copy is deleted.
				activity.onBackPressed();
				break;
			case R.id.iv_cover:
				showCoverSourceDialog(activity);
				break;
			case R.id.bt_add_diary:
				LkTravel travel = new LkTravel();
				// The diary screen receives an LkTravel carrying only this travel's id.
				travel.setId(activity.travel.oid);
				activity.startActivity(new Intent(activity, DiaryPublishActivity.class).putExtra("tb", travel));
				break;
			case R.id.bt_save:
				saveTravel(activity);
				break;
			}
		}
	}

	/** 封面来源：0 手机相册，1 手机拍照 */
	static class CoverSourceListener implements AdapterView.OnItemClickListener {
		private final AlterTravelActivity activity;
		private final Dialog dialog;

		CoverSourceListener(AlterTravelActivity activity, Dialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			dialog.dismiss();
			if (position == 0) {
				activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
						activity.REQUEST_PICK);
			} else {
				takePhoto(activity);
			}
		}
	}

	/**
	 * 保存游记：没有新封面时直接修改（modTravel_v2）；有新封面时上传封面（token_type 101），
	 * 上传的回调连同名称、简介和公开与否一起修改
	 */
	static class SaveTravelTask implements TravelModifyApi.TravelModifyListener, OssTokenApi.TokenListener {
		private final AlterTravelActivity activity;
		/**
		 * Keeps the original id and start date alongside the new name, summary and flag; both save
		 * paths send these values.
		 */
		private final TravelBean changed = new TravelBean();
		private final Dialog dialog;
		private final HashMap<String, String> params;

		SaveTravelTask(AlterTravelActivity activity, String name, String summary, String isPrivate, Dialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
			changed.oid = activity.travel.oid;
			changed.start_date = activity.travel.start_date;
			changed.name = name;
			changed.summary = summary;
			changed.is_private = isPrivate;
			// Built once and reused for the modify and token requests and for the upload's app_id,
			// device and version.
			params = RequestUtils.buildRequestParams(activity, activity.currentUser);
		}

		void execute() {
			// Without a new cover, the fields go straight to the modify request. With one, a token
			// is fetched first and the upload carries the fields.
			if (activity.coverFile == null) {
				new TravelModifyApi(params, this).modifyTravel(changed);
			} else {
				new OssTokenApi(params, this).requestToken(101);
			}
		}

		@Override
		public void onModifySuccess(int status, String msg) {
			dialog.dismiss();
			// The edited fields are written back so a later saveTravel compares against them.
			// Clearing coverFile keeps back from deleting the saved cover and stops it counting as
			// a change.
			activity.travel.name = changed.name;
			activity.travel.summary = changed.summary;
			activity.travel.is_private = changed.is_private;
			activity.coverFile = null;
			activity.showToast("修改成功");
			// The updated travel is set as the result, but the screen stays open until back.
			activity.setResult(RESULT_OK, new Intent().putExtra("TravelBean", activity.travel));
		}

		@Override
		public void onModifyError(int status, String msg) {
			dialog.dismiss();
			activity.showToast(msg);
		}

		@Override
		public void onTokenSuccess(OSSFederationCredentialProvider provider, OssConfig config) {
			String uid = activity.userId;
			// A main-looper Handler makes the upload callbacks touch the dialog and views on the
			// UI thread.
			Handler handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					// Code 3 carries an UploadResult whose server callback body must be JSON with
					// Status "Ok"; anything else, or a parse failure, falls through to the error.
					// Code 4 is an error, and other codes are ignored.
					if (msg.what == 3) {
						try {
							String body = ((UploadResult) msg.obj).getResult().getServerCallbackReturnBody();
							if ("Ok".equals(new JSONObject(body).optString("Status"))) {
								onModifySuccess(1, "");
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						onModifyError(0, "服务器出错(OSS)，请稍后再试");
					} else if (msg.what == 4) {
						onModifyError(0, "服务器出错(OSS)，请稍后再试");
					}
				}
			};
			ClientConfiguration configuration = OssConfig.createClientConfiguration();
			OSSClient client = new OSSClient(activity.getApplicationContext(), config.getAccessKeyId(), provider, configuration);
			ImageUploader uploader = new ImageUploader(client, config.getSecurityToken(), new UploadNotifier(handler));
			uploader.setCallbackUrl(config.getAccessKeySecret());
			// The object name is built from the endpoint, user id and travel id. The upload
			// carries the id, start date, name, summary and flag, plus "updateCover" and the
			// request params.
			uploader.uploadTravelImage(FileUtils.buildObjectName(config.getEndpoint(), uid, changed.oid), activity.coverFile.getPath(),
					uid, changed.oid, changed.start_date, changed.name, changed.summary, changed.is_private, "updateCover",
					params.get("app_id"), params.get("device"), params.get("version"));
		}

		@Override
		public void onTokenError(int code, String errorMsg) {
			onModifyError(code, errorMsg);
		}
	}
}
