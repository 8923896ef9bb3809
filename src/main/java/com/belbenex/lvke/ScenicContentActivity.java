/*
 * Shows one scenic spot and its pictures in a single list, paging more pictures in from the scenic
 * API. The first load runs on resume while loaded is 0. ScenicLoadTask fetches page 1 and replaces
 * the spot and items, and ScenicLoadMoreTask asks for page + 1 and appends. The adapter's last row
 * starts the next page by itself whenever it is drawn in the IDLE state, and a refresh broadcast
 * resets loaded and reloads. items, scenic, page, loaded and the adapter's moreState are the state
 * the tasks, adapter and listeners share.
 */
package com.belbenex.lvke;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.ScenicBean;
import com.belbenex.lvke.bean.ScenicPicBean;
import com.belbenex.lvke.receiver.Actions;
import com.belbenex.lvke.utils.AppConfig;
import com.belbenex.lvke.utils.JsonUtils;
import com.belbenex.lvke.utils.RequestUtils;
import com.belbenex.lvke.view.PullRefreshListView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.http.callback.StringResponseListener;

import java.util.ArrayList;
import java.util.HashMap;

public class ScenicContentActivity extends BaseActivity {
	String pid;
	PullRefreshListView listView;
	TextView emptyView;
	View progressView;
	ScenicContentAdapter adapter;
	/**
	 * Becomes 1 only after a full load succeeds. A failed first load leaves it 0, so each resume
	 * tries again.
	 */
	int loaded = 0;
	/**
	 * Holds ScenicPicBean entries. The click listener casts it to an ArrayList<ScenicPicBean> to
	 * pass it on.
	 */
	ArrayList items = new ArrayList();
	ScenicBean scenic;
	/** The last page of pictures shown. */
	int page;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it also reacts while the screen is
	 * paused.
	 */
	private ScenicReceiver receiver;
	private View.OnClickListener clickListener = new ScenicClickListener(this);

	/**
	 * Starts a full reload from page 1, replacing the spot and every picture shown.
	 */
	final void loadCurrentUser() {
		new ScenicLoadTask(this).execute(new Void[0]);
	}

	/**
	 * Asks for the page after activity.page, read when the task is built.
	 */
	static void loadMore(ScenicContentActivity activity) {
		new ScenicLoadMoreTask(activity).execute(new Void[0]);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scenic_content);

		Intent intent = getIntent();
		// Sent as the pid parameter of every load and load-more request.
		pid = intent.getStringExtra("pid");
		String title = intent.getStringExtra("title");

		// Without a title extra, the layout's own title text stays.
		if (title != null)
			((TextView) findViewById(R.id.tv_title)).setText(title);
		listView = findViewById(R.id.lv);
		emptyView = findViewById(R.id.tv);
		progressView = findViewById(R.id.pb);

		// The byte argument is ignored by the adapter.
		adapter = new ScenicContentAdapter(this, (byte) 0);
		listView.setAdapter(adapter);
		listView.setImageLoader(imageLoader);

		findViewById(R.id.ib_back).setOnClickListener(clickListener);
		emptyView.setOnClickListener(clickListener);

