/*
 * Shows diaries as swipeable pages, each a pull-to-refresh list whose first row is the diary and
 * whose other rows are its comments, with buttons to like, comment on, share and report the diary
 * on the current page. The diaries come as a parcelled list in the intent; when opened from a
 * message with no list, one diary is fetched by id. diaryList and itemViews are kept
 * index-aligned, one inflated page per diary, and the pager adapter, the comment adapters and the
 * network tasks all address a page by that shared index. Comment loading is driven by each page
 * adapter's state, and posted comments and edits made elsewhere come back as broadcasts that
 * refresh or replace a page.
 */
package com.belbenex.lvke;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.belbenex.lvke.util.AnimUtil;
import com.belbenex.lvke.utils.AppConfig;
import com.belbenex.lvke.utils.BitmapUtils;
import com.belbenex.lvke.utils.RequestUtils;
import com.belbenex.lvke.util.AppUtil;
import com.belbenex.lvke.util.CoverImageOptions;
import com.belbenex.lvke.util.DialogUtil;
import com.belbenex.lvke.bean.CommentBean;
import com.belbenex.lvke.bean.DiaryBean;
import com.belbenex.lvke.bean.LikeBean;
import com.belbenex.lvke.view.MyViewPager;
import com.belbenex.lvke.view.PullRefreshListView;
import com.belbenex.lvke.bean.base.LkComment;
import com.belbenex.lvke.bean.base.LkLikedItem;
import com.belbenex.lvke.view.OnRefreshListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.belbenex.lvke.receiver.Actions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.net.api.NoteRemoteLoader;
import app.net.api.TravelApi;

public class DiaryContentActivity extends BaseActivity {

	/**
	 * The diaries shown, one per page; null until the intent's list or the fetched diary arrives,
	 * which is why several methods check it before using the current page.
	 */
	ArrayList<DiaryBean> diaryList;
	/**
	 * One inflated diary_content_list view per diary, at the same index as diaryList; the pager's
	 * page count is this list's size.
	 */
	ArrayList<View> itemViews = new ArrayList<View>();
	MyViewPager viewPager;
	TextView textView;

	View progressLayer;
	View progressBar;

	/**
	 * Name of the opening screen from the "from" extra; it selects the list filtering or the
	 * fetch-by-id path in onCreate.
	 */
	String fromSource = "";
	private UpdateReceiver updateReceiver;
	private CommentReceiver commentReceiver;

	/**
	 * Id of the diary to fetch when the activity is opened from a message without a list.
	 */
	String messageDid;
	IWXAPI wxApi;

