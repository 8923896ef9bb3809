package com.belbenex.lvke;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belbenex.lvke.app.App;
import com.belbenex.lvke.util.AppUtil;
import com.belbenex.lvke.util.CoverImageOptions;
import com.belbenex.lvke.utils.GlideHelper;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Pictures of the diary and travel screens: a picture shown through displayImage is kept as a file
 * (LvKe/cache/img/, named after its url), so that getCachePath finds it for editing and sharing.
 */
class ImageUtil {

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
	 * options.size; listener (may be null) hears when it is shown.
	 */
	static void displayImage(final ImageView view, final CoverImageOptions options, final Runnable listener) {
		if (options.url == null || options.url.equals("")) {
			return;
		}
		GlideHelper.getRequestManager(view.getContext()).downloadOnly().load(options.url).into(new CustomTarget<File>() {
			@Override
			public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
				File cached = cacheFile(options.url);
				AppUtil.copyFile(resource, cached.getParent(), cached.getName());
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
