package com.belbenex.lvke.image;

import android.widget.ImageView;

import com.belbenex.lvke.utils.GlideHelper;

/**
 * The older screens' image loader: one instance shared by the screens and their lists, handing
 * each url to Glide (GlideHelper), which caches and recycles.
 */
public class ImageLoader {

	private static final ImageLoader instance = new ImageLoader();

	public static ImageLoader getInstance() {
		return instance;
	}

	/**
	 * Shows the picture at url in view; a null or empty url leaves the view as it is.
	 */
	public void display(ImageView view, String url) {
		if (url != null && url.length() > 0) {
			GlideHelper.getRequestManager(view.getContext()).load(url).into(view);
		}
	}
}
