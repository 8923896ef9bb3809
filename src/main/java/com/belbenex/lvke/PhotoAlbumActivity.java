/*
 * Image picker that reads the device's images, grouped into albums, on a background task and shows
 * them in a three-column grid. One adapter serves two modes: mode 0 lists albums, and tapping an
 * album switches to mode 1 over its photos, where taps toggle selection. Back in mode 1 returns to
 * the album grid at its old scroll position. Back in mode 0, or the OK button, returns the
 * selected paths under "data" with RESULT_OK when at least one photo is selected. The background
 * task fills albums, which reach the adapter only through albumCount in onPostExecute.
 */
package com.belbenex.lvke;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belbenex.lvke.app.App;
import com.belbenex.lvke.image.ImageLoader;
import com.belbenex.lvke.utils.GlideHelper;

import java.util.ArrayList;

/**
 * 相册照片选择
 */
public class PhotoAlbumActivity extends BaseActivity {
	
	ImageButton backButton;
	TextView titleView;
	ProgressBar progressBar;
	ImageButton okButton;
	GridView gridView;
	/**
	 * Album count the adapter shows in mode 0. It is set from albums.size() only on the main
	 * thread, after loading or when returning from mode 1, so the grid never reads albums while
	 * the background task is filling it.
	 */
	int albumCount = 0;
	int columnWidth = 0;
	ContentResolver resolver;
	AlbumAdapter albumAdapter;
	/**
	 * 0 shows albums; 1 shows the photos of the album opened last.
	 */
	int mode = 0;
	ArrayList albums = new ArrayList();
	/**
	 * Refers to the opened album's own photo list, so selections are stored on that album's
	 * PhotoItems.
	 */
	ArrayList photos = new ArrayList();
	/**
	 * Grid scroll position saved when an album is opened and restored on the return to mode 0.
	 */
	int firstVisible = 0;
	int topOffset = 0;
	
	private View.OnClickListener clickListener = new AlbumClickListener(this);
	
	private AbsListView.OnScrollListener scrollListener = new AlbumScrollListener(this);
	
	private AdapterView.OnItemClickListener itemClickListener = new AlbumItemClickListener(this);

