/*
 * Full-screen pager over a list of picture URL pairs that onCreate builds from the intent's "list"
 * extra, with the "from" extra choosing which of three source formats to read. Each pair holds a
 * display URL at index 0 and a full-size URL at index 1: the adapter shows index 0, while saving
 * prefers index 1. The nested listeners all hold the activity and share its fields. The page
 * listener keeps currentIndex, currentPicUrls and the title in step, the tap listener toggles the
 * title bar, and the grid button opens ShowImageThumbnailActivity with request code 10, whose
 * result moves the pager in onActivityResult.
 */
package com.belbenex.lvke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.DiaryBean;
import com.belbenex.lvke.bean.ScenicPicBean;
import com.belbenex.lvke.util.AppUtil;
import com.belbenex.lvke.utils.GlideHelper;
import com.belbenex.lvke.view.MultiTouchImageView;
import com.belbenex.lvke.view.OnSingleTapListener;
import com.belbenex.lvke.view.ShowImageViewPager;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.util.ArrayList;

/**
 * 展示图片的Activity
 */
public class ShowImageActivity extends BaseActivity {
	View titleLayout;
	TextView titleText;
	ShowImageViewPager viewPager;
	private ShowImagePagerAdapter adapter;
	/**
	 * One pre-inflated page per URL pair, index-aligned with picUrls; pages stay in this list
	 * after the adapter detaches them from the pager.
	 */
	ArrayList<View> pageViews = new ArrayList<View>();
	int currentIndex = 0;
	int pageCount = 0;
	/**
	 * Each entry is {display URL, full-size URL}; saveCurrentImage treats a null or empty second
	 * slot as absent and falls back to the first.
	 */
	ArrayList<String[]> picUrls = new ArrayList<String[]>();
	/**
	 * The pair for the selected page, set at the end of onCreate and on every page change, and
	 * read by saveCurrentImage.
	 */
	String[] currentPicUrls;

	// 下载当前图片到存储卡，优先使用原图地址
	void saveCurrentImage() {
		String url;
		if (currentPicUrls[1] != null && !currentPicUrls[1].equals("")) {
			url = currentPicUrls[1];
		} else {
			url = currentPicUrls[0];
		}
		// A result of -1 means external storage is not mounted; zero free bytes still passes this
		// check.
		if (loadCurrentUser() == -1L) {
			showShortToast("SD卡不可用");
		} else {
			File sdcardDir = Environment.getExternalStorageDirectory();
			File dirFile = new File(sdcardDir + "/LvKe/download");
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			// The name comes from url.hashCode(), so the same URL always maps to the same file and
			// a second save is stopped by the exists check; the hash can be negative, giving names
			// such as -12345.jpg.
			File file = new File(sdcardDir + "/LvKe/download" + "/" + url.hashCode() + ".jpg");
			if (file.exists()) {
				showShortToast("图片已经存在");
			} else {
				showShortToast("开始下载...");
				new ImageDownloadTask(this, url, file).executeTask(new Void[0]);
			}
		}
	}