		receiver = new ScenicReceiver(this, (byte) 0);
		registerReceiver(receiver, new IntentFilter(Actions.ACTION_REFRESH));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Only the first successful load sets loaded, so coming back to the screen later does not
		// reload it.
		if (loaded == 0)
			loadCurrentUser();
	}

	/**
	 * Loads the spot with its first page of pictures (scenic_content), replacing what is shown.
	 */
	static class ScenicLoadTask extends StringResponseListener {
		final ScenicContentActivity activity;
		private final int page;

		ScenicLoadTask(ScenicContentActivity activity) {
			this(activity, 1);
		}

		ScenicLoadTask(ScenicContentActivity activity, int page) {
			this.activity = activity;
			this.page = page;
		}

		void execute(Void... params) {
			// Base parameters come from the current user. The method name, pid and page are then
			// added on top.
			HashMap<String, String> map = RequestUtils.buildRequestParams(activity, activity.currentUser);
			map.put("method_name", "scenic_content");
			map.put("pid", activity.pid);
			map.put("page", page + "");
			// onStart runs before the request is queued. For load-more it sets LOADING at once,
			// which keeps the status row from starting a second request when it is redrawn.
			onStart();
			App.getInstance().getApiHelper().postRequest().setUrl(AppConfig.scenicApiUrl).setParams(map).setTag(activity).enqueue(this);
		}

		void onStart() {
			activity.progressView.setVisibility(View.VISIBLE);
			activity.emptyView.setVisibility(View.GONE);
		}

		@Override
		public void onStringSuccess(int code, String response) {
			JsonObject json = JsonParser.parseString(response).getAsJsonObject();
			// Any status other than 1 goes to onError with the server's msg, and the HTTP code is
			// passed through unchanged.
			if (json.get("status").getAsInt() != 1) {
				onError(code, json.get("msg").getAsString());
				return;
			}
			ScenicBean bean = new Gson().fromJson(json.get("scenic"), ScenicBean.class);
			// A missing picture list becomes an empty list, which both onLoaded variants treat as
			// an empty page.
			ArrayList<ScenicPicBean> pics = JsonUtils.parseList(bean.pics, ScenicPicBean.class);
			onLoaded(bean, pics == null ? new ArrayList<ScenicPicBean>() : pics);
			// Runs after either onLoaded, so the list is redrawn for both full and paged loads.
			activity.adapter.notifyDataSetChanged();
		}

		/**
		 * A full load keeps the returned spot and resets page to 1. Load-more ignores the bean.
		 */
		void onLoaded(ScenicBean bean, ArrayList<ScenicPicBean> pics) {
			activity.progressView.setVisibility(View.GONE);
			activity.scenic = bean;
			activity.items.clear();
			activity.items.addAll(pics);
			activity.page = 1;
			activity.loaded = 1;
			// An empty first page ends paging, so the status row shows the end text and never
			// loads by itself.
			activity.adapter.moreState = pics.isEmpty() ? ScenicContentAdapter.ENDED : ScenicContentAdapter.IDLE;
		}

		@Override
		public void onError(int code, String message) {
			activity.progressView.setVisibility(View.GONE);
			activity.emptyView.setText("加载失败，点击重试");
			activity.emptyView.setVisibility(View.VISIBLE);
			activity.showShortToast(message);
		}
	}

	/** Adds the next page of pictures; an empty page ends the paging. */
	static class ScenicLoadMoreTask extends ScenicLoadTask {

		ScenicLoadMoreTask(ScenicContentActivity activity) {
			// The page is fixed here. With page 3 shown, this requests page 4.
			super(activity, activity.page + 1);
		}

		@Override
		void onStart() {
			// Leaves the progress and empty views alone, so the list stays visible while a page
			// loads.
			activity.adapter.moreState = ScenicContentAdapter.LOADING;
		}

		@Override
		void onLoaded(ScenicBean bean, ArrayList<ScenicPicBean> pics) {
			// Adding an empty page changes nothing. Only the state decides what the status row
			// does next.
			activity.items.addAll(pics);
			if (pics.isEmpty()) {
				activity.adapter.moreState = ScenicContentAdapter.ENDED;
			} else {
				// page moves only when pictures arrived, so after an empty page 2 it still reads
				// 1.
				activity.page++;
				activity.adapter.moreState = ScenicContentAdapter.IDLE;
			}
		}

		@Override
		public void onError(int code, String message) {
			activity.adapter.moreState = ScenicContentAdapter.FAILED;
			activity.adapter.notifyDataSetChanged();
			activity.showShortToast(message);
		}
	}

	/**
	 * The spot (row 0), its pictures, and a last row telling the paging state; showing that row
	 * while idle loads the next page.
	 */
	static class ScenicContentAdapter extends BaseAdapter {
		/**
		 * Compared only against moreState, never shown as numbers.
		 */
		static final int IDLE = 0, LOADING = 1, ENDED = -1, FAILED = 2;

		private final ScenicContentActivity activity;
		int moreState = IDLE;

		ScenicContentAdapter(ScenicContentActivity activity, byte unused) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			// No rows until a spot is loaded. After that come one spot row, the pictures and one
			// status row; 5 pictures give 7 rows, with position 0 the spot, 1 to 5 the pictures
			// and 6 the status.
			return activity.scenic == null ? 0 : activity.items.size() + 2;
		}

		@Override
		public Object getItem(int position) {
			// Positions 0 and the status row both return the spot. Picture rows shift by one, so
			// position 1 is items.get(0).
			return position == 0 || position > activity.items.size() ? activity.scenic : activity.items.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Only the last row uses type 1, the status row.
			return position == getCount() - 1 ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == 1) {
				TextView more = convertView == null ? (TextView) activity.getLayoutInflater().inflate(R.layout.scenic_content_more, parent, false) : (TextView) convertView;
				// IDLE and LOADING show the same loading text.
				more.setText(moreState == ENDED ? "没有更多了" : (moreState == FAILED ? "加载失败，点击重试" : "正在加载..."));
				more.setOnClickListener(activity.clickListener);
				// Drawing an idle status row starts the next page. The task's onStart switches the
				// state to LOADING before the row can be drawn again.
				if (moreState == IDLE) {
					loadMore(activity);
				}
				return more;
			}
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.search_content_item, parent, false);
			}
			TextView name = convertView.findViewById(R.id.tv_name);
			TextView info = convertView.findViewById(R.id.tv_info);
			ImageView image = convertView.findViewById(R.id.iv);
			if (position == 0) {
				ScenicBean scenic = activity.scenic;
				name.setText(scenic.scenic_name);
				info.setText(scenic.user_name + "  " + scenic.travel_date + "  " + scenic.days + "天  " + scenic.count + "张图片\n" + scenic.remark);
				activity.imageLoader.display(image, scenic.cover);
			} else {
				ScenicPicBean pic = (ScenicPicBean) activity.items.get(position - 1);
				name.setText("");
				info.setText(pic.pic_date);
				activity.imageLoader.display(image, pic.pic_url);
			}
			// A picture opens the pager of the spot's pictures at itself; the spot's cover does not.
			image.setTag(position - 1);
			// The listener is cleared for row 0 because a recycled view may still carry one from a
			// picture row.
			image.setOnClickListener(position == 0 ? null : activity.clickListener);
			return convertView;
		}
	}

	/** Back; a picture; the message text or a failed paging row: try again. */
	static class ScenicClickListener implements View.OnClickListener {
		private final ScenicContentActivity activity;

		ScenicClickListener(ScenicContentActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Back is checked first, then views with an Integer tag (pictures), then the message
			// text. Any other view, which is the status row, acts only while paging has failed.
			if (v.getId() == R.id.ib_back) {
				activity.finish();
			} else if (v.getTag() instanceof Integer) {
				Intent intent = new Intent(activity, ShowImageActivity.class);
				intent.putExtra("from", "ScenicContentActivity");
				intent.putParcelableArrayListExtra("list", (ArrayList<ScenicPicBean>) activity.items);
				// The tag is the picture's index in items. For position 3 it is 2.
				intent.putExtra("index", (Integer) v.getTag());
				activity.startActivity(intent);
			} else if (v == activity.emptyView) {
				activity.loadCurrentUser();
			} else if (activity.adapter.moreState == ScenicContentAdapter.FAILED) {
				loadMore(activity);
			}
		}
	}

	/** Another screen changed the spot: load it again. */
	static class ScenicReceiver extends BroadcastReceiver {
		private final ScenicContentActivity activity;

		ScenicReceiver(ScenicContentActivity activity, byte unused) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// loaded is reset before the reload, so a failed reload also retries on the next
			// resume.
			activity.loaded = 0;
			activity.loadCurrentUser();
		}
	}
}