	private View.OnClickListener clickListener = new DiaryClickListener(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 10 with a result other than RESULT_OK is handled; the result code
		// itself is read as a diary id, so resultCode 523 selects the diary whose id is "523",
		// shows that page and reloads its comments.
		if (requestCode == 10 && resultCode != RESULT_OK) {
			String did = resultCode + "";
			int size = diaryList.size();
			for (int i = 0; i < size; i++) {
				DiaryBean diaryBean = diaryList.get(i);
				if (diaryBean.getId().equals(did)) {
					viewPager.setCurrentItem(i);
					refreshPage(i);
					break;
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diary_content);

		// The WeChat API object is created and registered here so that shareToWeChat can send
		// requests later.
		wxApi = WXAPIFactory.createWXAPI(this, AppConfig.wxAppId, true);
		wxApi.registerApp(AppConfig.wxAppId);

		findViewById(R.id.ib_back).setOnClickListener(clickListener);
		findViewById(R.id.ib_index).setOnClickListener(clickListener);
		findViewById(R.id.ib_like).setOnClickListener(clickListener);
		findViewById(R.id.ib_reply_diary).setOnClickListener(clickListener);
		findViewById(R.id.ib_share_diary).setOnClickListener(clickListener);
		findViewById(R.id.ib_report_diary).setOnClickListener(clickListener);
		likeRedView = findViewById(R.id.v_like_red);
		progressLayer = findViewById(R.id.progress_layer);
		textView = findViewById(R.id.tv);
		progressBar = findViewById(R.id.pb);
		textView.setOnClickListener(clickListener);

		Intent intent = getIntent();
		// diaryList stays null when the caller passed no list, which leads to the message path
		// below.
		diaryList = intent
				.getParcelableArrayListExtra("db_list");
		fromSource = intent.getStringExtra("from");

		int position = 0;
		LayoutInflater inflater = getLayoutInflater();
		if (diaryList != null) {
			position = getIntent().getIntExtra("index", 0);
			// From the travel screen, entry 0 and any entry with a null id are dropped, and
			// position moves to where the chosen diary's id falls in the filtered list: ids [x, a,
			// b] with index 2 become [a, b] with position 1. If the id is not found, the original
			// index is kept.
			if ("TravelContentActivity".equals(fromSource)) {
				ArrayList<DiaryBean> tempList = new ArrayList<DiaryBean>();
				String did = diaryList.get(position).getId();
				int size = diaryList.size();
				for (int i = 1; i < size; i++) {
					if (diaryList.get(i).getId() != null)
						tempList.add(diaryList.get(i));
				}
				size = tempList.size();
				for (int i = 0; i < size; i++) {
					if (tempList.get(i).getId().equals(did)) {
						position = i;
						break;
					}
				}
				diaryList.clear();
				diaryList = tempList;
			}

			// One page view per diary is inflated up front; the lists inside get their adapters
			// later, when the pager first shows each page.
			for (int i = 0, addCount = diaryList.size(); i < addCount; i++) {
				itemViews.add(inflater.inflate(R.layout.diary_content_list,
						null));
			}
		} else {
			// With no list, only an opening from a message with a "did" extra fetches a diary;
			// otherwise the pager stays empty.
			if ("MessageCommentFragment".equals(fromSource)) {
				messageDid = intent.getStringExtra("did");
				if (messageDid != null) {
					loadCurrentUser();
				}
			}
		}

		viewPager = findViewById(R.id.view_pager);
		viewPager.setAdapter(new DiaryPagerAdapter(this));
		// setCurrentItem is only called when there are pages, since the message path adds its page
		// after the fetch.
		if (!itemViews.isEmpty()) {
			viewPager.setCurrentItem(position);
		}

		// Both receivers are registered here and unregistered in onDestroy, so they live as long
		// as the activity.
		updateReceiver = new UpdateReceiver(this);
		commentReceiver = new CommentReceiver(this);
		registerReceiver(updateReceiver, new IntentFilter(Actions.UPDATE_DIARY));
		registerReceiver(commentReceiver, new IntentFilter(Actions.REFRESH_COMMENT));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(updateReceiver);
		unregisterReceiver(commentReceiver);
	}

	/**
	 * Resets the page's adapter for a fresh first load: needRefresh makes loadComments mark it
	 * refreshing, the page counters return to 1 and 2, and old comments are dropped. Nothing
	 * happens while the page's list has no adapter, which is the case until the pager has shown
	 * that page.
	 */
	private void refreshPage(int position) {
		View convertView = itemViews.get(position);
		PullRefreshListView plv = convertView.findViewById(R.id.lv);
		CommentListAdapter adapter = (CommentListAdapter) plv.getAdapter();
		if (adapter != null) {
			adapter.needRefresh = true;
			adapter.currentPage = 1;
			adapter.nextPage = 2;
			adapter.comments.clear();
			loadComments(adapter);
		}
	}

	/**
	 * If the current user's id is already among the page's loaded likers, only a toast is shown;
	 * otherwise the red dot grows eightfold and fades over 500 ms, and a LikeDiaryTask starts
	 * unless one is still running, since likeAllowed stays false until its callback calls
	 * enableLike.
	 */
	static void likeDiary(DiaryContentActivity activity) {
		if (activity.diaryList != null && !activity.diaryList.isEmpty()) {
			int currentItem = activity.viewPager.getCurrentItem();
			ArrayList likes = ((CommentListAdapter) ((PullRefreshListView) activity.itemViews.get(currentItem)
					.findViewById(R.id.lv)).getAdapter()).likes;
			if (likes != null && !likes.isEmpty()) {
				for (int i = 0; i < likes.size(); i++) {
					if (((LikeBean) likes.get(i)).uid.equals(activity.userId)) {
						activity.showToast("你已经赞过");
						return;
					}
				}
			}
			activity.likeRedView.setVisibility(View.VISIBLE);
			View redView = activity.likeRedView;
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.setInterpolator(new DecelerateInterpolator(1.0F));
			animatorSet.setDuration(500L);
			animatorSet.playTogether(ObjectAnimator.ofFloat(redView, "scaleX", 1.0F, 8.0F),
					ObjectAnimator.ofFloat(redView, "scaleY", 1.0F, 8.0F));
			animatorSet.start();
			AnimUtil.alpha(activity.likeRedView, 1.0F, 0.0F, 500);
			if (activity.likeAllowed) {
				activity.likeAllowed = false;
				DiaryBean diaryBean = activity.diaryList.get(currentItem);
				new LikeDiaryTask(activity, diaryBean, currentItem).start();
			}
		} else {
			activity.showToast("请稍候再试");
		}
	}

	/**
	 * Sends the current diary to WeChat as a web page link built from its id, titled with the
	 * diary's travel name or a fixed title when that is blank.
	 */
	static void shareToWeChat(DiaryContentActivity activity, int scene) {
		DiaryBean diaryBean = activity.diaryList.get(activity.viewPager.getCurrentItem());
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://www.travel-notes.example/home_travel_diary-" + diaryBean.getId() + "-1.html";
		WXMediaMessage message = new WXMediaMessage(webpage);
		if (diaryBean.travelname != null && !diaryBean.travelname.trim().equals("")) {
			message.title = diaryBean.travelname;
		} else {
			message.title = "旅行笔记";
		}
		String content = diaryBean.content;
		if (content == null) {
			content = "";
		}
		// The description is capped at 200 characters, so a 350-character diary sends only its
		// first 200.
		message.description = content.length() > 200 ? content.substring(0, 200) : content;
		// A 90x90 thumbnail is made from the cached picture; if the file can't be decoded,
		// decodeFile returns null, scaling throws, the exception is swallowed and the message goes
		// without a thumbnail.
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(ImageUtil.getCachePath(diaryBean.pic_phone_616));
			Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 90, 90, true);
			bitmap.recycle();
			message.thumbData = BitmapUtils.toByteArray(thumb);
		} catch (Exception e) {
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in the transaction tag gives each request its own tag.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = message;
		req.scene = scene;
		activity.wxApi.sendReq(req);
	}

	/**
	 * Inserting at position pushes the old diary to position + 1, which is then removed, so the
	 * list size and every other index stay the same: [a, b, c] with position 1 and b2 becomes [a,
	 * b2, b, c], then [a, b2, c]. The page's list is redrawn only if it already has an adapter.
	 */
	static void replaceDiary(DiaryContentActivity activity, int position, DiaryBean diaryBean) {
		activity.diaryList.add(position, diaryBean);
		activity.diaryList.remove(position + 1);
		CommentListAdapter adapter = (CommentListAdapter) ((ListView) activity.itemViews.get(position)
				.findViewById(R.id.lv)).getAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Fills the given send intent with a text link to the current diary and, when the cached
	 * picture can be copied, attaches the picture as a stream.
	 */
	static void shareByIntent(DiaryContentActivity activity, Intent intent) {
		if (activity.diaryList != null && !activity.diaryList.isEmpty()) {
			DiaryBean diaryBean = activity.diaryList.get(activity.viewPager.getCurrentItem());
			String text = "一篇不错的旅行笔记:\nhttp://www.travel-notes.example/home_travel_diary-"
					+ diaryBean.getId() + "-1.html";
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, text);
			String imagePath = ImageUtil.getCachePath(diaryBean.pic_phone_616);
			if (imagePath != null) {
				String parentDir = imagePath.substring(0, imagePath.lastIndexOf("/"));
				String shareDir = parentDir.substring(0, parentDir.lastIndexOf("/"));
				AppUtil.copyFile(new File(imagePath), shareDir, "share.jpg");
				File file = new File(shareDir, "share.jpg");
				if (file.exists()) {
					intent.setType("image/*");
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				}
			}
			activity.startActivity(intent);
		} else {
			activity.showToast("请稍候再试");
		}
	}

	/**
	 * The map carries the user id, diary id, page index and a refresh flag that CommentInputDialog
	 * reads, plus the comment being answered when commentBean is not null.
	 */
	static void writeComment(DiaryContentActivity activity, CommentBean commentBean) {
		if (activity.diaryList != null && !activity.diaryList.isEmpty()) {
			int currentItem = activity.viewPager.getCurrentItem();
			DiaryBean diaryBean = activity.diaryList.get(currentItem);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("uid", activity.userId);
			map.put("did", diaryBean.id);
			map.put("currentItem", currentItem);
			map.put("refresh_comment", true);
			if (commentBean != null) {
				map.put("CommentBean", commentBean);
			}
			new CommentInputDialog(activity, map).open();
		} else {
			activity.showToast("请稍候再试");
		}
	}

	/**
	 * Entry used by a page's footer pull to load its next comment page.
	 */
	static void requestComments(DiaryContentActivity activity, CommentListAdapter adapter) {
		activity.loadComments(adapter);
	}

	/**
	 * 红色小球动画
	 */
	View likeRedView;
	/**
	 * False while a like request is in flight, so repeated taps send only one; enableLike sets it
	 * back on both success and error.
	 */
	boolean likeAllowed = true;

	/**
	 * A pending needRefresh turns this call into a refresh of page 1 and is consumed; any other
	 * call is a load-more. allLoaded is cleared and the list redrawn so the header row shows the
	 * new state before LoadCommentsTask starts, and the task reads that state when built to choose
	 * its page.
	 */
	private void loadComments(CommentListAdapter adapter) {
		if (adapter.needRefresh) {
			adapter.needRefresh = false;
			adapter.state = adapter.stateRefreshing;
		} else
			adapter.state = adapter.stateLoadingMore;
		adapter.allLoaded = false;
		adapter.notifyDataSetChanged();
		new LoadCommentsTask(this, adapter).start();
	}

	/**
	 * Lists the activities that answer an ACTION_SEND intent in a grid dialog; the adapter and the
	 * click listener get the same list, so grid positions map straight to apps.
	 */
	static void showShareDialog(DiaryContentActivity activity) {
		Dialog dialog = DialogUtil.createDialog(activity, 0);
		View contentView = activity.getLayoutInflater().inflate(R.layout.content_view4, null);
		((TextView) contentView.findViewById(R.id.tv_title)).setText("分享");
		GridView gridView = contentView.findViewById(R.id.gv);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setType("image/*");
		List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, 32);
		gridView.setOnItemClickListener(new ShareItemClickListener(activity, list, dialog));
		gridView.setAdapter(new ShareAppAdapter(activity, list));
		dialog.setContentView(contentView);
		dialog.show();
	}

