package com.belbenex.lvke;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belbenex.lvke.util.AnimUtil;
import com.belbenex.lvke.util.AppConfig;
import com.belbenex.lvke.util.BitmapUtil;
import com.belbenex.lvke.util.DialogUtil;
import com.belbenex.lvke.util.FileUtil;
import com.belbenex.lvke.bean.CommentBean;
import com.belbenex.lvke.bean.DiaryBean;
import com.belbenex.lvke.bean.LikeBean;
import com.belbenex.lvke.view.MyViewPager;
import com.belbenex.lvke.view.PullRefreshListView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import com.belbenex.lvke.receiver.Actions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Pages through diaries, one inflated view per diary in itemViews. itemViews and diaryList share
 * indices, so any change to one must keep positions lined up with the other.
 */
public class DiaryContentActivity extends BaseActivity {

	ArrayList<DiaryBean> diaryList;
	ArrayList<View> itemViews = new ArrayList<View>();
	MyViewPager viewPager;
	TextView textView;

	View progressLayer;
	View progressBar;

	String fromSource = "";
	private UpdateReceiver updateReceiver;
	private CommentReceiver commentReceiver;

	String messageDid;
	IWXAPI wxApi;

	private View.OnClickListener clickListener = new DiaryClickListener(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request 10, the result code is used as a diary id. On any code other than RESULT_OK
		// it is turned into a string and matched against the diary ids, and the matching page is
		// shown with its comments reloaded. If nothing matches, the pager is left unchanged.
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

		// The app id must be registered here before shareToWeChat can send requests.
		wxApi = WXAPIFactory.createWXAPI(this, AppConfig.WX_APP_ID, true);
		wxApi.registerApp(AppConfig.WX_APP_ID);

		findViewById(R.id.ib_back).setOnClickListener(clickListener);
		findViewById(R.id.ib_index).setOnClickListener(clickListener);
		findViewById(R.id.ib_like).setOnClickListener(clickListener);
		findViewById(R.id.ib_reply_diary).setOnClickListener(clickListener);
		findViewById(R.id.ib_share_diary).setOnClickListener(clickListener);
		findViewById(R.id.ib_report_diary).setOnClickListener(clickListener);
		likeRedView = findViewById(R.id.v_like_red);
		progressLayer = findViewById(R.id.progress_layer);
		textView = (TextView) findViewById(R.id.tv);
		progressBar = findViewById(R.id.pb);
		textView.setOnClickListener(clickListener);

		Intent intent = getIntent();
		diaryList = intent
				.getParcelableArrayListExtra("db_list");
		fromSource = intent.getStringExtra("from");

		int position = 0;
		LayoutInflater inflater = getLayoutInflater();
		if (diaryList != null) {
			position = getIntent().getIntExtra("index", 0);
			// From TravelContentActivity, entry 0 is skipped and entries with a null id are
			// dropped. The incoming index refers to the unfiltered list, so its id is read first
			// and then looked up again in the filtered list. If it is not found, position keeps
			// the original index.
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
				// The list read from the intent is emptied before the field is pointed at the
				// filtered copy.
				diaryList.clear();
				diaryList = tempList;
			}

			// One page view per diary. The pager adapter works from itemViews, so its size is the
			// page count.
			for (int i = 0, addCount = diaryList.size(); i < addCount; i++) {
				itemViews.add(inflater.inflate(R.layout.diary_content_list,
						null));
			}
		} else {
			// Without a list, only this entry path loads anything: the diary id comes from the
			// "did" extra and is fetched in the background.
			if ("MessageCommentFragment".equals(fromSource)) {
				messageDid = intent.getStringExtra("did");
				if (messageDid != null) {
					loadCurrentUser();
				}
			}
		}

		viewPager = (MyViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new DiaryPagerAdapter(this));
		// setCurrentItem is only called when pages exist. With no list, the pager starts empty.
		if (!itemViews.isEmpty()) {
			viewPager.setCurrentItem(position);
		}

