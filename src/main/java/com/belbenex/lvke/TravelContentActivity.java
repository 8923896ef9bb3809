/*
 * Screen for one travel, identified by travelId from either a passed TravelBean or an "oid" extra,
 * whose diary list is shown in a TaggedListView and loaded by LoadDiariesTask through loadData.
 * Paging state (page, nextPage, ids, loading, finished) and the items list are kept as fields on
 * the activity. Besides loading, it offers editing, deletion after a confirm dialog with a
 * progress dialog, and sharing, either through a dialog of send targets or to WeChat through the
 * IWXAPI created in onCreate. A receiver for Actions.TRAVEL_CHANGED is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.belbenex.lvke;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbenex.lvke.bean.DiaryBean;
import com.belbenex.lvke.bean.TravelBean;
import com.belbenex.lvke.receiver.Actions;
import com.belbenex.lvke.util.AppConfig;
import com.belbenex.lvke.util.BitmapUtils;
import com.belbenex.lvke.util.CommonUtils;
import com.belbenex.lvke.util.DialogUtils;
import com.belbenex.lvke.util.ImageLoader;
import com.belbenex.lvke.view.OnRefreshListener;
import com.belbenex.lvke.view.OnRollTopMenuListener;
import com.belbenex.lvke.view.TaggedListView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * 单个旅行
 */
public class TravelContentActivity extends BaseActivity {
	/**
	 * Null when the activity is started with only an "oid" extra; shareTo and shareToWeChat read
	 * its pic, name and summary.
	 */
	TravelBean travel;
	TaggedListView listView;
	View progressLayer;
	TravelContentAdapter adapter;
	ArrayList items = new ArrayList();
	TextView progressText;
	View progressBar;
	LinearLayout topMenu;
	LinearLayout topMenuMy;
	String travelId;
	int page = 0;
	int nextPage = 1;
	int state;
	/**
	 * Cleared together with items when the list is reset in onActivityResult.
	 */
	TreeSet ids = new TreeSet();
	boolean loading = false;
	boolean finished = false;
	private TravelChangedReceiver receiver;
	String defaultCoverUrl = "http://www.travelnotes.example/images/default_mobile/default_cover.jpg";
	IWXAPI wxApi;

	// 通过系统分享发送旅行链接，有缓存封面时附带图片
	void shareTo(Intent intent) {
		// The shared text is a fixed prefix followed by the detail page address built from
		// travelId.
		String text = "一篇不错的旅行:\nhttp://www.travelnotes.example/travel_view_detail-"
				+ travelId + "-1.html";
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		String imagePath = imageLoader.getCachedFilePath(travel.pic);
		if (imagePath != null) {
			String imageDir = imagePath.substring(0, imagePath.lastIndexOf("/"));
			String shareDir = imageDir.substring(0, imageDir.lastIndexOf("/"));
			CommonUtils.copyFile(new File(imagePath), shareDir, "share.jpg");
			File file = new File(shareDir, "share.jpg");
			if (file.exists()) {
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			}
		}
		startActivity(intent);
	}

	/**
	 * refresh is passed on to LoadDiariesTask; both onCreate and onActivityResult pass true.
	 */
	void loadData(final boolean refresh) {
		LoadDiariesTask task = new LoadDiariesTask(this, refresh);
		task.executeTask(new Void[0]);
	}