	/**
	 * Returns the free bytes on external storage as block size times available blocks, e.g. 4096 ×
	 * 1000 = 4,096,000, or -1 when the storage state is not MEDIA_MOUNTED.
	 */
	public static long loadCurrentUser() {// 读取存储卡剩余空间
		long blockSize = -1;
		boolean state = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (state) {// 判断存储卡是否是准备的状态，准备好了才可以读取
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long bSize = sf.getBlockSize();// 每块的字节数
			blockSize = bSize * sf.getAvailableBlocks();// 可用的字节数
		}
		return blockSize;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 10 (the thumbnail grid) matters here; that activity returns the tapped
		// position as the result code and RESULT_OK (-1) when left without a pick, so any other
		// value, 0 included, is a page index.
		if (requestCode == 10 && resultCode != Activity.RESULT_OK) {
			currentIndex = resultCode;
			viewPager.setCurrentItem(resultCode);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String from = intent.getStringExtra("from");
		// Diary source: entries without a display URL are skipped, and the start page is the kept
		// entry whose display URL equals the passed DiaryBean's; if several match, the last one
		// wins.
		if ("DiaryContentActivity".equals(from)) {
			DiaryBean temp = intent.getParcelableExtra("DiaryBean");
			ArrayList<DiaryBean> list = intent.getParcelableArrayListExtra("list");
			int count = list.size();
			for (int i = 0; i < count; i++) {
				DiaryBean diary = list.get(i);
				String url = diary.pic_phone_616;
				if (!(url == null || url.equals(""))) {
					if (url.equals(temp.pic_phone_616)) {
						currentIndex = picUrls.size();
					}
					picUrls.add(new String[] { url, diary.pic_phone_org });
				}
			}
		} else if ("TravelContentActivity".equals(from)) {
			ArrayList<DiaryBean> list = intent.getParcelableArrayListExtra("list");
			int count = list.size();
			for (int i = 0; i < count; i++) {
				DiaryBean diary = list.get(i);
				String url = diary.pic_phone_616;
				if (!(url == null || url.equals(""))) {
					picUrls.add(new String[] { url, diary.pic_phone_org });
				}
			}
		} else if ("ScenicFragment".equals(from) || "ScenicContentActivity".equals(from)) {
			int index = intent.getIntExtra("index", 0);
			ArrayList<ScenicPicBean> list = intent.getParcelableArrayListExtra("list");
			int count = list.size();
			for (int i = 0; i < count; i++) {
				ScenicPicBean bean = list.get(i);
				String url = bean.pic_url;
				if (!(url == null || url.equals(""))) {
					// currentIndex ends at the last kept entry at or before the passed index, e.g.
					// index 2 with entry 1 skipped gives currentIndex 1; the filter checks
					// pic_url, while the stored pair uses pic_big in both slots.
					if (i <= index) {
						currentIndex = picUrls.size();
					}
					picUrls.add(new String[] { bean.pic_big, bean.pic_big });
				}
			}
		}
		// With no usable pictures the layout is never set, and the activity shows a toast and
		// closes.
		pageCount = picUrls.size();
		if (pageCount != 0) {
			setContentView(R.layout.show_image);
			titleLayout = findViewById(R.id.rl_title);
			titleText = findViewById(R.id.tv_title);
			viewPager = findViewById(R.id.vp);
			viewPager.setBackgroundResource(R.color.black);
			int pageMargin = (int) (4 * App.density);
			viewPager.setPageMargin(pageMargin);//设置page间间距
			viewPager.setPageMarginDrawable(R.color.black);
			findViewById(R.id.ib_back).setOnClickListener(clickListener);
			findViewById(R.id.ib_save).setOnClickListener(clickListener);
			findViewById(R.id.ib_view_as_grid).setOnClickListener(clickListener);
			viewPager.setVisibility(View.VISIBLE);
			LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
			for (int i = 0; i < pageCount; i++) {// 为每张图片装载一个页面到viewPager中
				View v = inflater.inflate(R.layout.show_image_item, null);
				pageViews.add(v);
			}
			adapter = new ShowImagePagerAdapter(this);
			viewPager.setAdapter(adapter);
			viewPager.setOnPageChangeListener(pageChangeListener);
			// The next three lines do for the starting page what
			// ShowImagePageChangeListener.onPageSelected does for later pages.
			viewPager.setCurrentItem(currentIndex);
			titleText.setText((currentIndex + 1) + " / " + pageCount);
			currentPicUrls = picUrls.get(currentIndex);
			viewPager.setCurrentImageView((MultiTouchImageView) pageViews.get(currentIndex).findViewById(R.id.mtiv_content));
		} else {
			showShortToast("没有可浏览的图片");
			finish();
		}
	}

	/**
	 * Field initialisers run during construction, before onCreate, so these listeners already
	 * exist when onCreate registers them.
	 */
	private View.OnClickListener clickListener = new ShowImageClickListener(this);
	/**
	 * Title bar visibility, flipped on each single tap.
	 */
	boolean controlsVisible = true;
	OnSingleTapListener pagerListener = new ShowImageTapListener(this);
	private ViewPager.OnPageChangeListener pageChangeListener = new ShowImagePageChangeListener(this);

	/** 每页一张图片，页面在 pageViews 中，显示时才加载图片 */
	static class ShowImagePagerAdapter extends PagerAdapter {
		private final ShowImageActivity activity;

		ShowImagePagerAdapter(ShowImageActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return activity.pageCount;
		}

		@Override
		public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
			return view == object;
		}

		@NonNull
		@Override
		public Object instantiateItem(@NonNull ViewGroup container, int position) {
			// Pages come from pageViews rather than being inflated here, so a position that is
			// re-created gets the same view back, while the image is requested again on every
			// call.
			View page = activity.pageViews.get(position);
			MultiTouchImageView imageView = page.findViewById(R.id.mtiv_content);
			imageView.setOnSingleTapListener(activity.pagerListener);
			activity.imageLoader.display(imageView, activity.picUrls.get(position)[0]);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
			// Only detaches the view; it stays in pageViews for the next instantiateItem of this
			// position.
			container.removeView((View) object);
		}
	}

