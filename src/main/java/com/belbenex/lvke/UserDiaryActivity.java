package com.belbenex.lvke;

import android.app.Dialog;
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
import com.belbenex.lvke.bean.DiaryBean;
import com.belbenex.lvke.receiver.Actions;
import com.belbenex.lvke.util.DialogUtil;
import com.belbenex.lvke.util.PopupMenuUtil;
import com.belbenex.lvke.view.OnRefreshListener;
import com.belbenex.lvke.view.PullRefreshListView;

import java.util.ArrayList;

/**
 * Paged list of a user's diaries. It reloads on pull-to-refresh and when a DIARY_CHANGED broadcast
 * arrives.
 */
public class UserDiaryActivity extends BaseActivity {

	PullRefreshListView listView;
	UserDiaryAdapter diaryAdapter;
	
	ArrayList diaries = new ArrayList();
	
	String userId;
	
	/**
	 * While this stays 0, every onResume restarts loading from page 1.
	 */
	int loadedCount = 0;
	int pageIndex = 1;
	
	View progressLayer;
	TextView progressText;
	View progressBar;
	
	View.OnClickListener clickListener = new UserDiaryClickListener(this);
	
	private AdapterView.OnItemClickListener itemClickListener = new UserDiaryItemClickListener(this);
	
	private OnRefreshListener refreshListener = new UserDiaryRefreshListener(this);
	
	// 弹出删除菜单
	static void showDeleteMenu(UserDiaryActivity activity, View view, int position) {
		ListView menu = PopupMenuUtil.showMenu(activity, view, new String[]{"删除笔记？"});
		menu.setOnItemClickListener(new DiaryMenuItemClickListener(activity, menu, position));
	}
	
	static void startLoading(UserDiaryActivity activity, boolean isPullToRefresh, boolean showDialog) {
		activity.loadDiaries(isPullToRefresh, showDialog);
	}
	
	private void loadDiaries(boolean isPullToRefresh, boolean showDialog) {
		new UserDiaryLoadTask(this, showDialog, isPullToRefresh).start(new Void[0]);
	}
	
	static void editDiary(UserDiaryActivity activity, int position) {
		Intent i = new Intent(activity.getApplicationContext(), AlterDiaryActivity.class);
		// The cast requires the stored items to be Parcelable. position must be a valid index into
		// diaries.
		i.putExtra("DiaryBean", (Parcelable) activity.diaries.get(position));
		activity.startActivity(i);
	}
	
	static void deleteDiary(UserDiaryActivity activity, View view, int position) {
		Dialog dialog = DialogUtil.showProgressDialog(activity, "正在删除笔记");
		// The item is read before the task starts. The same position is later handed to the
		// removal animation.
		DiaryBean bean = (DiaryBean) activity.diaries.get(position);
		new DiaryDeleteTask(activity, bean, dialog, view, position).start(new Void[0]);
	}
	
	// 删除后条目向右滑出并淡出
	static void animateRemove(UserDiaryActivity activity, View view, int position) {
		// true shares one interpolator across both parts of the set.
		AnimationSet set = new AnimationSet(true);
		TranslateAnimation translate = new TranslateAnimation(0.0F, App.screenWidth, 0.0F, 0.0F);
		// The alpha ends at 300 ms while the slide runs to 500 ms. The item is fully faded before
		// it has fully slid out.
		AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
		translate.setDuration(500L);
		alpha.setDuration(300L);
		// Keeps the faded, shifted end state so the row doesn't snap back before the listener
		// handles the removal.
		set.setFillAfter(true);
		set.addAnimation(translate);
		set.addAnimation(alpha);
		// The listener receives the same position that was deleted.
		set.setAnimationListener(new DiaryRemoveAnimationListener(activity, position));
		view.startAnimation(set);
	}
	
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		
		setContentView(R.layout.user_diary);
	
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
		
		diaryAdapter = new UserDiaryAdapter(this, (byte) 0);
		listView.setAdapter(diaryAdapter);
		
		listView.setOnRefreshListener(refreshListener);
		listView.setOnItemClickListener(itemClickListener);
		
		listView.setImageLoader(imageLoader);
		
		// Registered here and unregistered in onDestroy. The two calls must stay paired, or a
		// stale receiver leaks or unregister throws.
		actionReceiver = new DiaryChangedReceiver(this, (byte) 0);
		registerReceiver(actionReceiver, new IntentFilter(Actions.DIARY_CHANGED));
	}
	
	private DiaryChangedReceiver actionReceiver;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(actionReceiver);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Also does the first load, because onResume follows onCreate.
		if (loadedCount == 0) {
			pageIndex = 1;
			loadDiaries(false, true);
		}
	}
}
