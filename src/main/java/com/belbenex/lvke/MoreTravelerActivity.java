package com.belbenex.lvke;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belbenex.lvke.view.PullRefreshListView;

import java.util.ArrayList;

/**
 * 更多旅客
 *
 */
public class MoreTravelerActivity extends BaseActivity {

	PullRefreshListView listView;
	TextView textView;
	View progressBar;
	TravelerAdapter adapter;
	public ArrayList items = new ArrayList();
	int offset = 0;
	int page = 1;

	private View.OnClickListener clickListener = new TravelerClickListener(this);

	private AdapterView.OnItemClickListener itemClickListener = new TravelerItemClickListener(this);
	
	void loadData(boolean showProgress, boolean refresh) {
		new TravelerLoadTask(this, refresh, showProgress).start(new Void[0]);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_traveler);
		
		listView = (PullRefreshListView) findViewById(R.id.lv);
		textView = (TextView) findViewById(R.id.tv);
		progressBar = findViewById(R.id.pb);
		adapter = new TravelerAdapter(this, (byte) 0);
		listView.setAdapter(adapter);
		listView.addHeader(getLayoutInflater().inflate(R.layout.header, null));
		listView.addFooter(getLayoutInflater().inflate(R.layout.footer, null));
		listView.setOnRefreshListener(new TravelerRefreshListener(this, (byte) 0));
		listView.setOnItemClickListener(itemClickListener);
		listView.setImageLoader(imageLoader);
		// The first load starts here. onResume also reloads from page 1 whenever the adapter is
		// empty.
		loadData(true, true);
		findViewById(R.id.ib_back).setOnClickListener(clickListener);
		textView.setOnClickListener(clickListener);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Returning to a screen that already shows travelers does not reload it.
		if(adapter.isEmpty()) {
			page = 1;
			loadData(true, true);
		}
	}
}