	static void requestRefreshPage(DiaryContentActivity activity, int position) {
		activity.refreshPage(position);
	}

	/**
	 * Offers four report reasons; the clicked row's index becomes the reason that
	 * ReportItemClickListener sends.
	 */
	static void showReportDialog(DiaryContentActivity activity) {
		if (activity.diaryList != null && !activity.diaryList.isEmpty()) {
			Dialog dialog = DialogUtil.createListDialog(activity, "举报笔记",
					new String[] { "垃圾广告", "敏感信息", "淫秽色情", "暴力内容" });
			((ListView) dialog.findViewById(R.id.lv_content)).setOnItemClickListener(
					new ReportItemClickListener(activity, dialog));
		} else {
			activity.showToast("请稍候再试");
		}
	}

	/**
	 * Starts the fetch of the single diary named by messageDid.
	 */
	final void loadCurrentUser() {
		new LoadDiaryTask(this).start();
	}

	static void enableLike(DiaryContentActivity activity) {
		activity.likeAllowed = true;
	}

	/**
	 * One listener shared by every page's comment list.
	 */
	AdapterView.OnItemClickListener itemClickListener = new CommentItemClickListener(this);

	/**
	 * The page's comment list of diary: row 0 the diary itself, then its comments.
	 */
	class CommentListAdapter extends BaseAdapter {
		/**
		 * state holds one of these three values; loadComments sets refreshing or loading-more, and
		 * the comment callbacks set it back to idle.
		 */
		final int stateIdle = 0;
		final int stateRefreshing = 1;
		final int stateLoadingMore = 2;
		int state = stateIdle;
		/**
		 * True before the first load and after refreshPage, so the next loadComments runs as a
		 * refresh.
		 */
		boolean needRefresh = true;
		/**
		 * Set when an empty comment page comes back; the header then says there are no comments if
		 * none are held.
		 */
		boolean allLoaded = false;
		/**
		 * currentPage is the last page loaded and nextPage the one a load-more asks for.
		 */
		int currentPage = 1;
		int nextPage = 2;
		ArrayList<CommentBean> comments = new ArrayList<CommentBean>();
		/**
		 * Users who liked this diary; likeDiary checks it for the current user.
		 */
		ArrayList<LikeBean> likes = new ArrayList<LikeBean>();
		String commentCount = "";

