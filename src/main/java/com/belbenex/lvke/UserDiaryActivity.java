/*
 * Lists a user's diaries page by page. onResume loads page 1 while nothing is loaded, the pull
 * header reloads page 1, the footer asks for pageIndex, and a DIARY_CHANGED broadcast also reloads
 * page 1. Results land in diaries, which the inner adapter reads; pageIndex holds the next page
 * and loadedCount the count after the last good load. When the listed user is the one logged in,
 * each row shows edit and delete. A delete goes through a one-entry popup, a server request and a
 * slide-out animation, and only then removes the entry by position. Tapping a row opens the diary
 * viewer with the whole list and the row's index.
 */
package com.belbenex.lvke;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.DiaryBean;
import com.belbenex.lvke.receiver.Actions;
import com.belbenex.lvke.util.DialogUtil;
import com.belbenex.lvke.util.CoverImageOptions;
import com.belbenex.lvke.util.PopupMenuUtil;
import com.belbenex.lvke.utils.RequestUtils;
import com.belbenex.lvke.view.OnRefreshListener;
import com.belbenex.lvke.view.PullRefreshListView;

import java.util.ArrayList;

import app.net.api.PersonalNotesLoader;
import app.net.api.TravelApi;

public class UserDiaryActivity extends BaseActivity {

	PullRefreshListView listView;
	UserDiaryAdapter diaryAdapter;
	
	/**
	 * Holds DiaryBean items; the adapter, the load task and the delete path all share this list.
	 */
	ArrayList diaries = new ArrayList();
	
	/**
	 * The listed user's uid from the intent. It hides the inherited userId, so inside this class
	 * userId is not the logged-in user; isAuthor compares it with currentUser.u_id.
	 */
	String userId;
	
	/**
	 * Updated only after a non-empty page, so after an empty or failed first load it stays 0 and
	 * each onResume tries page 1 again.
	 */
	int loadedCount = 0;
	/**
	 * The next page to request: reset to 1 before a reload and set to page + 1 after each
	 * non-empty page.
	 */
	int pageIndex = 1;
	
	View progressLayer;
	TextView progressText;
	View progressBar;
	
	View.OnClickListener clickListener = new UserDiaryClickListener(this);
	
	private AdapterView.OnItemClickListener itemClickListener = new UserDiaryItemClickListener(this);
	
	private OnRefreshListener refreshListener = new UserDiaryRefreshListener(this);
	
	// 弹出删除菜单
	static void showDeleteMenu(UserDiaryActivity activity, View view, int position) {
		// Picking the single menu entry confirms and runs the delete.
		ListView menu = PopupMenuUtil.showMenu(activity, view, new String[]{"删除笔记？"});
		menu.setOnItemClickListener(new DiaryMenuItemClickListener(activity, menu, position));
	}
	
	/**
	 * The two flags reach the task in swapped order, which matches its constructor (showProgress,
	 * refresh).
	 */
	static void startLoading(UserDiaryActivity activity, boolean isPullToRefresh, boolean showDialog) {
		activity.loadDiaries(isPullToRefresh, showDialog);
	}
	
	private void loadDiaries(boolean isPullToRefresh, boolean showDialog) {
		new UserDiaryLoadTask(this, showDialog, isPullToRefresh).start(new Void[0]);
	}
	
	static void editDiary(UserDiaryActivity activity, int position) {
		Intent i = new Intent(activity.getApplicationContext(), AlterDiaryActivity.class);
		// position indexes diaries, the same index the row's buttons carry in their tags.
		i.putExtra("DiaryBean", (Parcelable) activity.diaries.get(position));
		activity.startActivity(i);
	}
	
	static void deleteDiary(UserDiaryActivity activity, View view, int position) {
		Dialog dialog = DialogUtil.showProgressDialog(activity, "正在删除笔记");
		DiaryBean bean = (DiaryBean) activity.diaries.get(position);
		// The position is used again when the removal animation ends, so it must still name this
		// diary then.
		new DiaryDeleteTask(activity, bean, dialog, view, position).start(new Void[0]);
	}
	
	// 删除后条目向右滑出并淡出
	static void animateRemove(UserDiaryActivity activity, View view, int position) {
		AnimationSet set = new AnimationSet(true);
		// The row slides right by a full screen width over 500 ms while fading out over 300 ms.
		// Fill-after keeps it hidden until the end callback removes the entry, and getView clears
		// the animation when the row view is reused.
		TranslateAnimation translate = new TranslateAnimation(0.0F, App.screenWidth, 0.0F, 0.0F);
		AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
		translate.setDuration(500L);
		alpha.setDuration(300L);
		set.setFillAfter(true);
		set.addAnimation(translate);
		set.addAnimation(alpha);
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
	
		listView = findViewById(R.id.lv);
		
		progressLayer = findViewById(R.id.progress_layer);
		progressText = progressLayer.findViewById(R.id.tv);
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
		
		actionReceiver = new DiaryChangedReceiver(this, (byte) 0);
		// Registered here and unregistered in onDestroy, so the receiver lasts for the activity's
		// lifetime.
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
		// Also runs on first start, since onResume follows onCreate; with loadedCount 0 it shows
		// the progress layer and loads page 1.
		if (loadedCount == 0) {
			pageIndex = 1;
			loadDiaries(false, true);
		}
	}