	/** 翻页：更新当前序号、标题和当前图片 */
	static class ShowImagePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		private final ShowImageActivity activity;

		ShowImagePageChangeListener(ShowImageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPageSelected(int position) {
			activity.currentIndex = position;
			activity.currentPicUrls = activity.picUrls.get(position);
			activity.titleText.setText((position + 1) + " / " + activity.pageCount);
			activity.viewPager.setCurrentImageView((MultiTouchImageView) activity.pageViews.get(position).findViewById(R.id.mtiv_content));
		}
	}

	/** 单击图片：显示或隐藏标题栏 */
	static class ShowImageTapListener implements OnSingleTapListener {
		private final ShowImageActivity activity;

		ShowImageTapListener(ShowImageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSingleTap() {
			activity.controlsVisible = !activity.controlsVisible;
			activity.titleLayout.setVisibility(activity.controlsVisible ? View.VISIBLE : View.GONE);
		}
	}

	/** 返回、保存当前图片、以缩略图浏览 */
	static class ShowImageClickListener implements View.OnClickListener {
		private final ShowImageActivity activity;

		ShowImageClickListener(ShowImageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ib_back:
				activity.finish();
				break;
			case R.id.ib_save:
				// Works on currentPicUrls, so it always saves the page that is selected at the
				// moment of the tap.
				activity.saveCurrentImage();
				break;
			case R.id.ib_view_as_grid:
				Intent intent = new Intent(activity, ShowImageThumbnailActivity.class);
				// picUrls goes as a Serializable list of String[]; ShowImageThumbnailActivity
				// reads it back with getSerializableExtra.
				intent.putExtra("list", activity.picUrls);
				// Request code 10 is the value onActivityResult checks for.
				activity.startActivityForResult(intent, 10);
				break;
			}
		}
	}

	/** 下载图片（经 Glide）并存为 file */
	static class ImageDownloadTask {
		private final ShowImageActivity activity;
		private final String url;
		private final File file;

		ImageDownloadTask(ShowImageActivity activity, String url, File file) {
			this.activity = activity;
			this.url = url;
			this.file = file;
		}

		void executeTask(Void... params) {
			// Glide downloads the URL to its own cache file (resource), which is then copied to
			// the target directory under the target name; the toast reports success only if the
			// target file exists afterwards.
			GlideHelper.getRequestManager(activity.getApplicationContext()).downloadOnly().load(url).into(new CustomTarget<File>() {
				@Override
				public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
					AppUtil.copyFile(resource, file.getParent(), file.getName());
					activity.showShortToast(file.exists() ? "图片已保存到" + file.getParent() : "保存失败");
				}

				@Override
				public void onLoadFailed(@Nullable Drawable errorDrawable) {
					activity.showShortToast("下载失败");
				}

				// Nothing from the resource is kept after the copy, so there is nothing to release
				// here.
				@Override
				public void onLoadCleared(@Nullable Drawable placeholder) {
				}
			});
		}
	}
}
