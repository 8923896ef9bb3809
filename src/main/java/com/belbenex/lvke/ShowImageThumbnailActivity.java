/*
 * Grid of thumbnails for the String[] pairs passed in the "list" extra, opened by
 * ShowImageActivity with request code 10. Each cell shows the first URL of its pair at a square
 * size derived from the screen. Tapping a cell stores its position in resultCode and leaves
 * through onBackPressed, which calls setResult. Leaving without a tap returns RESULT_OK, which the
 * caller ignores.
 */
package com.belbenex.lvke;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belbenex.lvke.app.App;
import com.belbenex.lvke.image.ImageLoader;

import java.util.ArrayList;

/**
 * 展示图片缩略图的Activity
 */
public class ShowImageThumbnailActivity extends BaseActivity {
	ImageButton backButton;
	/**
	 * Raw list of String[] from the intent; getView casts each item back to String[].
	 */
	ArrayList items;
	int itemCount = 0;
	int columnWidth = 0;
	private GridView gridView;
	/**
	 * Defaults to RESULT_OK (-1), so a plain exit differs from every position, since positions are
	 * never negative.
	 */
	int resultCode = Activity.RESULT_OK;

	@Override
	public void onBackPressed() {
		// The back key, the back button and an item tap all pass through here, so setResult always
		// runs before finish.
		setResult(resultCode);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		items = (ArrayList) getIntent().getSerializableExtra("list");
		itemCount = items.size();
		Configuration config = getResources().getConfiguration();
		setContentView(R.layout.show_image_thumbnail);
		backButton = findViewById(R.id.ib_back);
		gridView = findViewById(R.id.gv);
		// Portrait gives 3 columns, each a third of App.screenWidth, e.g. 1080 → 360 px; landscape
		// gives 5 columns of App.screenHeight / 5, e.g. 1080 → 216. Any other orientation keeps
		// columnWidth at 0 and the grid's own column count.
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			columnWidth = (int) (App.screenWidth / 3.0f);
			gridView.setNumColumns(3);
		} else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			columnWidth = (int) (App.screenHeight / 5.0f);
			gridView.setNumColumns(5);
		}
		backButton.setOnClickListener(clickListener);
		gridView.setOnItemClickListener(itemClickListener);
		gridView.setOnScrollListener(scrollListener);
		gridView.setAdapter(new ThumbnailAdapter(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		ImageLoader imageLoader = this.imageLoader;
	}

	private View.OnClickListener clickListener = new ThumbnailClickListener(this);
	private AdapterView.OnItemClickListener itemClickListener = new ThumbnailItemClickListener(this);
	private AbsListView.OnScrollListener scrollListener = new ThumbnailScrollListener(this);

	/** 缩略图：每项显示图片地址组的第一个（显示用的地址） */
	static class ThumbnailAdapter extends BaseAdapter {
		private final ShowImageThumbnailActivity activity;

		ThumbnailAdapter(ShowImageThumbnailActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return activity.itemCount;
		}

		@Override
		public Object getItem(int position) {
			return activity.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only newly inflated views get the square size and the hidden name and check views;
			// recycled views keep that setup, while the image is set on every call.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.photo_album_item, parent, false);
				convertView.findViewById(R.id.iv_cover).setLayoutParams(
						new FrameLayout.LayoutParams(activity.columnWidth, activity.columnWidth));
				convertView.findViewById(R.id.tv_name).setVisibility(View.GONE);
				convertView.findViewById(R.id.iv_check).setVisibility(View.GONE);
			}
			activity.imageLoader.display((ImageView) convertView.findViewById(R.id.iv_cover), ((String[]) getItem(position))[0]);
			return convertView;
		}
	}

	static class ThumbnailClickListener implements View.OnClickListener {
		private final ShowImageThumbnailActivity activity;

		ThumbnailClickListener(ShowImageThumbnailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.onBackPressed();
		}
	}

	/** 点缩略图：把它的序号作为结果带回看图页 */
	static class ThumbnailItemClickListener implements AdapterView.OnItemClickListener {
		private final ShowImageThumbnailActivity activity;

		ThumbnailItemClickListener(ShowImageThumbnailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position becomes the result code, which ShowImageActivity turns into its page
			// index.
			activity.resultCode = position;
			activity.onBackPressed();
		}
	}

	/**
	 * Reuses PhotoAlbumActivity's album scroll listener, handing it this activity.
	 */
	static class ThumbnailScrollListener extends PhotoAlbumActivity.AlbumScrollListener {
		ThumbnailScrollListener(ShowImageThumbnailActivity activity) {
			super(activity);
		}
	}
}