		updateReceiver = new UpdateReceiver(this);
		commentReceiver = new CommentReceiver(this);
		// Both receivers are registered here and unregistered in onDestroy, so the two calls must
		// stay paired.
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
	 * Resets the page's comment adapter to page 1, with next page 2, and reloads it. A list that
	 * has no adapter yet is left alone.
	 */
	private void refreshPage(int position) {
		View convertView = itemViews.get(position);
		PullRefreshListView plv = (PullRefreshListView) convertView.findViewById(R.id.lv);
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
	 * A second like is refused if the current user's uid is already among the page's likes. Every
	 * accepted tap plays the red dot animation: it scales 1 to 8 times and fades over 500 ms.
	 * likeAllowed lets only one LikeDiaryTask start until enableLike sets it again.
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
	 * The title falls back to a fixed string when the travel name is null or blank. The
	 * description is cut to 200 characters. The timestamp keeps each transaction string distinct.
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
		message.description = content.length() > 200 ? content.substring(0, 200) : content;
		// Any failure here, such as no cached image, leaves thumbData unset, and the message is
		// still sent.
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(activity.imageCache.getCachePath(diaryBean.pic_phone_616));
			Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 90, 90, true);
			bitmap.recycle();
			message.thumbData = BitmapUtil.toBytes(thumb);
		} catch (Exception e) {
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = message;
		req.scene = scene;
		activity.wxApi.sendReq(req);
	}

	/**
	 * Inserting at position shifts the old entry to position + 1, which is then removed. The list
	 * length and page indices therefore stay the same.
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

	static void shareByIntent(DiaryContentActivity activity, Intent intent) {
		if (activity.diaryList != null && !activity.diaryList.isEmpty()) {
			DiaryBean diaryBean = activity.diaryList.get(activity.viewPager.getCurrentItem());
			String text = "一篇不错的旅行笔记:\nhttp://www.travel-notes.example/home_travel_diary-"
					+ diaryBean.getId() + "-1.html";
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, text);
			String imagePath = activity.imageCache.getCachePath(diaryBean.pic_phone_616);
			if (imagePath != null) {
				// The share file goes two levels above the cached image. For example,
				// "/a/cache/img/x.jpg" gives "/a/cache/share.jpg".
				String parentDir = imagePath.substring(0, imagePath.lastIndexOf("/"));
				String shareDir = parentDir.substring(0, parentDir.lastIndexOf("/"));
				FileUtil.copy(new File(imagePath), shareDir, "share.jpg");
				File file = new File(shareDir, "share.jpg");
				// If the copy left no file, only the text is shared.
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

	static void writeComment(DiaryContentActivity activity, CommentBean commentBean) {
		if (activity.diaryList != null && !activity.diaryList.isEmpty()) {
			int currentItem = activity.viewPager.getCurrentItem();
			DiaryBean diaryBean = activity.diaryList.get(currentItem);
			// The dialog gets the uid, diary id, current page index and a refresh flag.
			// CommentBean is added only when one is passed in.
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

	static void requestComments(DiaryContentActivity activity, CommentListAdapter adapter) {
		activity.loadComments(adapter);
	}

	/**
	 * 红色小球动画
	 */
	View likeRedView;
	boolean likeAllowed = true;

	private void loadComments(CommentListAdapter adapter) {
		// needRefresh is consumed here, so only the first load after refreshPage runs in the
		// refreshing state; later loads run as load-more. allLoaded is reset before every request.
		if (adapter.needRefresh) {
			adapter.needRefresh = false;
			adapter.state = adapter.stateRefreshing;
		} else
			adapter.state = adapter.stateLoadingMore;
		adapter.allLoaded = false;
		adapter.notifyDataSetChanged();
		new LoadCommentsTask(this, adapter).start();
	}

	static void showShareDialog(DiaryContentActivity activity) {
		Dialog dialog = DialogUtil.createDialog(activity, 0);
		View contentView = activity.getLayoutInflater().inflate(R.layout.content_view4, null);
		((TextView) contentView.findViewById(R.id.tv_title)).setText("分享");
		GridView gridView = (GridView) contentView.findViewById(R.id.gv);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setType("image/*");
		List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, 32);
		gridView.setOnItemClickListener(new ShareItemClickListener(activity, list, dialog));
		gridView.setAdapter(new ShareAppAdapter(activity, list));
		dialog.setContentView(contentView);
	}

	static void requestRefreshPage(DiaryContentActivity activity, int position) {
		activity.refreshPage(position);
	}

	static void showReportDialog(DiaryContentActivity activity) {
		// The report dialog opens only when diaries are loaded.
		if (activity.diaryList != null && !activity.diaryList.isEmpty()) {
			Dialog dialog = DialogUtil.createListDialog(activity, "举报笔记",
					new String[] { "垃圾广告", "敏感信息", "淫秽色情", "暴力内容" });
			((ListView) dialog.findViewById(R.id.lv_content)).setOnItemClickListener(
					new ReportItemClickListener(activity, dialog));
		} else {
			activity.showToast("请稍候再试");
		}
	}

	final void loadCurrentUser() {
		new LoadDiaryTask(this).start();
	}

	static void enableLike(DiaryContentActivity activity) {
		activity.likeAllowed = true;
	}

	AdapterView.OnItemClickListener itemClickListener = new CommentItemClickListener(this);
}
