package com.belbenex.lvke;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belbenex.lvke.bean.ScenicBean;
import com.belbenex.lvke.receiver.Actions;
import com.belbenex.lvke.view.PullRefreshListView;

import java.util.ArrayList;

public class ScenicContentActivity extends BaseActivity {
	String pid;
	PullRefreshListView listView;
	TextView emptyView;
	View progressView;
	ScenicContentAdapter adapter;
	/**
	 * While this is 0, every onResume starts a load.
	 */
	int loaded = 0;
	ArrayList items = new ArrayList();
	ScenicBean scenic;
	private ScenicReceiver receiver;
	private View.OnClickListener clickListener = new ScenicClickListener(this);

	final void loadCurrentUser() {
		new ScenicLoadTask(this).execute(new Void[0]);
	}

	static void loadMore(ScenicContentActivity activity) {
		new ScenicLoadMoreTask(activity).execute(new Void[0]);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scenic_content);

		Intent intent = getIntent();
		pid = intent.getStringExtra("pid");
		String title = intent.getStringExtra("title");

		// With no title extra, the layout's own title text stays.
		if (title != null)
			((TextView) findViewById(R.id.tv_title)).setText(title);
		listView = (PullRefreshListView) findViewById(R.id.lv);
		emptyView = (TextView) findViewById(R.id.tv);
		progressView = findViewById(R.id.pb);

		adapter = new ScenicContentAdapter(this, (byte) 0);
		listView.setAdapter(adapter);
		listView.setImageLoader(imageLoader);

		findViewById(R.id.ib_back).setOnClickListener(clickListener);
		emptyView.setOnClickListener(clickListener);

		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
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

		// Loading here rather than in onCreate also retries when the user returns to a screen that
		// has not loaded yet.
		if (loaded == 0)
			loadCurrentUser();
	}
}