	/** 读取所有相册，以及每个相册中的图片路径 */
	void loadAlbums() {
		// Runs on the background thread. One grouped query lists the buckets with their image
		// counts, then a second query per bucket collects each image's file path from the _data
		// column.
		String[] projection = {"bucket_id", "bucket_display_name", "count(*)"};
		// 借助选择条件拼入 GROUP BY，按 bucket_id 分组
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				"bucket_id!=0) GROUP BY (bucket_id ", null, null);
		// Each row is one bucket: its id, its display name and its count(*) as a string.
		while (cursor.moveToNext()) {
			AlbumItem album = new AlbumItem(this, (byte) 0);
			album.bucketId = cursor.getString(0);
			album.bucketName = cursor.getString(1);
			album.photoCount = cursor.getString(2);
			String bucketId = album.bucketId;
			String[] photoProjection = {"_id", "_data"};
			String selection = "bucket_id=" + bucketId;
			Cursor photoCursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoProjection, selection, null, null);
			ArrayList list = new ArrayList();
			while (photoCursor.moveToNext()) {
				PhotoItem photo = new PhotoItem(this, (byte) 0);
				photo.path = photoCursor.getString(1);
				list.add(photo);
			}
			photoCursor.close();
			album.photos = list;
			// Albums with no photos are dropped, and the first photo returned becomes the cover.
			if (!album.photos.isEmpty()) {
				album.coverPath = ((PhotoItem) album.photos.get(0)).path;
				albums.add(album);
			}
		}
		cursor.close();
	}
	
	@Override
	public void onBackPressed() {
		// In mode 1, back returns to the album grid without leaving and restores the saved scroll
		// position.
		if(mode == 1) {
			mode = 0;
			albumCount = albums.size();
			albumAdapter.notifyDataSetChanged();
			gridView.smoothScrollToPositionFromTop(firstVisible, topOffset, 0);
			titleView.setText("相册");
			okButton.setVisibility(View.GONE);
		} else {
			ArrayList<String> paths = new ArrayList<String>();
			// Only the photos list, which belongs to the album opened last, is scanned, so the
			// result holds selections from that album alone.
			for(int i=0; i<photos.size(); i++) {
				if(((PhotoItem)photos.get(i)).selected) {
					paths.add(((PhotoItem)photos.get(i)).path);
				}
			}
			// With nothing selected no result is set, and the caller receives the default canceled
			// result.
			if(paths.size() != 0) {
				Intent intent = new Intent();
				intent.putStringArrayListExtra("data", paths);
				setResult(RESULT_OK, intent);
			}
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resolver = getContentResolver();
		setContentView(R.layout.photo_album);
		backButton = findViewById(R.id.ib_back);
		titleView = findViewById(R.id.tv_title);
		progressBar = findViewById(R.id.pb);
		okButton = findViewById(R.id.ib_ok);
		gridView = findViewById(R.id.gv);
		// Square cell size: a 1080 pixel wide screen gives 360 pixel covers.
		columnWidth = (int) (App.screenWidth / 3.0f);
		gridView.setNumColumns(3);
		
		backButton.setOnClickListener(clickListener);
		okButton.setOnClickListener(clickListener);
		
		gridView.setOnItemClickListener(itemClickListener);
		
		albumAdapter = new AlbumAdapter(this, (byte) 0);
		gridView.setAdapter(albumAdapter);
		gridView.setOnScrollListener(scrollListener);
		
		// Albums load off the main thread, and the progress bar stays until onPostExecute.
		new LoadAlbumsTask(this, (byte) 0).start(new Void[0]);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ImageLoader loader = imageLoader;
	}

	/** 一个相册：bucket 及其图片 */
	static class AlbumItem {
		String bucketId;
		String bucketName;
		String photoCount;
		String coverPath;
		ArrayList photos;

		AlbumItem(PhotoAlbumActivity activity, byte b) {
		}
	}

	/** 一张图片，selected 为是否选中 */
	static class PhotoItem {
		String path;
		boolean selected;

		PhotoItem(PhotoAlbumActivity activity, byte b) {
		}
	}

	/** 后台读取相册，读完后显示相册网格 */
	static class LoadAlbumsTask extends AsyncTask<Void, Void, Void> {
		private final PhotoAlbumActivity activity;

		LoadAlbumsTask(PhotoAlbumActivity activity, byte b) {
			this.activity = activity;
		}

		void start(Void... params) {
			execute(params);
		}

		@Override
		protected Void doInBackground(Void... params) {
			activity.loadAlbums();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			activity.progressBar.setVisibility(View.GONE);
			// albumCount is published here, on the main thread, after the background read has
			// finished.
			activity.albumCount = activity.albums.size();
			activity.albumAdapter.notifyDataSetChanged();
		}
	}

	/** mode 0：相册（封面、名称和张数）；mode 1：一个相册的图片，选中的打勾 */
	static class AlbumAdapter extends BaseAdapter {
		private final PhotoAlbumActivity activity;

		AlbumAdapter(PhotoAlbumActivity activity, byte b) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			// Mode 0 counts albums through albumCount; mode 1 counts the open album's photos.
			return activity.mode == 0 ? activity.albumCount : activity.photos.size();
		}

		@Override
		public Object getItem(int position) {
			return activity.mode == 0 ? activity.albums.get(position) : activity.photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.photo_album_item, parent, false);
				// The cover is sized to a square column only when a new view is inflated; recycled
				// views keep that size.
				convertView.findViewById(R.id.iv_cover).setLayoutParams(
						new android.widget.FrameLayout.LayoutParams(activity.columnWidth, activity.columnWidth));
			}
			ImageView cover = convertView.findViewById(R.id.iv_cover);
			TextView name = convertView.findViewById(R.id.tv_name);
			ImageView check = convertView.findViewById(R.id.iv_check);
			if (activity.mode == 0) {
				AlbumItem album = (AlbumItem) getItem(position);
				activity.imageLoader.display(cover, album.coverPath);
				name.setText(album.bucketName + "(" + album.photoCount + ")");
				name.setVisibility(View.VISIBLE);
				check.setVisibility(View.GONE);
			} else {
				PhotoItem photo = (PhotoItem) getItem(position);
				activity.imageLoader.display(cover, photo.path);
				name.setVisibility(View.GONE);
				check.setVisibility(View.VISIBLE);
				// The check mark reflects the photo's current selected flag each time the cell is
				// bound.
				check.setImageResource(photo.selected ? R.drawable.grid_check_on : R.drawable.grid_check_off);
			}
			return convertView;
		}
	}

	/** 返回；确定：带着选中的图片回到调用者 */
	static class AlbumClickListener implements View.OnClickListener {
		private final PhotoAlbumActivity activity;

		AlbumClickListener(PhotoAlbumActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.ib_ok) {
				// Forcing mode 0 makes onBackPressed take the return branch at once, so OK
				// finishes with the selection even while photos are showing.
				activity.mode = 0;
			}
			activity.onBackPressed();
		}
	}

	/** 点相册打开它的图片；点图片选中或取消 */
	static class AlbumItemClickListener implements AdapterView.OnItemClickListener {
		private final PhotoAlbumActivity activity;

		AlbumItemClickListener(PhotoAlbumActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (activity.mode == 0) {
				AlbumItem album = (AlbumItem) activity.albums.get(position);
				// Saves the first visible item and the pixel offset of its top so that
				// onBackPressed can scroll back to the same spot.
				activity.firstVisible = activity.gridView.getFirstVisiblePosition();
				View first = activity.gridView.getChildAt(0);
				activity.topOffset = first == null ? 0 : first.getTop();
				activity.mode = 1;
				activity.photos = album.photos;
				activity.titleView.setText(album.bucketName);
				activity.okButton.setVisibility(View.VISIBLE);
				activity.albumAdapter.notifyDataSetChanged();
				// The photo grid always opens at the top.
				activity.gridView.setSelection(0);
			} else {
				PhotoItem photo = (PhotoItem) activity.photos.get(position);
				// The flag is toggled on the album's own PhotoItem, so the selection is still
				// there if the same album is reopened.
				photo.selected = !photo.selected;
				activity.albumAdapter.notifyDataSetChanged();
			}
		}
	}

	/** 滑动时暂停加载图片，停下后继续 */
	static class AlbumScrollListener implements AbsListView.OnScrollListener {
		private final Context activity;

		AlbumScrollListener(Context activity) {
			this.activity = activity;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Image requests pause during a fling and resume in the idle and touch-scroll states.
			if (scrollState == SCROLL_STATE_FLING) {
				GlideHelper.getRequestManager(activity).pauseRequests();
			} else {
				GlideHelper.getRequestManager(activity).resumeRequests();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}
}
