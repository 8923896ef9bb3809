/*
 * Region picker that drills down from province to city to district and also has a search field.
 * Lists come from GetRegionsTask through reloadRegions, or from SearchAddressTask; the listeners
 * hold the activity and call its static helpers. items is the list on screen and level records
 * which tier it is. Back re-points items at provinceList or cityList and moves up one tier,
 * finishing the screen from the top tier.
 */
package com.belbenex.lvke;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.belbenex.lvke.util.AppUtil;
import com.belbenex.lvke.view.OnRefreshListener;
import com.belbenex.lvke.view.PullRefreshListView;

import java.util.ArrayList;

public class ChooseAddressActivity extends BaseActivity {

	String longitude;
	String latitude;

	EditText searchEdit;
	PullRefreshListView listView;

	View progressLayer;
	TextView progressText;
	View progressBar;

	int page = 1;

	int level = 1;// 1.省2.市3.区

	public ArrayList items = new ArrayList();

	String region;

	RegionAdapter adapter;

	public ArrayList provinceList = new ArrayList();

	public ArrayList cityList = new ArrayList();

	public ArrayList districtList = new ArrayList();

	// 集合中的内容item的数量
	public int itemCount = 0;

	String nationwideLabel = "全国";

	private View.OnClickListener clickListener = new ChooseClickListener(this);

	private View.OnTouchListener touchListener = new ChooseTouchListener(this);

	private TextView.OnEditorActionListener editorActionListener = new SearchEditorActionListener(
			this);

	private AdapterView.OnItemClickListener itemClickListener = new RegionItemClickListener(
			this);

	private OnRefreshListener refreshListener = new RegionRefreshListener(this);

	/**
	 * Gives the listeners access to the private reloadRegions.
	 */
	static void requestRegions(ChooseAddressActivity activity, boolean isAutoUpdate, boolean isClearSearch) {
		activity.reloadRegions(isAutoUpdate, isClearSearch);
	}

	static void searchRegions(ChooseAddressActivity activity, boolean isAutoUpdate, boolean isClearSearch) {
		// SearchAddressTask takes isClearSearch before isAutoUpdate, the reverse of this method's
		// parameter order.
		new SearchAddressTask(activity, isClearSearch, isAutoUpdate).start(new Void[0]);
	}

	@Override
	public void onBackPressed() {
		// Level 3 returns to cities and level 2 to provinces. Level 1, or any other level, falls
		// through to BaseActivity, which finishes.
		if (level == 2) {
			level = 1;
			itemCount = 0;
			items = provinceList;
			itemCount = items.size();
			adapter.notifyDataSetChanged();
		} else if (level == 3) {
			level = 2;
			itemCount = 0;
			items = cityList;
			itemCount = items.size();
			adapter.notifyDataSetChanged();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_address);

		Intent intent = getIntent();

		this.longitude = intent.getStringExtra("longitude");
		this.latitude = intent.getStringExtra("latitude");

		searchEdit = (EditText) findViewById(R.id.et_search);
		listView = (PullRefreshListView) findViewById(R.id.lv);

		progressLayer = findViewById(R.id.progress_layer);
		progressText = (TextView) progressLayer.findViewById(R.id.tv);
		progressBar = progressLayer.findViewById(R.id.pb);

		progressText.setOnClickListener(clickListener);

		findViewById(R.id.bt_cancel).setOnClickListener(clickListener);

		// The search field starts unfocused with the keyboard hidden; touches on it go to
		// ChooseTouchListener.
		setFocusableState(searchEdit, false);

		searchEdit.clearFocus();

		AppUtil.hideKeyboard(getApplicationContext(), searchEdit);

		searchEdit.setOnTouchListener(touchListener);
		searchEdit.setOnEditorActionListener(editorActionListener);

		// 列表的刷新监听器
		LayoutInflater inflater = getLayoutInflater();
		// The header and footer are inflated with no parent and handed to the pull-refresh list.
		listView.setHeader(inflater.inflate(R.layout.header, null));
		listView.setFooter(inflater.inflate(R.layout.footer, null));

		adapter = new RegionAdapter(this);

		listView.setAdapter(adapter);
		listView.setOnRefreshListener(refreshListener);
		listView.setOnItemClickListener(itemClickListener);
		listView.setImageLoader(imageLoader);

		// Initial load, not as an auto update, and clearing the search.
		reloadRegions(false, true);
	}

	private void reloadRegions(boolean isAutoUpdate, boolean isClearSearch) {
		GetRegionsTask getRegionsTask = new GetRegionsTask(this,
				isClearSearch, isAutoUpdate);
		getRegionsTask.start(new Void[0]);
	}

}
