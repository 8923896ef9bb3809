/*
 * List of notes for one type and tag_id taken from the intent, loaded page by page into a
 * pull-to-refresh list. loadData starts a MoreLoadTask. It runs from onResume while the list is
 * empty, from a header pull (reload from page 1), from a footer pull (next page) and from a tap on
 * the status text. Tapping a row opens that note's detail screen. items, page and offset are
 * shared between the task's callbacks and the adapter.
 */
package com.belbenex.lvke;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.http.callback.BeanCallback;

import com.belbenex.lvke.activity.note.NoteDetailWithFollowStatusActivity;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.ThemeNotesBean;
import com.belbenex.lvke.utils.AppConfig;
import com.belbenex.lvke.utils.RequestUtils;
import com.belbenex.lvke.view.OnRefreshListener;
import com.belbenex.lvke.view.PullRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 更多内容
 *
 */
public class MoreActivity extends BaseActivity {

	PullRefreshListView listView;
	TextView textView;
	View progressBar;
	MoreAdapter adapter;
	/**
	 * Holds ThemeNotesBean.DiaryBean rows; MoreAdapter and the item click read them by position.
	 */
	public ArrayList items = new ArrayList();
	int offset = 0;
	/**
	 * Next page to request; it advances only after a page that holds at least one note.
	 */
	int page = 1;
	String type;
	String tagId;

	private View.OnClickListener clickListener = new MoreClickListener(this);

	private AdapterView.OnItemClickListener itemClickListener = new MoreItemClickListener(this);
	
	/**
	 * showProgress shows the progress bar, and refresh restarts from page 1 and replaces the list
	 * on success.
	 */
	void loadData(boolean showProgress, boolean refresh) {
		new MoreLoadTask(this, refresh, showProgress).start(new Void[0]);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		tagId = intent.getStringExtra("tag_id");
		
		String title = intent.getStringExtra("title");
		
		TextView titleView = findViewById(R.id.tv_title);
		if(title != null) titleView.setText(title);
		
		listView = findViewById(R.id.lv);
		textView = findViewById(R.id.tv);
		progressBar = findViewById(R.id.pb);
		adapter = new MoreAdapter(this, (byte) 0);
		listView.setAdapter(adapter);
		listView.addHeader(getLayoutInflater().inflate(R.layout.header, null));
		listView.addFooter(getLayoutInflater().inflate(R.layout.footer, null));
		listView.setOnRefreshListener(new MoreRefreshListener(this, (byte) 0));
		listView.setOnItemClickListener(itemClickListener);
		listView.setImageLoader(imageLoader);
		findViewById(R.id.ib_back).setOnClickListener(clickListener);
		textView.setOnClickListener(clickListener);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Loads whenever the screen resumes with nothing to show, including the first start and a
		// return after a failed load.
		if(adapter.isEmpty()) {
			page = 1;
			loadData(true, true);
		}
	}

	/** 按 type、tag_id 取一页笔记（travelDiary_v2），refresh 时从第 1 页重来。 */
	static class MoreLoadTask {
		private final MoreActivity activity;
		private final boolean refresh;
		private final boolean showProgress;

		MoreLoadTask(MoreActivity activity, boolean refresh, boolean showProgress) {
			this.activity = activity;
			this.refresh = refresh;
			this.showProgress = showProgress;
		}

		void start(Void... unused) {
			final MoreActivity a = activity;
			if (refresh) {
				a.page = 1;
			}
			// Captured so the callback advances from the page that was requested rather than from
			// whatever a.page holds when the response arrives.
			final int page = a.page;
			if (showProgress) {
				a.progressBar.setVisibility(View.VISIBLE);
			}
			// The status text is hidden while loading; the callbacks show it again only when the
			// list ends up empty.
			a.textView.setVisibility(View.GONE);
			HashMap<String, String> params = RequestUtils.buildRequestParams(a, a.currentUser);
			params.put("method_name", "travelDiary_v2");
			params.put("type", a.type);
			params.put("tag_id", a.tagId);
			params.put("uid", a.userId);
			params.put("page", page + "");
			App.getInstance().getApiHelper().postRequest().setUrl(AppConfig.diaryApiUrl).setParams(params)
					.setTag(a).enqueue(new BeanCallback<ThemeNotesBean>() {
						@Override
						public void onBeanSuccess(int code, ThemeNotesBean bean) {
							// A null body or a status other than 1 is handled the same way as a
							// network error.
							if (bean == null || bean.status != 1) {
								onError(code, "");
								return;
							}
							a.progressBar.setVisibility(View.GONE);
							// The old list is cleared only after a successful response, so a
							// failed refresh keeps the rows already shown.
							if (refresh) {
								a.items.clear();
							}
							// An empty page marks the list as ended and leaves page unchanged.
							if (bean.diary == null || bean.diary.isEmpty()) {
								a.listView.setEnded();
							} else {
								a.items.addAll(bean.diary);
								a.page = page + 1;
								a.listView.setSuccessed(false);
							}
							a.offset = a.items.size();
							a.adapter.notifyDataSetChanged();
							// A successful load that leaves the list empty shows a no-content
							// message in the status text.
							if (a.items.isEmpty()) {
								a.textView.setText("暂无内容");
								a.textView.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onError(int code, String message) {
							a.progressBar.setVisibility(View.GONE);
							a.listView.setFailed(true);
							a.showShortToast("网络连接有误");
							// When nothing is listed, the status text offers a retry; tapping it
							// calls loadData(true, true).
							if (a.items.isEmpty()) {
								a.textView.setText("加载失败，点击重试");
								a.textView.setVisibility(View.VISIBLE);
							}
						}
					});
		}
	}

	/** 下拉重新加载，上拉加载下一页 */
	static class MoreRefreshListener implements OnRefreshListener {
		private final MoreActivity activity;

		MoreRefreshListener(MoreActivity activity, byte unused) {
			this.activity = activity;
		}

		public void onRefresh(boolean isHeader) {
			// A header pull reloads from page 1 and a footer pull fetches the next page; neither
			// shows the progress bar.
			activity.loadData(false, isHeader);
		}
	}

	static class MoreClickListener implements View.OnClickListener {
		private final MoreActivity activity;

		MoreClickListener(MoreActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			if (v.getId() == R.id.ib_back) {
				activity.finish();
			} else if (v.getId() == R.id.tv) {
				activity.loadData(true, true);
			}
		}
	}

	/** 打开笔记详情 */
	static class MoreItemClickListener implements AdapterView.OnItemClickListener {
		private final MoreActivity activity;

		MoreItemClickListener(MoreActivity activity) {
			this.activity = activity;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ThemeNotesBean.DiaryBean diary = (ThemeNotesBean.DiaryBean) activity.items.get(position);
			Intent intent = new Intent(activity, NoteDetailWithFollowStatusActivity.class);
			intent.putExtra("did", diary.id);
			activity.startActivity(intent);
		}
	}

	static class MoreAdapter extends PictureRowsAdapter {
		MoreAdapter(MoreActivity activity, byte unused) {
			super(activity);
		}

		List<?> rows() {
			return ((MoreActivity) activity).items;
		}

		String[] texts(Object row) {
			ThemeNotesBean.DiaryBean diary = (ThemeNotesBean.DiaryBean) row;
			// Row texts are the thumbnail URL, the username and the content.
			return new String[] { diary.pic_thumbnail, diary.username, diary.content };
		}
	}
}
