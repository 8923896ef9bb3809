package com.belbenex.lvke;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.TmpNote;
import com.belbenex.lvke.bean.base.LkNote;
import com.belbenex.lvke.util.AppUtil;
import com.belbenex.lvke.util.CoverImageOptions;
import com.belbenex.lvke.util.DialogUtil;
import com.belbenex.lvke.utils.NoteUtils;
import com.belbenex.lvke.utils.RequestUtils;
import com.belbenex.lvke.utils.GlideHelper;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

import app.net.api.TravelApi;

/**
 * Pictures of the diary and travel screens: a picture shown through displayImage is kept as a file
 * (LvKe/cache/img/, named after its url), so that getCachePath finds it for editing and sharing.
 * An instance saves an edited diary (AlterDiaryActivity): its text and where it shows its place.
 */
class ImageUtil implements TravelApi.UpdateNoteListener {

	private final AlterDiaryActivity activity;
	private Dialog dialog;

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
		TmpNote note = new TmpNote();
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
		TravelApi api = new TravelApi();
		api.setExtraParams(RequestUtils.buildRequestParams(activity, activity.currentUser));
		api.setOnUpdateNoteListener(this);
		api.updateNote(note);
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
