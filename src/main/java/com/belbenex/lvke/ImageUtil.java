package com.belbenex.lvke;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.TmpNote;
import com.belbenex.lvke.bean.TmpUploadImage;
import com.belbenex.lvke.bean.base.LkNote;
import com.belbenex.lvke.util.AppUtil;
import com.belbenex.lvke.util.CoverImageOptions;
import com.belbenex.lvke.util.DialogUtil;
import com.belbenex.lvke.utils.FileUtils;
import com.belbenex.lvke.utils.NoteUtils;
import com.belbenex.lvke.utils.RequestUtils;
import com.belbenex.lvke.utils.GlideHelper;
import com.belbenex.lvke.utils.OssConfig;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;

import app.net.api.OssClientTask;
import app.net.api.OssTokenApi;
import app.net.api.TravelApi;
import app.oss.ImageUploader;

/**
 * Pictures of the diary and travel screens: a picture shown through displayImage is kept as a file
 * (LvKe/cache/img/, named after its url), so that getCachePath finds it for editing and sharing.
 * An instance saves an edited diary (AlterDiaryActivity): its text and where it shows its place,
 * and a new picture first, uploaded as the publish screen uploads photos (OSS token 100), with the
 * callback op "modify" and the note's id as patchId, which replaces the note's picture.
 */
class ImageUtil implements TravelApi.UpdateNoteListener, OssTokenApi.TokenListener,
		OssClientTask.OssTaskListener, Handler.Callback {

	private final AlterDiaryActivity activity;
	private Dialog dialog;
	private TmpNote note;
	private HashMap<String, String> params;

	ImageUtil(AlterDiaryActivity activity) {
		this.activity = activity;
	}

	/**
	 * Refuses a diary left without text and picture; the location is sent when the box is checked
	 * and the coordinates are known, and closed when it is unchecked.
	 */
	void execute() {
		String content = activity.contentEdit.getText().toString().trim();
		if (content.equals("") && activity.picPath == null) {
			activity.showShortToast("内容不能为空");
			return;
		}
		note = new TmpNote();
		note.setUid(activity.userId);
		note.setId(activity.diary.getId());
		note.setText(content);
		String flag = "N";
		if (!activity.locationCheck.isChecked()) {
			flag += ",A";
			note.setShowLocaton(0);
		} else {
			try {
				note.setLatitude(Double.parseDouble(activity.savedLatitude));
				note.setLongitude(Double.parseDouble(activity.savedLongitude));
				note.setAddress(activity.locationName);
				note.setPoiId("");
				note.setShowLocaton(1);
				flag += ",A";
			} catch (RuntimeException e) {
				// No coordinates: the location stays as it is.
			}
		}
		note.setUpdateFlag(flag);
		dialog = DialogUtil.showProgressDialog(activity, "正在保存");
		params = RequestUtils.buildRequestParams(activity, activity.currentUser);
		if (activity.picChanged) {
			new OssTokenApi(params, this).requestToken(100);
		} else {
			updateNote();
		}
	}

	private void updateNote() {
		TravelApi api = new TravelApi();
		api.setExtraParams(params);
		api.setOnUpdateNoteListener(this);
		api.updateNote(note);
	}

	@Override
	public void onTokenSuccess(OSSFederationCredentialProvider credentialProvider, OssConfig config) {
		OssClientTask.start(activity, config, credentialProvider, this, new Handler(Looper.getMainLooper(), this));
	}

	@Override
	public void onTokenError(int tokenRequestType, String errMessage) {
		onNoteUpdateError(tokenRequestType, null, errMessage);
	}

	@Override
	public void onTaskSucceeded(ImageUploader uploader) {
		TmpUploadImage image = new TmpUploadImage();
		image.setPath(activity.picPath);
		image.setFileName(FileUtils.buildFileName(activity.userId + "_" + note.getId(), activity.picPath));
		image.setAddress("");
		image.setCreaTime("");
		uploader.uploadTmpImage(image, activity.userId, "modify", params.get("app_id"),
				params.get("device"), params.get("version"), note.getId());
	}

	@Override
	public void onTaskFailed() {
		onNoteUpdateError(0, null, "图片上传失败");
	}

	/** UploadNotifier: 3 the picture is stored (then the text is saved), 4 a failure */
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 3) {
			updateNote();
		} else if (msg.what == 4) {
			onTaskFailed();
		}
		return true;
	}

	@Override
	public void onNoteUpdated(LkNote note) {
		dialog.dismiss();
		activity.showShortToast("笔记已保存");
		NoteUtils.notifyNoteUpdated(note, activity);
		activity.finish();
	}

	@Override
	public void onNoteUpdateError(int statusCode, String id, String msg) {
		dialog.dismiss();
		activity.showToast(msg);
	}

	/**
	 * The cached file of url, or null while it has not been shown (or url is empty).
	 */
	static String getCachePath(String url) {
		if (url == null || url.equals("")) {
			return null;
		}
		File file = cacheFile(url);
		return file.exists() ? file.getPath() : null;
	}

	/**
	 * The picture at path, scaled down (by powers of two) until its longer side is at most size
	 * dp; null when there is no such picture.
	 */
	static Bitmap loadBitmap(String path, BitmapFactory.Options options, float size) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		if (options == null) {
			options = new BitmapFactory.Options();
		}
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		float max = size * (App.density > 0 ? App.density : 1);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= max) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Fetches options.url (through Glide), keeps it in the cache and shows it in view at
	 * options.size, unless the view was given another url meanwhile (a reused list row); listener
	 * (may be null) hears when it is shown. The view's tag is the url.
	 */
	static void displayImage(final ImageView view, final CoverImageOptions options, final Runnable listener) {
		view.setTag(options.url);
		if (options.url == null || options.url.equals("")) {
			return;
		}
		GlideHelper.getRequestManager(view.getContext()).downloadOnly().load(options.url).into(new CustomTarget<File>() {
			@Override
			public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
				File cached = cacheFile(options.url);
				AppUtil.copyFile(resource, cached.getParent(), cached.getName());
				if (!options.url.equals(view.getTag())) {
					return;
				}
				view.setImageBitmap(loadBitmap(cached.getPath(), null, options.size));
				if (listener != null) {
					listener.run();
				}
			}

			@Override
			public void onLoadCleared(@Nullable Drawable placeholder) {
			}
		});
	}

	private static File cacheFile(String url) {
		String name;
		try {
			name = new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))).toString(16);
		} catch (Exception e) {
			name = String.valueOf(url.hashCode());
		}
		return new File(AppUtil.getStorageRoot() + "LvKe/cache/img", name + ".jpg");
	}
}