		/**
		 * Index of this adapter's diary in diaryList, fixed when the pager first shows the page.
		 */
		final int position;
		final PullRefreshListView listView;

		CommentListAdapter(int position, PullRefreshListView listView) {
			this.position = position;
			this.listView = listView;
		}

		@Override
		public int getCount() {
			// Row 0 is the diary, so there is always one more row than there are comments.
			return comments.size() + 1;
		}

		@Override
		public Object getItem(int i) {
			return i == 0 ? diaryList.get(position) : comments.get(i - 1);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int i) {
			// Two view types keep the diary layout and the comment layout from being recycled into
			// each other.
			return i == 0 ? 0 : 1;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup parent) {
			if (i == 0) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.diary_content_item, parent, false);
				}
				DiaryBean diary = diaryList.get(position);
				((TextView) convertView.findViewById(R.id.tv_username)).setText(diary.username);
				((TextView) convertView.findViewById(R.id.tv_time)).setText(diary.create_at);
				((TextView) convertView.findViewById(R.id.tv_content)).setText(diary.getContent());
				((TextView) convertView.findViewById(R.id.tv_location)).setText(diary.location);
				((TextView) convertView.findViewById(R.id.tv_like_count)).setText(
						(diary.like == null ? "0" : diary.like) + " 人喜欢");
				String stateText;
				// Header text: a loading note while refreshing, a no-comments note when paging
				// ended with none, else the count from the last load.
				if (state == stateRefreshing) {
					stateText = "正在加载评论...";
				} else if (allLoaded && comments.isEmpty()) {
					stateText = "还没有评论";
				} else {
					stateText = "评论 " + commentCount;
				}
				((TextView) convertView.findViewById(R.id.tv_comment_state)).setText(stateText);
				ImageView picView = convertView.findViewById(R.id.iv_pic);
				// The picture is only requested while the image view has no tag; a view that
				// already carries one is not loaded again.
				if (picView.getTag() == null) {
					ImageUtil.displayImage(picView, new CoverImageOptions(360.0F, diary.pic_phone_616), null);
				}
				return convertView;
			}
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.diary_comment_item, parent, false);
			}
			CommentBean comment = comments.get(i - 1);
			((TextView) convertView.findViewById(R.id.tv_author)).setText(comment.author);
			((TextView) convertView.findViewById(R.id.tv_time)).setText(comment.dateline);
			((TextView) convertView.findViewById(R.id.tv_message)).setText(comment.message);
			return convertView;
		}
	}

	/**
	 * One page a diary; its list is set up the first time the page is shown and then loads its
	 * comments.
	 */
	static class DiaryPagerAdapter extends PagerAdapter {
		private final DiaryContentActivity activity;

		DiaryPagerAdapter(DiaryContentActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			// Page count follows itemViews, so adding a view and calling notifyDataSetChanged adds
			// a page.
			return activity.itemViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View page = activity.itemViews.get(position);
			container.addView(page);
			final PullRefreshListView listView = page.findViewById(R.id.lv);
			// A page's list is set up only the first time it is shown; a page coming back after
			// destroyItem keeps its adapter and its comments.
			if (listView.getAdapter() == null) {
				listView.addHeader(activity.getLayoutInflater().inflate(R.layout.header, null));
				listView.addFooter(activity.getLayoutInflater().inflate(R.layout.footer, null));
				final CommentListAdapter adapter = activity.new CommentListAdapter(position, listView);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(activity.itemClickListener);
				// Pulling at the header refreshes from page 1; pulling at the footer loads the
				// next page.
				listView.setOnRefreshListener(new OnRefreshListener() {
					@Override
					public void onRefresh(boolean isHeader) {
						if (isHeader) {
							requestRefreshPage(activity, position);
						} else {
							requestComments(activity, adapter);
						}
					}
				});
				// The first load of a newly set-up page is a refresh.
				requestRefreshPage(activity, position);
			}
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild its pages on each notifyDataSetChanged, which
			// the fetch-by-id path relies on to show the page it adds.
			return POSITION_NONE;
		}
	}

	/**
	 * Loads the adapter's next page of comments (page 1 when refreshing, with the likes); an empty
	 * page ends the paging.
	 */
	static class LoadCommentsTask implements NoteRemoteLoader.CommentsListener, NoteRemoteLoader.LikeUserListener {
		private final DiaryContentActivity activity;
		private final CommentListAdapter adapter;
		private final boolean refreshing;

		LoadCommentsTask(DiaryContentActivity activity, CommentListAdapter adapter) {
			this.activity = activity;
			this.adapter = adapter;
			// Whether this run is a refresh is fixed when the task is built, from the state
			// loadComments has just set.
			this.refreshing = adapter.state == adapter.stateRefreshing;
		}

		void start() {
			String did = activity.diaryList.get(adapter.position).getId();
			NoteRemoteLoader loader = new NoteRemoteLoader();
			loader.setCommonParams(RequestUtils.buildRequestParams(activity, activity.currentUser));
			loader.setOnGetCommentsListener(this);
			loader.setOnGetLikeUserListener(this);
			// A refresh asks for page 1 and also fetches up to 1000 likers; a load-more asks only
			// for nextPage.
			loader.loadComments(did, refreshing ? 1 : adapter.nextPage);
			if (refreshing) {
				loader.loadLikeUsers(did, 1, 1000);
			}
		}

		@Override
		public void onCommentCountLoaded(String commentCount, String likesCount) {
			adapter.commentCount = commentCount;
		}

		@Override
		public void onCommentsLoaded(int page, ArrayList<LkComment> list) {
			// An empty page is handled as the end of paging.
			if (list.isEmpty()) {
				onNoComments(page);
				return;
			}
			// Page 1 replaces the list; later pages are appended.
			if (page == 1) {
				adapter.comments.clear();
			}
			for (LkComment item : list) {
				CommentBean comment = new CommentBean();
				// A comment with no author keeps a null author id and an empty name.
				comment.authorid = item.getAuthor() == null ? null : item.getAuthor().getUid();
				comment.author = item.getAuthor() == null ? "" : item.getAuthor().getUsername();
				comment.dateline = item.getDateTime();
				comment.message = item.getContent();
				adapter.comments.add(comment);
			}
			// After page 3 arrives, currentPage is 3 and the next load-more asks for 4.
			adapter.currentPage = page;
			adapter.nextPage = page + 1;
			adapter.state = adapter.stateIdle;
			adapter.notifyDataSetChanged();
			// The list view is told whether this was a load-more (true) or a refresh (false).
			adapter.listView.setSuccessed(!refreshing);
		}

		@Override
		public void onNoComments(int page) {
			if (page == 1) {
				adapter.comments.clear();
			}
			adapter.allLoaded = true;
			adapter.state = adapter.stateIdle;
			adapter.notifyDataSetChanged();
			adapter.listView.setEnded();
		}

		@Override
		public void onCommentsError(int page, int code, String msg) {
			adapter.state = adapter.stateIdle;
			adapter.notifyDataSetChanged();
			// State returns to idle so the next pull can retry, and the server message is shown.
			adapter.listView.setFailed(!refreshing);
			activity.showToast(msg);
		}

		@Override
		public void onLikeUsersLoaded(int page, ArrayList<LkLikedItem> items) {
			// The likers are rebuilt from scratch on each refresh; a liker without user data is
			// stored with an empty uid.
			adapter.likes.clear();
			for (LkLikedItem item : items) {
				LikeBean like = new LikeBean();
				like.uid = item.getUser() == null ? "" : item.getUser().getUid();
				adapter.likes.add(like);
			}
		}

		@Override
		public void onLikeUsersError(int page, int code, String msg) {
		}

		@Override
		public void onNoLikeUsers(int page) {
			adapter.likes.clear();
		}
	}

	/**
	 * Sends one like for a diary and, on success, updates the diary's counts and the page's
	 * likers.
	 */
	static class LikeDiaryTask implements TravelApi.LikeListener {
		private final DiaryContentActivity activity;
		private final DiaryBean diary;
		private final int position;

		LikeDiaryTask(DiaryContentActivity activity, DiaryBean diary, int position) {
			this.activity = activity;
			this.diary = diary;
			this.position = position;
		}

		void start() {
			TravelApi api = new TravelApi();
			api.setExtraParams(RequestUtils.buildRequestParams(activity, activity.currentUser));
			api.setOnLikeListener(this);
			api.likeDiary(diary.getId());
		}

		@Override
		public void onLiked(String count, String msg) {
			// likeAllowed is restored first on both outcomes so the like button works again.
			enableLike(activity);
			// The returned count goes into both like and favorites; the header shows like.
			diary.like = count;
			diary.favorites = count;
			CommentListAdapter adapter = (CommentListAdapter) ((PullRefreshListView) activity.itemViews.get(position)
					.findViewById(R.id.lv)).getAdapter();
			LikeBean like = new LikeBean();
			like.uid = activity.userId;
			// Adding the user's own uid makes a later like tap on this page show the already-liked
			// toast without a request.
			adapter.likes.add(like);
			adapter.notifyDataSetChanged();
			activity.showShortToast("已喜欢");
		}

		@Override
		public void onLikeError(int statusCode, String msg) {
			enableLike(activity);
			activity.showToast(msg);
		}
	}

	/**
	 * Without a list (from a message), the diary of messageDid is read and shown as the only page.
	 */
	static class LoadDiaryTask implements TravelApi.NoteListener {
		private final DiaryContentActivity activity;

		LoadDiaryTask(DiaryContentActivity activity) {
			this.activity = activity;
		}

		void start() {
			// The progress layer covers the empty pager while the single diary is fetched.
			activity.progressLayer.setVisibility(View.VISIBLE);
			activity.progressBar.setVisibility(View.VISIBLE);
			activity.textView.setText("正在加载...");
			TravelApi api = new TravelApi();
			api.setExtraParams(RequestUtils.buildRequestParams(activity, activity.currentUser));
			api.setOnGetNoteListener(this);
			api.loadDiary(activity.messageDid);
		}

		@Override
		public void onNoteLoaded(DiaryBean bean) {
			activity.progressLayer.setVisibility(View.GONE);
			// A new one-item list and one page view are created and the pager is notified, so it
			// builds the page and the page's new adapter loads its comments.
			activity.diaryList = new ArrayList<DiaryBean>();
			activity.diaryList.add(bean);
			activity.itemViews.add(activity.getLayoutInflater().inflate(R.layout.diary_content_list, null));
			activity.viewPager.getAdapter().notifyDataSetChanged();
		}

		@Override
		public void onNoteNotFound(int statusCode, String key, String message) {
			onNoteError(statusCode, key, message);
		}

		@Override
		public void onNoteError(int statusCode, String key, String msg) {
			activity.progressBar.setVisibility(View.GONE);
			// The failure message is shown with a tap-to-retry prompt on the same text view.
			activity.textView.setText(msg + "，点击重试");
		}
	}

	/**
	 * Writes a comment on the diary of map's "did" (a reply names the comment's author first); on
	 * success the page of "currentItem" reloads its comments.
	 */
	static class CommentInputDialog implements View.OnClickListener, TravelApi.CommentNoteListener {
		private final DiaryContentActivity activity;
		private final HashMap<String, Object> map;
		private Dialog dialog;
		private EditText input;

		CommentInputDialog(DiaryContentActivity activity, HashMap<String, Object> map) {
			this.activity = activity;
			this.map = map;
		}

		/**
		 * For a reply the field starts with a reply-to prefix naming the comment's author, with
		 * the cursor placed at its end.
		 */
		void open() {
			dialog = DialogUtil.createDialog(activity, 0);
			dialog.setContentView(R.layout.diary_comment_input);
			input = dialog.findViewById(R.id.et_comment);
			CommentBean replied = (CommentBean) map.get("CommentBean");
			if (replied != null) {
				input.setText("回复" + replied.author + "：");
				input.setSelection(input.length());
			}
			dialog.findViewById(R.id.bt_send).setOnClickListener(this);
			dialog.show();
		}

		@Override
		public void onClick(View v) {
			// Blank or whitespace-only input is refused with a toast and nothing is sent.
			String content = input.getText().toString().trim();
			if (content.equals("")) {
				activity.showShortToast("评论内容不能为空");
				return;
			}
			// The send button stays disabled until the request answers; onCommentError turns it
			// back on, while success dismisses the dialog.
			v.setEnabled(false);
			HashMap<String, String> params = RequestUtils.buildRequestParams(activity, activity.currentUser);
			// upper_cid is always sent as "0"; a reply differs only in its text.
			params.put("upper_cid", "0");
			TravelApi api = new TravelApi();
			api.setExtraParams(params);
			api.setOnCommentNoteListener(this);
			api.commentDiary((String) map.get("did"), content);
		}

		@Override
		public void onCommentPosted(String msg) {
			dialog.dismiss();
			activity.showShortToast("评论成功");
			// When the caller asked for it, a REFRESH_COMMENT broadcast limited to this app's
			// package carries the page index, and CommentReceiver reloads that page's comments.
			if (Boolean.TRUE.equals(map.get("refresh_comment"))) {
				Intent intent = new Intent(Actions.REFRESH_COMMENT);
				intent.setPackage(activity.getPackageName());
				intent.putExtra("currentItem", (Integer) map.get("currentItem"));
				activity.sendBroadcast(intent);
			}
		}

		@Override
		public void onCommentError(int statusCode, String msg) {
			dialog.findViewById(R.id.bt_send).setEnabled(true);
			activity.showToast(msg);
		}
	}

	static class CommentItemClickListener implements AdapterView.OnItemClickListener {
		private final DiaryContentActivity activity;

		CommentItemClickListener(DiaryContentActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Row 0 is the diary; a comment row answers that comment.
			if (position > 0) {
				writeComment(activity, (CommentBean) parent.getAdapter().getItem(position));
			}
		}
	}

	static class CommentReceiver extends BroadcastReceiver {
		private final DiaryContentActivity activity;

		CommentReceiver(DiaryContentActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Without a currentItem extra the current page is refreshed; an index outside the
			// pages is ignored.
			int position = intent.getIntExtra("currentItem", activity.viewPager.getCurrentItem());
			if (position >= 0 && position < activity.itemViews.size()) {
				requestRefreshPage(activity, position);
			}
		}
	}

	/**
	 * A diary changed elsewhere ("note_id"): its page is read again and replaced.
	 */
	static class UpdateReceiver extends BroadcastReceiver implements TravelApi.NoteListener {
		private final DiaryContentActivity activity;

		UpdateReceiver(DiaryContentActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String id = intent.getStringExtra("note_id");
			// Only broadcasts of type "update" that carry a note_id are handled, and only once
			// diaryList exists.
			if (activity.diaryList == null || id == null || !"update".equals(intent.getStringExtra("type"))) {
				return;
			}
			// A fetch is started for each diary in the list with that id.
			for (DiaryBean diary : activity.diaryList) {
				if (id.equals(diary.getId())) {
					TravelApi api = new TravelApi();
					api.setExtraParams(RequestUtils.buildRequestParams(activity, activity.currentUser));
					api.setOnGetNoteListener(this);
					api.loadDiary(id);
				}
			}
		}

		@Override
		public void onNoteLoaded(DiaryBean bean) {
			// Every entry with the fetched id is replaced in place through replaceDiary.
			for (int i = 0; i < activity.diaryList.size(); i++) {
				if (activity.diaryList.get(i).getId().equals(bean.getId())) {
					replaceDiary(activity, i, bean);
				}
			}
		}

		@Override
		public void onNoteNotFound(int statusCode, String key, String message) {
		}

		@Override
		public void onNoteError(int statusCode, String key, String msg) {
		}
	}

	static class ReportItemClickListener implements AdapterView.OnItemClickListener, NoteRemoteLoader.ReportNoteListener {
		private final DiaryContentActivity activity;
		private final Dialog dialog;

		ReportItemClickListener(DiaryContentActivity activity, Dialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			dialog.dismiss();
			DiaryBean diary = activity.diaryList.get(activity.viewPager.getCurrentItem());
			NoteRemoteLoader loader = new NoteRemoteLoader();
			loader.setCommonParams(RequestUtils.buildRequestParams(activity, activity.currentUser));
			loader.setOnReportNoteListener(this);
			// The row index, as a string, is sent as the report reason, so the first reason is
			// "0".
			loader.reportNote(diary.getId(), null, position + "");
		}

		@Override
		public void onReportSuccess() {
			activity.showShortToast("举报成功");
		}

		@Override
		public void onReportError() {
			activity.showShortToast("举报失败");
		}
	}

	/**
	 * Shows each sharing app's label in the grid, reusing a recycled TextView and padding new
	 * ones.
	 */
	static class ShareAppAdapter extends BaseAdapter {
		private final DiaryContentActivity activity;
		private final List<ResolveInfo> apps;

		ShareAppAdapter(DiaryContentActivity activity, List<ResolveInfo> apps) {
			this.activity = activity;
			this.apps = apps;
		}

		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public Object getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = (TextView) convertView;
			if (view == null) {
				view = new TextView(activity);
				view.setPadding(8, 24, 8, 24);
			}
			ResolveInfo app = apps.get(position);
			view.setText(app.loadLabel(activity.getPackageManager()));
			return view;
		}
	}

	/**
	 * WeChat's own share screens go through the WeChat API (its timeline screen, else a chat); any
	 * other app gets the text and the picture by intent.
	 */
	static class ShareItemClickListener implements AdapterView.OnItemClickListener {
		private final DiaryContentActivity activity;
		private final List<ResolveInfo> apps;
		private final Dialog dialog;

		ShareItemClickListener(DiaryContentActivity activity, List<ResolveInfo> apps, Dialog dialog) {
			this.activity = activity;
			this.apps = apps;
			this.dialog = dialog;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			dialog.dismiss();
			ResolveInfo app = apps.get(position);
			if (activity.diaryList == null || activity.diaryList.isEmpty()) {
				activity.showToast("请稍候再试");
			} else if ("com.tencent.mm".equals(app.activityInfo.packageName)) {
				shareToWeChat(activity, app.activityInfo.name.endsWith("ShareToTimeLineUI")
						? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession);
			} else {
				Intent intent = new Intent(Intent.ACTION_SEND);
				// The intent is aimed at the chosen activity itself, so no chooser is involved.
				intent.setComponent(new ComponentName(app.activityInfo.packageName, app.activityInfo.name));
				shareByIntent(activity, intent);
			}
		}
	}
}