	void shareToWeChat(int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://www.travelnotes.example/travel_view_detail-" + travelId + "-1.html";
		WXMediaMessage message = new WXMediaMessage(webpage);
		message.title = travel.name;
		String summary = travel.summary;
		if (summary == null) {
			summary = "";
		}
		// A null summary becomes empty, and the description keeps at most the first 200
		// characters.
		message.description = summary.length() > 200 ? summary.substring(0, 200) : summary;
		// decodeFile yields null when the cover isn't cached or can't be decoded, so
		// createScaledBitmap throws and the catch sends the message without the 90×90 thumbnail.
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(imageLoader.getCachedFilePath(travel.pic));
			Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 90, 90, true);
			bitmap.recycle();
			message.thumbData = BitmapUtils.toByteArray(thumb);
		} catch (Exception e) {
			// 没有可用的封面缩略图时不带缩略图分享
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The timestamp makes each transaction string distinct down to the millisecond.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = message;
		// scene chooses the WeChat destination and is supplied by the caller.
		req.scene = scene;
		wxApi.sendReq(req);
	}

	void editTravel() {
		Intent intent = new Intent(getApplicationContext(), AlterTravelActivity.class);
		intent.putExtra("TravelBean", travel);
		startActivity(intent);
	}

	void confirmDeleteTravel() {
		Dialog dialog = DialogUtils.showConfirmDialog(this, "删除旅行",
				"你确定要删除此篇旅行吗？", "确定", "取消");
		// Only the confirm button (bt1) gets a listener here, and DeleteTravelConfirmListener is
		// also given the dialog.
		dialog.findViewById(R.id.bt1).setOnClickListener(new DeleteTravelConfirmListener(this, dialog));
	}

	void showShareDialog() {
		Dialog dialog = DialogUtils.createDialog(this, 0);
		View view = getLayoutInflater().inflate(R.layout.content_view4, null);
		((TextView) view.findViewById(R.id.tv_title)).setText("分享");
		GridView gridView = (GridView) view.findViewById(R.id.gv);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setType("image/*");
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 32);
		// The same ResolveInfo list backs both the adapter and the click listener, so a clicked
		// position indexes the same app.
		gridView.setOnItemClickListener(new ShareItemClickListener(this, list, dialog));
		gridView.setAdapter(new ShareAppAdapter(this, list));
		dialog.setContentView(view);
	}

	void deleteTravel() {
		Dialog dialog = DialogUtils.showProgressDialog(this, "正在删除旅行");
		new DeleteTravelTask(this, dialog).executeTask(new Void[0]);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A 200 result resets paging: ids and items are cleared, page and nextPage go back to 1, a
		// placeholder DiaryBean with an empty id becomes the first item, and loading restarts with
		// refresh set.
		if (resultCode == 200) {
			ids.clear();
			page = 1;
			items.clear();
			adapter.notifyDataSetChanged();
			DiaryBean item = new DiaryBean();
			item.id = "";
			items.add(item);
			nextPage = 1;
			loadData(true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_content);
		wxApi = WXAPIFactory.createWXAPI(this, AppConfig.WX_APP_ID, true);
		wxApi.registerApp(AppConfig.WX_APP_ID);
		listView = (TaggedListView) findViewById(R.id.lv_travels);
		progressLayer = findViewById(R.id.progress_layer);
		progressText = (TextView) progressLayer.findViewById(R.id.tv);
		progressBar = progressLayer.findViewById(R.id.pb);
		topMenu = (LinearLayout) findViewById(R.id.ll_top_menu);
		topMenuMy = (LinearLayout) findViewById(R.id.ll_top_menu_my);
		travel = getIntent().getParcelableExtra("TravelBean");
		// travelId falls back to the "oid" extra when no TravelBean was passed.
		if (travel == null) {
			travelId = getIntent().getStringExtra("oid");
		} else {
			travelId = travel.oid;
		}
		listView.addFooter(getLayoutInflater().inflate(R.layout.footer, null));
		listView.setImageLoader(imageLoader);
		adapter = new TravelContentAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(refreshListener);
		listView.setOnItemClickListener(itemClickListener);
		progressText.setOnClickListener(clickListener);
		findViewById(R.id.bt_back).setOnClickListener(clickListener);
		findViewById(R.id.bt_travel_add).setOnClickListener(clickListener);
		findViewById(R.id.bt_travel_edit).setOnClickListener(clickListener);
		findViewById(R.id.bt_travel_delete).setOnClickListener(clickListener);
		findViewById(R.id.bt_travel_auto_play).setOnClickListener(clickListener);
		findViewById(R.id.bt_travel_locaitons).setOnClickListener(clickListener);
		findViewById(R.id.bt_travel_share).setOnClickListener(clickListener);
		findViewById(R.id.bt_travel_content_top_menu).setOnClickListener(clickListener);
		loadData(true);
		// Registered here and unregistered in onDestroy, so the receiver stays active for the
		// whole life of the activity.
		receiver = new TravelChangedReceiver(this);
		IntentFilter intentFilter = new IntentFilter(Actions.TRAVEL_CHANGED);
		registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ImageLoader imageLoader = this.imageLoader;
	}

	/**
	 * These initialisers run at construction, before onCreate, so the listeners exist when
	 * onCreate attaches them.
	 */
	private View.OnClickListener clickListener = new TravelContentClickListener(this);
	private OnRefreshListener refreshListener = new TravelRefreshListener(this);
	private AdapterView.OnItemClickListener itemClickListener = new TravelItemClickListener(this);
	OnRollTopMenuListener loadListener = new TravelTopMenuListener(this);
}
