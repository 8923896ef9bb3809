/*
 * Lists a user's travels page by page, with a pull header and a load-more footer; the adapter
 * keeps the loaded travels in mData. onResume loads page 1 whenever the adapter is empty, and
 * travel-added and travel-updated broadcasts are received while the activity exists. Edit passes
 * the travel and its index to AlterTravelActivity. Delete goes through a one-entry popup, a delete
 * task and a slide-out animation whose listener holds the position.
 */
package com.belbenex.lvke;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belbenex.lvke.app.App;
import com.belbenex.lvke.receiver.Actions;
import com.belbenex.lvke.util.PopupMenuUtil;
import com.belbenex.lvke.view.OnRefreshListener;
import com.belbenex.lvke.view.PullRefreshListView;

public class UserTravelActivity extends BaseActivity {
	
	PullRefreshListView listView;
	UserTravelAdapter adapter;
	
	String userId;
	
	/**
	 * The next page to request; onResume resets it to 1 before an empty-list load.
	 */
	int pageIndex = 1;
	
	View progressLayer;
	TextView progressText;
	View progressBar;
	
	View.OnClickListener clickListener = new UserTravelClickListener(this);
	
	private AdapterView.OnItemClickListener itemClickListener = new UserTravelItemClickListener(this);
	
	private OnRefreshListener refreshListener = new UserTravelRefreshListener(this);
	
	// 弹出删除菜单
	static void showDeleteMenu(UserTravelActivity activity, View view, int position) {
		ListView menu = PopupMenuUtil.showMenu(activity.getApplicationContext(), view,
				new String[]{"删除旅行？"});
		menu.setOnItemClickListener(new TravelMenuItemClickListener(activity, menu, position));
	}
	
	/**
	 * The task receives the dialog flag before the pull flag, the reverse of this method's
	 * parameters.
	 */
	static void startLoading(UserTravelActivity activity, boolean isPullToRefresh, boolean showDialog) {
		activity.loadTravels(isPullToRefresh, showDialog);
	}
	
	private void loadTravels(boolean isPullToRefresh, boolean showDialog) {
		new UserTravelLoadTask(this, showDialog, isPullToRefresh).start(new Void[0]);
	}
	
	static void editTravel(UserTravelActivity activity, int position) {
		Intent i = new Intent(activity.getApplicationContext(), AlterTravelActivity.class);
		i.putExtra("index", position);
		// position indexes adapter.mData, and that travel is sent for editing together with its
		// index.
		i.putExtra("TravelBean", (Parcelable) activity.adapter.mData.get(position));
		activity.startActivity(i);
	}
	
	// 删除后条目向右滑出并淡出
	static void animateRemove(UserTravelActivity activity, View view, int position) {
		AnimationSet set = new AnimationSet(true);
		// The same slide and fade as the diary list: a full screen width over 500 ms and a fade
		// over 300 ms, held hidden by fill-after until the listener runs.
		TranslateAnimation translate = new TranslateAnimation(0.0F, App.screenWidth, 0.0F, 0.0F);
		AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
		translate.setDuration(500L);
		alpha.setDuration(300L);
		set.setFillAfter(true);
		set.addAnimation(translate);
		set.addAnimation(alpha);
		set.setAnimationListener(new TravelRemoveAnimationListener(activity, position));
		view.startAnimation(set);
	}
	
	static void deleteTravel(UserTravelActivity activity, View view, int position) {
		new TravelDeleteTask(activity, position, view).start(new Void[0]);
	}
	
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		
		setContentView(R.layout.user_travel);
	
		String title = getIntent().getStringExtra("title");
		userId = getIntent().getStringExtra("uid");
		
		((TextView) findViewById(R.id.tv_title)).setText(title);
	
		listView = (PullRefreshListView) findViewById(R.id.lv);
		
		progressLayer = findViewById(R.id.progress_layer);
		progressText = (TextView) progressLayer.findViewById(R.id.tv);
		progressBar = progressLayer.findViewById(R.id.pb);
		
		progressText.setOnClickListener(clickListener);
		
		findViewById(R.id.ib_back).setOnClickListener(clickListener);
		
		
		listView.addHeader(getLayoutInflater().inflate(R.layout.header, null));
		listView.addFooter(getLayoutInflater().inflate(R.layout.footer, null));
		
		adapter = new UserTravelAdapter(this, (byte) 0);
		listView.setAdapter(adapter);
		
		listView.setOnRefreshListener(refreshListener);
		listView.setOnItemClickListener(itemClickListener);
		
		listView.setImageLoader(imageLoader);
		
		addReceiver = new TravelAddReceiver(this, (byte) 0);
		updateReceiver = new TravelUpdateReceiver(this, (byte) 0);
		// Both receivers are unregistered in onDestroy, pairing with this registration.
		registerReceiver(addReceiver, new IntentFilter(Actions.TRAVEL_ADDED));
		registerReceiver(updateReceiver, new IntentFilter(Actions.TRAVEL_UPDATED));
	}
	
	private TravelAddReceiver addReceiver;
	private TravelUpdateReceiver updateReceiver;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(addReceiver);
		unregisterReceiver(updateReceiver);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// An empty adapter, including on first start, loads page 1 with the progress layer shown.
		if (adapter.getCount() == 0) {
			pageIndex = 1;
			loadTravels(false, true);
		}
	}
}
