/*
 * Paged list of travelers in a pull-to-refresh list; tapping a row opens that traveler's personal
 * home page with the uid and avatar. loadData runs a TravelerLoadTask from onCreate, from onResume
 * while the adapter is empty, from header or footer pulls and from the retry text. Each response
 * is parsed with Gson. Users are appended to items or, on refresh, replace them, and page advances
 * only after a non-empty page.
 */
package com.belbenex.lvke;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.http.callback.StringResponseListener;

import com.belbenex.lvke.activity.user.PersonalHomeActivity;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.TravellerBean;
import com.belbenex.lvke.utils.AppConfig;
import com.belbenex.lvke.utils.JsonUtils;
import com.belbenex.lvke.utils.RequestUtils;
import com.belbenex.lvke.view.OnRefreshListener;
import com.belbenex.lvke.view.PullRefreshListView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 更多旅客
 *
 */
public class MoreTravelerActivity extends BaseActivity {

	PullRefreshListView listView;
	TextView textView;
	View progressBar;
	TravelerAdapter adapter;
	/**
	 * Holds TravellerBean rows, read by the adapter and by the item click.
	 */
	public ArrayList items = new ArrayList();
	int offset = 0;
	/**
	 * Next page to request from traveler_list.
	 */
	int page = 1;

	private View.OnClickListener clickListener = new TravelerClickListener(this);

	private AdapterView.OnItemClickListener itemClickListener = new TravelerItemClickListener(this);
	
	/**
	 * showProgress shows the progress bar, and refresh resets page to 1 and replaces the list on
	 * success.
	 */
	void loadData(boolean showProgress, boolean refresh) {
		new TravelerLoadTask(this, refresh, showProgress).start(new Void[0]);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_traveler);
		
		listView = findViewById(R.id.lv);
		textView = findViewById(R.id.tv);
		progressBar = findViewById(R.id.pb);
		adapter = new TravelerAdapter(this, (byte) 0);
		listView.setAdapter(adapter);
		listView.addHeader(getLayoutInflater().inflate(R.layout.header, null));
		listView.addFooter(getLayoutInflater().inflate(R.layout.footer, null));
		listView.setOnRefreshListener(new TravelerRefreshListener(this, (byte) 0));
		listView.setOnItemClickListener(itemClickListener);
		listView.setImageLoader(imageLoader);
		// Starts the first load with the progress bar shown and page reset to 1.
		loadData(true, true);
		findViewById(R.id.ib_back).setOnClickListener(clickListener);
		textView.setOnClickListener(clickListener);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(adapter.isEmpty()) {
			page = 1;
			loadData(true, true);
		}
	}

	/** 取一页旅客（traveler_list），refresh 时从第 1 页重来。 */
	static class TravelerLoadTask {
		private final MoreTravelerActivity activity;
		private final boolean refresh;
		private final boolean showProgress;

		TravelerLoadTask(MoreTravelerActivity activity, boolean refresh, boolean showProgress) {
			this.activity = activity;
			this.refresh = refresh;
			this.showProgress = showProgress;
		}

		void start(Void... unused) {
			final MoreTravelerActivity a = activity;
			if (refresh) {
				a.page = 1;
			}
			// Captured so the callback advances from the page that was requested.
			final int page = a.page;
			if (showProgress) {
				a.progressBar.setVisibility(View.VISIBLE);
			}
			a.textView.setVisibility(View.GONE);
			HashMap<String, String> params = RequestUtils.buildRequestParams(a, a.currentUser);
			params.put("method_name", "traveler_list");
			params.put("page", page + "");
			App.getInstance().getApiHelper().postRequest().setUrl(AppConfig.diaryApiUrl).setParams(params)
					.setTag(a).enqueue(new StringResponseListener() {
						@Override
						public void onStringSuccess(int code, String response) {
							JsonObject json = JsonParser.parseString(response).getAsJsonObject();
							// A status other than 1 is handled the same way as a network error.
							if (json.get("status").getAsInt() != 1) {
								onError(code, "");
								return;
							}
							ArrayList<TravellerBean> users = JsonUtils.parseList(json.get("users"), TravellerBean.class);
							a.progressBar.setVisibility(View.GONE);
							// Cleared only after a successful response, so a failed refresh keeps
							// the old rows.
							if (refresh) {
								a.items.clear();
							}
							// A null or empty users list marks the list ended without advancing
							// page.
							if (users == null || users.isEmpty()) {
								a.listView.setEnded();
							} else {
								a.items.addAll(users);
								a.page = page + 1;
								a.listView.setSuccessed(false);
							}
							// An empty successful result leaves the status text hidden.
							a.offset = a.items.size();
							a.adapter.notifyDataSetChanged();
						}

						@Override
						public void onError(int code, String message) {
							a.progressBar.setVisibility(View.GONE);
							a.listView.setFailed(true);
							a.showShortToast("网络连接有误");
							// The retry text appears only when nothing is listed; tapping it
							// reloads from page 1.
							if (a.items.isEmpty()) {
								a.textView.setText("加载失败，点击重试");
								a.textView.setVisibility(View.VISIBLE);
							}
						}
					});
		}
	}

	/** 下拉重新加载，上拉加载下一页 */
	static class TravelerRefreshListener implements OnRefreshListener {
		private final MoreTravelerActivity activity;

		TravelerRefreshListener(MoreTravelerActivity activity, byte unused) {
			this.activity = activity;
		}

		public void onRefresh(boolean isHeader) {
			// A header pull reloads from page 1 and a footer pull loads the next page; neither
			// shows the progress bar.
			activity.loadData(false, isHeader);
		}
	}

	static class TravelerClickListener implements View.OnClickListener {
		private final MoreTravelerActivity activity;

		TravelerClickListener(MoreTravelerActivity activity) {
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

	/** 打开旅客的个人主页 */
	static class TravelerItemClickListener implements AdapterView.OnItemClickListener {
		private final MoreTravelerActivity activity;

		TravelerItemClickListener(MoreTravelerActivity activity) {
			this.activity = activity;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row position indexes items directly.
			TravellerBean traveller = (TravellerBean) activity.items.get(position);
			Intent intent = new Intent(activity, PersonalHomeActivity.class);
			intent.putExtra("uid", traveller.uid);
			intent.putExtra("avatar_url", traveller.avatar_url);
			activity.startActivity(intent);
		}
	}

	static class TravelerAdapter extends PictureRowsAdapter {
		TravelerAdapter(MoreTravelerActivity activity, byte unused) {
			super(activity);
		}

		List<?> rows() {
			return ((MoreTravelerActivity) activity).items;
		}

		String[] texts(Object row) {
			TravellerBean traveller = (TravellerBean) row;
			// The third line combines the travel and diary counts; travel_number 3 and
			// diary_number 12 read "游记 3 · 笔记 12".
			return new String[] { traveller.avatar_url, traveller.username,
					"游记 " + traveller.travel_number + " · 笔记 " + traveller.diary_number };
		}
	}
}
