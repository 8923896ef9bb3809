/*
 * Lists the TVs authorized for the current user and authorizes a new one from a code that is typed
 * or scanned. requestTvPage fetches a page with tv_list: LoadTvDataTask asks for page 1 and
 * replaces the list, and LoadMoreTvTask asks for pageIndex + 1 and appends. TvListAdapter starts
 * the load-more request when the last row is drawn and fewer than totalCount rows are held. When
 * the code field reaches six characters, AuthorizeTvTask runs; on success it clears the field and
 * reloads page 1. A scan result only fills the field, which then goes through the same watcher.
 */
package com.belbenex.lvke;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.TVBean;
import com.belbenex.lvke.util.DialogUtil;
import com.belbenex.lvke.utils.AppConfig;
import com.belbenex.lvke.utils.RequestUtils;
import com.belbenex.lvke.view.PullRefreshListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.callback.JsonObjectCallback;

public class AuthorizedTVActivity extends BaseActivity {

	View progressBar;
	TextView progressText;
	private EditText authCodeEdit;

	/**
	 * TVBean rows shown by the adapter; emptied only when a non-appending page result arrives.
	 */
	ArrayList items = new ArrayList();

	/**
	 * Last page loaded successfully; stays 0 until the first success. totalCount is the server's
	 * "total".
	 */
	int pageIndex = 0;
	int totalCount;

	Dialog progressDialog;

	TvListAdapter adapter = new TvListAdapter(this, (byte) 0);

	View.OnClickListener clickListener = new AuthorizedClickListener(this);

	private TextWatcher textWatcher = new AuthCodeTextWatcher(this);

	static void authorize(AuthorizedTVActivity activity, String authCode) {
		new AuthorizeTvTask(activity, authCode).start(new Void[0]);
	}

	/**
	 * Hides the retry text and shows the spinner. The old rows stay until the response arrives.
	 */
	final void loadTvList() {

		progressText.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);

		// 加载数据

