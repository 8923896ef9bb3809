/*
 * Feeds a ViewPager with one photo page per URL in the public photoUrls list, building each page
 * as a new ImageView that Glide fills with a 300 ms cross-fade.
 */
package app.travel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.belbenex.lvke.utils.GlideHelper;

import java.util.ArrayList;

public class PhotoPagerAdapter extends PagerAdapter {
	private final Context context;
	public ArrayList<String> photoUrls = new ArrayList<String>();

	public PhotoPagerAdapter(Context c) {
		super();
		this.context = c;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
		container.removeView((View) view);
	}

	@Override
	public int getCount() {
		return photoUrls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Pages are not recycled: each instantiation creates an ImageView, and that ImageView is
		// itself the page key, which is why isViewFromObject compares identity and destroyItem can
		// remove it directly.
		ImageView imageView = new ImageView(context);
		GlideHelper.getRequestManager(context).load(photoUrls.get(position)).transition(new DrawableTransitionOptions().crossFade(300)).into(imageView);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
