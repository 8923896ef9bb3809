package com.belbenex.lvke;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belbenex.lvke.view.PullRefreshListView;

import java.util.ArrayList;

/**
 * Lists authorized TVs with paging, and authorizes a new one from a typed or scanned code.
 */
public class AuthorizedTVActivity extends BaseActivity {

	View progressBar;
	TextView progressText;
	private EditText authCodeEdit;

	ArrayList items = new ArrayList();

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
	 * Swaps the retry text for the spinner before loading. This is used for both the first load
	 * and retries.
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
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request 11 returns the scanned text in "auth_code". An empty result leaves the field
			// unchanged.
			case 11:
				String str = data.getStringExtra("auth_code");
				if (!"".equals(str)) {
					if (str.startsWith("http")) {
						// A link must contain exactly one '=', and the part after it is used, e.g.
						// "…?c=AB12" gives "AB12". Zero or several '=' show a toast and keep the
						// old text.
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

		PullRefreshListView listView = (PullRefreshListView) findViewById(R.id.lv_tv);
		View view = findViewById(R.id.progress_layer);
		progressText = (TextView) view.findViewById(R.id.tv);
		progressBar = view.findViewById(R.id.pb);

		authCodeEdit = (EditText) findViewById(R.id.et_auth_code);
		authCodeEdit.addTextChangedListener(textWatcher);

		listView.setAdapter(adapter);

		findViewById(R.id.ib_back).setOnClickListener(clickListener);
		findViewById(R.id.iv_scan_qr).setOnClickListener(clickListener);
		progressText.setOnClickListener(clickListener);

		loadTvList();
	}

}
