package com.belbenex.lvke;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belbenex.lvke.view.PullRefreshListView;

import java.util.ArrayList;

/**
 * 更多内容
 *
 */
public class MoreActivity extends BaseActivity {

	PullRefreshListView listView;
	TextView textView;
	View progressBar;
	MoreAdapter adapter;
	public ArrayList items = new ArrayList();
	int offset = 0;
	int page = 1;
	String type;
	String tagId;

	private View.OnClickListener clickListener = new MoreClickListener(this);

	private AdapterView.OnItemClickListener itemClickListener = new MoreItemClickListener(this);
	
	/**
	 * showProgress and refresh are passed unchanged to the background load task.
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
		
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		// The title is optional. Without it the layout's own text is kept.
		if(title != null) titleView.setText(title);
		
		listView = (PullRefreshListView) findViewById(R.id.lv);
		textView = (TextView) findViewById(R.id.tv);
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
		// onCreate starts no load, so the first load happens here. Coming back to the screen
		// reloads from page 1 only when nothing is shown. Existing items stay as they are.
		if(adapter.isEmpty()) {
			page = 1;
			loadData(true, true);
		}
	}
}