	/**
	 * Only the author edits or deletes: the listed user is the one logged in.
	 */
	boolean isAuthor() {
		// False when nobody is logged in or the intent has no uid, so rows then show no edit or
		// delete buttons.
		return currentUser != null && userId != null && userId.equals(currentUser.u_id);
	}

	class UserDiaryAdapter extends BaseAdapter {

		UserDiaryAdapter(UserDiaryActivity activity, byte b) {
		}

		@Override
		public int getCount() {
			return diaries.size();
		}

		@Override
		public Object getItem(int position) {
			return diaries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.user_diary_item, parent, false);
			}
			// A row that slid out after a delete is reused without its end state.
			convertView.clearAnimation();
			DiaryBean diary = (DiaryBean) diaries.get(position);
			((TextView) convertView.findViewById(R.id.tv_content)).setText(diary.getContent());
			((TextView) convertView.findViewById(R.id.tv_date)).setText(diary.create_at);
			ImageView picView = convertView.findViewById(R.id.iv_pic);
			// The old picture is cleared first, so a reused row does not show the previous diary's
			// image while this one loads.
			picView.setImageDrawable(null);
			ImageUtil.displayImage(picView, new CoverImageOptions(80.0F, diary.pic_phone_616), null);
			View editButton = convertView.findViewById(R.id.bt_edit);
			View deleteButton = convertView.findViewById(R.id.bt_delete);
			int visibility = isAuthor() ? View.VISIBLE : View.GONE;
			editButton.setVisibility(visibility);
			deleteButton.setVisibility(visibility);
			// The tags carry the row's index for the click listener, which reads them back as
			// Integer.
			editButton.setTag(position);
			deleteButton.setTag(position);
			editButton.setOnClickListener(clickListener);
			deleteButton.setOnClickListener(clickListener);
			return convertView;
		}
	}

	/**
	 * Loads page pageIndex of the user's diaries; page 1 replaces the list. An empty page ends the
	 * paging (the footer loads no more until a reload).
	 */
	static class UserDiaryLoadTask implements PersonalNotesLoader.PersonalNotesListener {
		private final UserDiaryActivity activity;
		private final boolean showProgress;
		private final boolean refresh;

		UserDiaryLoadTask(UserDiaryActivity activity, boolean showProgress, boolean refresh) {
			this.activity = activity;
			this.showProgress = showProgress;
			this.refresh = refresh;
		}

		void start(Void[] params) {
			// Only the first load and the retry text ask for the layer; pull refresh and footer
			// loads rely on the list's own header and footer.
			if (showProgress) {
				activity.progressLayer.setVisibility(View.VISIBLE);
				activity.progressBar.setVisibility(View.VISIBLE);
				activity.progressText.setText("正在加载...");
			}
			PersonalNotesLoader loader = new PersonalNotesLoader();
			loader.setCommonParams(RequestUtils.buildRequestParams(activity, activity.currentUser));
			loader.setOnPersonalNotesListener(this);
			// Every month of the user's notes: type "month" with an empty month prefix (the
			// loader sends its first two arguments swapped, as v2 and v1).
			loader.loadPersonalNotes("", "month", activity.userId, activity.pageIndex);
		}

		/**
		 * Touches the layer only when this load showed it: success hides it, and failure keeps it
		 * with the bar gone and the retry text shown.
		 */
		private void endLoading(boolean ok) {
			if (showProgress) {
				activity.progressLayer.setVisibility(ok ? View.GONE : View.VISIBLE);
				activity.progressBar.setVisibility(View.GONE);
				if (!ok) {
					activity.progressText.setText("加载失败，点击重试");
				}
			}
		}

		@Override
		public void onPersonalNotesLoaded(int page, ArrayList<DiaryBean> notes) {
			// An empty page is handled like a no-data answer for that page.
			if (notes.isEmpty()) {
				onPersonalNotesNoData(page, 1, "");
				return;
			}
			endLoading(true);
			// Page 1 replaces the list; later pages append to it.
			if (page == 1) {
				activity.diaries.clear();
			}
			activity.diaries.addAll(notes);
			// For example, page 1 with 10 notes leaves 10 diaries, loadedCount 10 and pageIndex 2,
			// so the footer next asks for page 2.
			activity.pageIndex = page + 1;
			activity.loadedCount = activity.diaries.size();
			activity.diaryAdapter.notifyDataSetChanged();
			activity.listView.setSuccessed(!refresh);
		}

		@Override
		public void onPersonalNotesNoData(int page, int status, String msg) {
			endLoading(true);
			// An empty first page clears the list and shows the layer with the empty message, and
			// a tap on that message retries page 1.
			if (page == 1) {
				activity.diaries.clear();
				activity.diaryAdapter.notifyDataSetChanged();
				activity.progressLayer.setVisibility(View.VISIBLE);
				activity.progressText.setText("还没有笔记");
			}
			// After any empty page the list view is marked as ended.
			activity.listView.setEnded();
		}

		@Override
		public void onPersonalNotesError(int page, int status, String msg) {
			// pageIndex is left unchanged, so a retry asks for the same page.
			endLoading(false);
			activity.listView.setFailed(!refresh);
			activity.showToast(msg);
		}
	}

	static class UserDiaryRefreshListener implements OnRefreshListener {
		private final UserDiaryActivity activity;

		UserDiaryRefreshListener(UserDiaryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onRefresh(boolean isHeader) {
			// The header reloads from page 1; the footer loads the next page.
			if (isHeader) {
				activity.pageIndex = 1;
			}
			// isHeader becomes the pull flag, and no progress layer is shown.
			startLoading(activity, isHeader, false);
		}
	}

	static class UserDiaryItemClickListener implements AdapterView.OnItemClickListener {
		private final UserDiaryActivity activity;

		UserDiaryItemClickListener(UserDiaryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(activity, DiaryContentActivity.class);
			// A typed copy of the list goes into the intent with the tapped index, so the viewer
			// can page through all loaded diaries.
			intent.putParcelableArrayListExtra("db_list", new ArrayList<DiaryBean>(activity.diaries));
			intent.putExtra("index", position);
			intent.putExtra("from", "UserDiaryActivity");
			activity.startActivity(intent);
		}
	}

	static class UserDiaryClickListener implements View.OnClickListener {
		private final UserDiaryActivity activity;

		UserDiaryClickListener(UserDiaryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ib_back:
				activity.finish();
				break;
			case R.id.tv:
				// The progress text retries the first page.
				activity.pageIndex = 1;
				startLoading(activity, false, true);
				break;
			case R.id.bt_edit:
				editDiary(activity, (Integer) v.getTag());
				break;
			case R.id.bt_delete:
				showDeleteMenu(activity, v, (Integer) v.getTag());
				break;
			}
		}
	}

	static class DiaryMenuItemClickListener implements AdapterView.OnItemClickListener {
		private final UserDiaryActivity activity;
		private final ListView menu;
		private final int position;

		DiaryMenuItemClickListener(UserDiaryActivity activity, ListView menu, int position) {
			this.activity = activity;
			this.menu = menu;
			this.position = position;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
			((PopupWindow) menu.getTag()).dismiss();
			// The data index minus the first visible position gives the row's child index among
			// the views on screen; index 7 with first visible 5 is child 2.
			View row = activity.listView.getChildAtPosition(position - activity.listView.getFirstVisiblePosition());
			deleteDiary(activity, row, position);
		}
	}

	static class DiaryDeleteTask implements TravelApi.DeleteNoteListener {
		private final UserDiaryActivity activity;
		private final DiaryBean diary;
		private final Dialog dialog;
		private final View view;
		private final int position;

		DiaryDeleteTask(UserDiaryActivity activity, DiaryBean diary, Dialog dialog, View view, int position) {
			this.activity = activity;
			this.diary = diary;
			this.dialog = dialog;
			this.view = view;
			this.position = position;
		}

		void start(Void[] params) {
			TravelApi api = new TravelApi();
			api.setExtraParams(RequestUtils.buildRequestParams(activity, activity.currentUser));
			api.setOnDeleteNoteListener(this);
			// Deletes by the diary's id; the answer comes back to this task's two callbacks.
			api.deleteDiary(diary.getId());
		}

		@Override
		public void onNoteDeleted(String id) {
			dialog.dismiss();
			activity.showShortToast("笔记已删除");
			// The entry stays in the list until the animation ends.
			animateRemove(activity, view, position);
		}

		@Override
		public void onNoteDeleteError(int statusCode, String id, String msg) {
			dialog.dismiss();
			// On error the row and the list are left as they were.
			activity.showToast(msg);
		}
	}

	static class DiaryRemoveAnimationListener implements Animation.AnimationListener {
		private final UserDiaryActivity activity;
		private final int position;

		DiaryRemoveAnimationListener(UserDiaryActivity activity, int position) {
			this.activity = activity;
			this.position = position;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Removes the entry at the position captured when the delete menu was shown.
			activity.diaries.remove(position);
			activity.diaryAdapter.notifyDataSetChanged();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * A diary changed elsewhere (edited): the list reloads from page 1.
	 */
	static class DiaryChangedReceiver extends BroadcastReceiver {
		private final UserDiaryActivity activity;

		DiaryChangedReceiver(UserDiaryActivity activity, byte b) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads from page 1 as a pull refresh, without the progress layer.
			activity.pageIndex = 1;
			startLoading(activity, true, false);
		}
	}
}