		LoadTvDataTask loaddDataTask = new LoadTvDataTask(this);
		loaddDataTask.start(new Void[0]);
	}

	static void loadMore(AuthorizedTVActivity activity) {
		new LoadMoreTvTask(activity).start(new Void[0]);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 11 is the scan started from the QR icon.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 11:
				String str = data.getStringExtra("auth_code");
				if (!"".equals(str)) {
					// A scanned text starting with "http" must hold exactly one "=", and the part
					// after it is used as the code; two "=" signs give the invalid-QR toast. Other
					// texts are used as they are, and setting the field lets the watcher
					// authorize.
					if (str.startsWith("http")) {
						String[] strs = str.split("=");
						if (strs.length != 2) {
							showShortToast("无效的二维码");
							return;
						}
						str = strs[1];
					}
					authCodeEdit.setText(str);
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authorized_tv);

		PullRefreshListView listView = findViewById(R.id.lv_tv);
		View view = findViewById(R.id.progress_layer);
		progressText = view.findViewById(R.id.tv);
		progressBar = view.findViewById(R.id.pb);

		authCodeEdit = findViewById(R.id.et_auth_code);
		authCodeEdit.addTextChangedListener(textWatcher);

		listView.setAdapter(adapter);

		findViewById(R.id.ib_back).setOnClickListener(clickListener);
		findViewById(R.id.iv_scan_qr).setOnClickListener(clickListener);
		progressText.setOnClickListener(clickListener);

		// First load, with the spinner showing.
		loadTvList();
	}


	/** 扫码请求的 intent：扫到的文字在结果的 "auth_code" 里（requestCode 11） */
	static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";

	/** 电视上显示的授权码的长度：输满即授权 */
	static final int AUTH_CODE_LENGTH = 6;

	/** 一页电视（tv_list）：page 从 1 起，结果的 total 为总数 */
	final void requestTvPage(final int page, final boolean append) {
		HashMap<String, String> params = RequestUtils.buildRequestParams(this, currentUser);
		params.put("method_name", "tv_list");
		params.put("page", String.valueOf(page));
		App.getInstance().getApiHelper().postRequest()
				.setUrl(AppConfig.diaryApiUrl)
				.setParams(params)
				.setTag(this)
				.enqueue(new JsonObjectCallback() {
					@Override
					public void onError(int statusCode, String errorMsg) {
						// A transport error and a non-1 status both end up as a null page.
						onTvPage(null, append);
					}

					@Override
					public void onJsonSuccess(int statusCode, JSONObject root) {
						if (root.optInt("status") != 1) {
							onTvPage(null, append);
							return;
						}
						// pageIndex advances only on success, so a failed load-more asks for the
						// same page again next time.
						totalCount = root.optInt("total");
						pageIndex = page;
						ArrayList<TVBean> tvs = new ArrayList<TVBean>();
						JSONArray list = root.optJSONArray("tvs");
						for (int i = 0; list != null && i < list.length(); i++) {
							// Each element of "tvs" is mapped to a TVBean through its JSON text.
							tvs.add(new Gson().fromJson(list.optJSONObject(i).toString(), TVBean.class));
						}
						onTvPage(tvs, append);
					}
				});
	}

	/** tvs 为 null：加载失败，首页失败时显示可点击重试的文字 */
	final void onTvPage(ArrayList<TVBean> tvs, boolean append) {
		// Clearing the flag lets the adapter trigger the next load-more. On the first page, null
		// shows the tappable retry text and an empty list shows the no-TV message. A failed append
		// changes nothing else.
		adapter.loadingMore = false;
		if (!append) {
			progressBar.setVisibility(View.GONE);
			if (tvs == null || tvs.isEmpty()) {
				progressText.setText(tvs == null ? "加载失败，点击重试" : "还没有授权的电视");
				progressText.setVisibility(View.VISIBLE);
			}
			// Happens even when the first page failed, so a failed reload empties the list.
			items.clear();
		}
		if (tvs != null) {
			items.addAll(tvs);
		}
		adapter.notifyDataSetChanged();
	}

	private static final class LoadTvDataTask {
		private final AuthorizedTVActivity activity;

		LoadTvDataTask(AuthorizedTVActivity activity) {
			this.activity = activity;
		}

		void start(Void... unused) {
			activity.requestTvPage(1, false);
		}
	}

	private static final class LoadMoreTvTask {
		private final AuthorizedTVActivity activity;

		LoadMoreTvTask(AuthorizedTVActivity activity) {
			this.activity = activity;
		}

		void start(Void... unused) {
			activity.requestTvPage(activity.pageIndex + 1, true);
		}
	}

	/** tv_authorize：授权码对应的电视归入当前用户的列表 */
	private static final class AuthorizeTvTask {
		private final AuthorizedTVActivity activity;
		private final String authCode;

		AuthorizeTvTask(AuthorizedTVActivity activity, String authCode) {
			this.activity = activity;
			this.authCode = authCode;
		}

		void start(Void... unused) {
			// The Runnable clears the field and reloads page 1. Clearing the field fires the
			// watcher with length 0, which does not authorize again.
			activity.progressDialog = DialogUtil.showProgressDialog(activity, "正在授权");
			HashMap<String, String> params = RequestUtils.buildRequestParams(activity, activity.currentUser);
			params.put("method_name", "tv_authorize");
			params.put("auth_code", authCode);
			StatusRequest.post(activity, activity.progressDialog, params, new Runnable() {
				@Override
				public void run() {
					activity.authCodeEdit.setText("");
					activity.loadTvList();
				}
			});
		}
	}

	private static final class AuthCodeTextWatcher implements TextWatcher {
		private final AuthorizedTVActivity activity;

		AuthCodeTextWatcher(AuthorizedTVActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String code = s.toString().trim();
			// Exactly six characters after trimming. Every edit that brings the text to six sends
			// a request, so deleting and retyping the last character sends it again.
			if (code.length() == AUTH_CODE_LENGTH) {
				authorize(activity, code);
			}
		}
	}

	private static final class AuthorizedClickListener implements View.OnClickListener {
		private final AuthorizedTVActivity activity;

		AuthorizedClickListener(AuthorizedTVActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ib_back:
				activity.finish();
				break;
			case R.id.iv_scan_qr:
				activity.startActivityForResult(new Intent(ACTION_SCAN), 11);
				break;
			// progressText is the only other view using this listener, so this branch is the retry
			// tap.
			default:
				// 加载失败的文字：重试
				activity.loadTvList();
				break;
			}
		}
	}

	/** 已授权的电视：名称和授权时间；显示到最后一条且还有下一页时加载下一页 */
	private static final class TvListAdapter extends TextRowsAdapter {
		boolean loadingMore;

		TvListAdapter(AuthorizedTVActivity activity, byte unused) {
			super(activity);
		}

		@Override
		List<?> rows() {
			return ((AuthorizedTVActivity) activity).items;
		}

		@Override
		String[] texts(Object row) {
			return new String[]{((TVBean) row).tv_name, ((TVBean) row).bind_date};
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AuthorizedTVActivity screen = (AuthorizedTVActivity) activity;
			// Example: with totalCount 25 and 10 rows loaded, drawing position 9 requests page 2.
			// loadingMore stops repeat requests until onTvPage clears it.
			if (position == getCount() - 1 && getCount() < screen.totalCount && !loadingMore) {
				loadingMore = true;
				loadMore(screen);
			}
			return super.getView(position, convertView, parent);
		}
	}
}
