/*
 * Runs the screen for writing a travel diary entry: text with emoticons, up to 10 pictures, a type
 * and an optional location, which it then publishes or stores as unsent rows in the
 * NO_PUBLISHED_DIARY table. onCreate wires the views to shared listener objects that call back
 * into the package-private methods here, then either launches the camera or starts
 * DiaryPublishLoadTask and offers to send rows cached with flag "0". Picture paths live in
 * imagePaths, mirrored in order by the children of picScroll, with a trailing "add" view while
 * fewer than 10 are shown. onPublishClicked publishes through confirmTravelAndPublish or stores a
 * flag "0" draft; onDestroy stores still-enabled content with flag "1". Location updates come from
 * LocationManagerProxy, started on window attach and stopped on back, destroy or toggling off.
 */
package com.belbenex.lvke;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.NoPublishedDiaryBean;
import com.belbenex.lvke.bean.TravelBean;
import com.belbenex.lvke.view.MHorizontalScrollView;
import com.belbenex.lvke.db.AccountTable;
import com.belbenex.lvke.db.DbHelper;
import com.belbenex.lvke.util.AppConfig;
import com.belbenex.lvke.util.AppUtil;
import com.belbenex.lvke.util.BitmapUtil;
import com.belbenex.lvke.util.DialogUtil;
import com.belbenex.lvke.util.FileNameUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DiaryPublishActivity extends BaseActivity {

	Button publishButton;
	ImageButton faceButton, addImageButton, typeButton, locationButton;
	EditText contentEdit;
	TextView addressText, picCountText;
	private TextView travelNameText;
	ImageView locationIcon;
	MHorizontalScrollView picScroll;
	GridView faceGrid;
	LinearLayout picLayout;
	PopupWindow popup;

	/**
	 * Request codes for startActivityForResult; being final and constant-initialised lets the
	 * switch in onActivityResult use them as case labels.
	 */
	public final int requestPickImage = 100;
	private final int requestCamera = 200;
	private final int requestHandleImage = 300;
	private final int requestEditImage = 400;
	private final int requestLocation = 0x80cd;

	/**
	 * Picture paths in display order; index i matches child i of picScroll, and additions from the
	 * picker stop once the list holds 10.
	 */
	ArrayList<String> imagePaths = new ArrayList<String>();
	/**
	 * Timestamp of the last text-only draft saved with flag "0"; it stays unset when the draft has
	 * pictures.
	 */
	String draftDatetime;
	String diaryType, content = "";
	private String saveDir;
	TravelBean travel;
	private LocationManagerProxy locationManager;
	private DiaryLocationListener locationListener;
	/**
	 * A latitude of 0 means no fix, and saveDiary then leaves both coordinates out; toggleLocation
	 * resets both to 0.
	 */
	double latitude = 0, longitude = 0;
	/**
	 * Read once in onCreate, so a preference change applies only to a new instance of the screen.
	 */
	boolean wifiOnly = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diary_publish);
		// The travel passed as "tb" fills travelName and travelId, which onResume shows and
		// saveDiary stores.
		travel = getIntent().getParcelableExtra("tb");
		if (travel != null) {
			travelName = travel.name;
			travelId = travel.oid;
		}
		// The paths below append "LvKe" directly to this value, so it has to end with a path
		// separator.
		saveDir = AppUtil.getSdCardPath();
		wifiOnly = preferences.getBoolean(AppConfig.WIFI_ONLY, false);

		publishButton = (Button) findViewById(R.id.bt_publish);
		locationIcon = (ImageView) findViewById(R.id.iv_location);
		addressText = (TextView) findViewById(R.id.tv_address);
		contentEdit = (EditText) findViewById(R.id.et_diary_content);
		locationButton = (ImageButton) findViewById(R.id.ib_location);
		typeButton = (ImageButton) findViewById(R.id.ib_type);
		travelNameText = (TextView) findViewById(R.id.tv_travel_name);
		faceGrid = (GridView) findViewById(R.id.gv_face);
		picLayout = (LinearLayout) findViewById(R.id.ll_pic);
		picScroll = (MHorizontalScrollView) findViewById(R.id.hsv_pic);
		picCountText = (TextView) findViewById(R.id.tv_pic);

		// The "add picture" view starts as the only child of picScroll; picture views are later
		// inserted in front of it.
		addAddPicView();
		faceGrid.setAdapter(new FaceAdapter(this));

		faceGrid.setOnItemClickListener(faceItemClickListener);
		findViewById(R.id.ib_back).setOnClickListener(clickListener);
		publishButton.setOnClickListener(clickListener);
		contentEdit.setOnClickListener(clickListener);
		locationButton.setOnClickListener(clickListener);
		faceButton = (ImageButton) findViewById(R.id.ib_face);
		addImageButton = (ImageButton) findViewById(R.id.ib_add_image);
		faceButton.setOnClickListener(clickListener);
		addImageButton.setOnClickListener(clickListener);
		findViewById(R.id.ib_clear).setOnClickListener(clickListener);

		typeButton.setOnClickListener(clickListener);
		typeButton.setOnLongClickListener(longClickListener);

		Intent intent = getIntent();
		boolean openCamera = intent.getBooleanExtra("open_camera", false);
		// The camera opens only when both the intent extra and the preference are set; on that
		// path the screen does not load data or offer to send cached notes.
		if (openCamera && preferences.getBoolean(AppConfig.OPEN_CAMERA, false)) {
			if (AppUtil.isSdCardAvailable())
				loadCurrentUser();
			else
				showShortToast("存储卡不可用，请检查存储卡连接状态");
		} else {
			new DiaryPublishLoadTask(this).execute(new Void[0]);

			// A network type of -1 means no connection; with wifiOnly set, type 1 is the only one
			// that allows sending.
			int ways = AppUtil.getNetworkType(this, "");
			if (ways != -1) {
				if (!wifiOnly || wifiOnly && ways == 1) {
					DbHelper helper = new DbHelper(getApplicationContext());
					// Loads this user's rows saved with flag "0", the ones onPublishClicked and
					// publish store, and asks whether to send them now.
					ArrayList<NoPublishedDiaryBean> notes = (ArrayList<NoPublishedDiaryBean>) helper.query(AccountTable.NO_PUBLISHED_DIARY, "npd_flag=? AND npd_user_id=?",
							new String[] { "0", userId });
					helper.db.close();

					if (notes != null) {
						Dialog dialog = DialogUtil.showConfirmDialog(this, "发送缓存笔记",
								"有" + notes.size() + "条缓存笔记待发送，要现在发送吗？", "发送", "取消");
						// bt1 is the dialog's confirm button; its listener receives the queried
						// rows to send.
						Button button = (Button) dialog.findViewById(R.id.bt1);
						button.setOnClickListener(new SendCachedDiaryClickListener(this, dialog, notes));
					}
				}
			}
		}
	}

	/**
	 * Starts the camera with the output set to LvKe/camera/<timestamp>.jpg under saveDir;
	 * photoPath is kept so the requestCamera and requestHandleImage results can find the shot.
	 */
	final void loadCurrentUser() {
		String photoDir = saveDir + "LvKe/camera";
		File smallDir = new File(photoDir);
		if (!smallDir.exists())
			smallDir.mkdirs();

		photoPath = smallDir + "/" + FileNameUtil.now() + ".jpg";
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
		startActivityForResult(openCameraIntent, requestCamera);
	}

	/**
	 * Compresses the image at the given path into LvKe/temp.jpg using the
	 * quality chosen in the preferences.
	 */
	final File compressImage(String path) {
		Bitmap bitmap = null;
		int qualityOption = preferences.getInt(AppConfig.IMAGE_QUALITY, 1);
		// Preference 0 maps to quality 100, 1 (the default) to 80, 2 to 50 and any other value to
		// 30.
		int quality = qualityOption == 0 ? 100 : qualityOption == 1 ? 80 : qualityOption == 2 ? 50 : 30;
		String dirPath = saveDir + "LvKe";
		File dir = new File(dirPath);
		if (!dir.exists())
			dir.mkdirs();

		BufferedOutputStream stream = null;
		File file;
		try {
			// Every call writes the same temp.jpg, so a caller must use the returned file before
			// compressing the next image.
			file = new File(dirPath + "/temp.jpg");
			stream = new BufferedOutputStream(new FileOutputStream(file));
			bitmap = BitmapFactory.decodeFile(path);
			// An undecodable source returns null; the finally block still flushes and closes the
			// stream.
			if (bitmap == null)
				return null;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (stream != null) {
					stream.flush();
					stream.close();
				}
				if (bitmap != null)
					bitmap.recycle();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	@Override
	public void onBackPressed() {
		// Location is stopped before leaving; stopLocation tolerates the second call from
		// onDestroy.
		stopLocation();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// publish() and the draft paths of onPublishClicked disable this button, so only an entry
		// that was never published or saved gets cached here, with flag "1".
		if (publishButton.isEnabled())
			saveDiary(true);
		contentEdit.setText("");
		// Recycles the thumbnail bitmaps held by the picture views.
		clearPics();
		stopLocation();
		super.onDestroy();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Location starts once the window is attached, so the address lookup begins as the screen
		// appears.
		startLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a passed travel, travelName keeps its current value and is shown as it is.
		if (travel != null) {
			travelName = travel.name;
			travelId = travel.oid;
		}
		travelNameText.setText(travelName);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so a discarded camera shot leaves photoPath set until the
		// next camera launch overwrites it.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case requestPickImage: {
				// The local list shadows the field; adding stops at 10, so with 7 already chosen
				// and 5 picked, only the first 3 are added.
				ArrayList<String> imagePaths = data.getStringArrayListExtra("data");
				for (int i = 0; this.imagePaths.size() < 10
						&& i < imagePaths.size(); i++)
					this.imagePaths.add(imagePaths.get(i));
				refreshPics();
				break;
			}
			case requestCamera:
				// The raw shot goes to HandleImageActivity first; its path is added to the list
				// only when that screen returns OK.
				Intent intent = new Intent(getApplicationContext(), HandleImageActivity.class);
				intent.putExtra("path", photoPath);
				startActivityForResult(intent, requestHandleImage);
				break;
			case requestHandleImage:
				if (photoPath != null) {
					imagePaths.add(photoPath);
					// Clearing photoPath stops a repeated result from adding the same shot twice.
					photoPath = null;
				}
				refreshPics();
				break;
			case requestEditImage:
				String path = data.getStringExtra("path");
				// falls back to the first picture when the path is not in the list
				int index = 0;
				for (int i = 0; i < imagePaths.size(); i++)
					if (imagePaths.get(i).equals(path)) {
						index = i;
						break;
					}
				// Picture views precede the "add" view, so the list index is also the child index.
				ImageButton image = (ImageButton) picScroll.getChildAt(index).findViewById(R.id.iv_pic);
				Drawable drawable = image.getDrawable();
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				if (bitmap != null) {
					image.setImageBitmap(ThumbnailUtils.extractThumbnail(bitmap, (int) (90 * App.density),
							(int) (120 * App.density)));
					bitmap.recycle();
				}
				// The old thumbnail's bitmap is recycled only after a new image has replaced it in
				// the view.
				if (bitmap != null && drawable instanceof BitmapDrawable) {
					Bitmap recycled = ((BitmapDrawable) drawable).getBitmap();
					if (recycled != null)
						recycled.recycle();
				}
				break;
			}
		}
	}

	/**
	 * The click, picture and delete listeners hold this activity and forward events to the
	 * package-private methods here.
	 */
	View.OnClickListener clickListener = new DiaryPublishClickListener(this);
	private String photoPath;
	private View.OnClickListener picClickListener = new PicClickListener(this);
	private View.OnClickListener deletePicListener = new DeletePicClickListener(this);

	void onPublishClicked() {
		// The trimmed text is kept in the content field as well as checked for emptiness.
		content = contentEdit.getText().toString().trim();
		if (content.equals("") && imagePaths.isEmpty())
			showShortToast("内容不能为空");
		else {
			int ways = AppUtil.getNetworkType(getApplicationContext(), "");
			if (ways != -1) {
				if (wifiOnly) {
					if (ways == 1)
						confirmTravelAndPublish();
					else {
						// Disabling the button also stops onDestroy from saving the same entry
						// again with flag "1".
						publishButton.setEnabled(false);
						saveDiary(false);
						showShortToast("仅WIFI下发送，笔记已缓存");
					}
				} else
					confirmTravelAndPublish();
			} else {
				publishButton.setEnabled(false);
				saveDiary(false);
				showShortToast("无网络连接，笔记已缓存");
			}
		}
	}

	/**
	 * Gives the eight type buttons of the supplied view the same click and long-click listeners
	 * that typeButton uses.
	 */
	void initTypeButtons(View view) {
		ImageButton shoppingButton = (ImageButton) view.findViewById(R.id.ib_shopping);
		ImageButton buildButton = (ImageButton) view.findViewById(R.id.ib_build);
		ImageButton sightsButton = (ImageButton) view.findViewById(R.id.ib_sights);
		ImageButton girlButton = (ImageButton) view.findViewById(R.id.ib_girl);
		ImageButton foodButton = (ImageButton) view.findViewById(R.id.ib_food);
		ImageButton footprintButton = (ImageButton) view.findViewById(R.id.ib_footprint);
		ImageButton photoButton = (ImageButton) view.findViewById(R.id.ib_photo);
		ImageButton lifeButton = (ImageButton) view.findViewById(R.id.ib_life);
		shoppingButton.setOnClickListener(clickListener);
		buildButton.setOnClickListener(clickListener);
		sightsButton.setOnClickListener(clickListener);
		girlButton.setOnClickListener(clickListener);
		foodButton.setOnClickListener(clickListener);
		footprintButton.setOnClickListener(clickListener);
		photoButton.setOnClickListener(clickListener);
		lifeButton.setOnClickListener(clickListener);
		shoppingButton.setOnLongClickListener(longClickListener);
		buildButton.setOnLongClickListener(longClickListener);
		sightsButton.setOnLongClickListener(longClickListener);
		girlButton.setOnLongClickListener(longClickListener);
		foodButton.setOnLongClickListener(longClickListener);
		footprintButton.setOnLongClickListener(longClickListener);
		photoButton.setOnLongClickListener(longClickListener);
		lifeButton.setOnLongClickListener(longClickListener);
	}

	void sendCachedDiaries(ArrayList list) {
		new SendCachedDiaryTask(this, list).execute(new Void[0]);
	}

	private void saveDiary(boolean cache) {
		String content = contentEdit.getText().toString().trim();
		// With no text and no pictures nothing is stored, so an empty screen never leaves a row.
		if (content.equals("") && imagePaths.isEmpty())
			return;

		DbHelper helper = new DbHelper(getApplicationContext());
		NoPublishedDiaryBean note = new NoPublishedDiaryBean();
		note.npd_user_name = userName;
		note.npd_user_id = userId;
		note.npd_travel_id = travelId;
		note.npd_diary_content = content;
		note.npd_type = diaryType;
		String address = addressText.getText().toString().trim();
		// Status messages shown while locating are not addresses and are left out of the row.
		if (!address.equals("正在获取您的位置...") && !address.equals("无法获得地址信息")
				&& !address.equals("正在获取位置...") && !address.equals("无法定位，请连接网络或打开GPS"))
			note.npd_address = address;
		if (latitude != 0) {
			note.npd_latitude = latitude + "";
			note.npd_longitude = longitude + "";
		}
		// Flag "1" stores one row whose pictures are joined with "***"; for a.jpg and b.jpg it
		// holds "a.jpg***b.jpg***", and only a text-only row gets a timestamp.
		if (cache) {
			note.npd_flag = "1";
			if (!imagePaths.isEmpty()) {
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < imagePaths.size(); i++)
					builder.append(imagePaths.get(i)).append("***");
				note.npd_image_path = builder.toString().trim();
				String abc = "npd_image_path:" + note.npd_image_path;
			} else
				note.npd_datetime = FileNameUtil.now();
			helper.insert(AccountTable.NO_PUBLISHED_DIARY, note);
		} else {
			// Flag "0" stores one row for text only, timestamped now and kept in draftDatetime.
			note.npd_flag = "0";
			if (imagePaths.isEmpty()) {
				draftDatetime = FileNameUtil.now();
				note.npd_datetime = draftDatetime;
				helper.insert(AccountTable.NO_PUBLISHED_DIARY, note);
			} else
				for (int i = 0; i < imagePaths.size(); i++) {
					note.npd_image_path = imagePaths.get(i);
					note.npd_datetime = FileNameUtil.format(new File(note.npd_image_path).lastModified());
					helper.insert(AccountTable.NO_PUBLISHED_DIARY, note);
				}
		}
		helper.db.close();
	}

	void removePicView(View view) {
		// Recycles the removed view's bitmap; the count text reads imagePaths, so the path has to
		// leave that list before this runs.
		BitmapDrawable bitmapDrawable = (BitmapDrawable) ((ImageButton) view.findViewById(R.id.iv_pic))
				.getDrawable();
		if (bitmapDrawable != null) {
			Bitmap recycled = bitmapDrawable.getBitmap();
			if (recycled != null)
				recycled.recycle();
		}
		picScroll.removeView(view);
		int count = picScroll.getChildCount();
		// a last child with two views is a picture, so the "add" view has to come back
		if (count > 0 && count < 10) {
			if (((ViewGroup) picScroll.getChildAt(count - 1)).getChildCount() == 2)
				addAddPicView();
		}
		int size = imagePaths.size();
		// With 10 pictures the "add" view is gone; deleting one leaves 9 picture children, so it
		// is re-added and the text reads 1 more allowed.
		if (size == 0)
			picCountText.setText("共可添加" + 10 + "张图片");
		else
			picCountText.setText("还可添加" + (10 - size) + "张图片");
	}

	void setDiaryType(String type) {
		// The type is stored even when null or unknown; only the eight known names change the
		// icon.
		diaryType = type;
		if (type != null) {
			if (type.equals("购物"))
				typeButton.setImageResource(R.drawable.src_shopping);
			else if (type.equals("建筑"))
				typeButton.setImageResource(R.drawable.src_build);
			else if (type.equals("美景"))
				typeButton.setImageResource(R.drawable.src_sights);
			else if (type.equals("美人"))
				typeButton.setImageResource(R.drawable.src_girl);
			else if (type.equals("美食"))
				typeButton.setImageResource(R.drawable.src_food);
			else if (type.equals("签到"))
				typeButton.setImageResource(R.drawable.src_footprint);
			else if (type.equals("摄影"))
				typeButton.setImageResource(R.drawable.src_photo);
			else if (type.equals("生活"))
				typeButton.setImageResource(R.drawable.src_life);
		}
	}

	void toggleLocation() {
		// A null tag means location is on (the starting state, since onAttachedToWindow starts
		// it); turning it off clears the coordinates so saveDiary omits them.
		if (locationButton.getTag() == null) {
			locationButton.setImageResource(R.drawable.src_location);
			locationButton.setTag("");
			addressText.setVisibility(View.GONE);
			locationIcon.setVisibility(View.GONE);
			latitude = 0;
			longitude = 0;
			stopLocation();
		} else {
			locationButton.setTag(null);
			addressText.setVisibility(View.VISIBLE);
			locationIcon.setVisibility(View.VISIBLE);
			locationButton.setImageResource(R.drawable.src_cancel_location);
			startLocation();
		}
	}

	void toggleFaceGrid() {
		AppUtil.hideSoftInput(getApplicationContext(), contentEdit);
		// The tags on faceGrid and picLayout mark which panel is open; opening one clears the
		// other's tag and hides it, so at most one is shown.
		if (faceGrid.getTag() == null) {
			picLayout.setTag(null);
			faceGrid.setTag("");
			faceButton.setImageResource(R.drawable.src_biaoqing_selected);
			addImageButton.setImageResource(R.drawable.src_add_pic_enabled);
			Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_bottom_in);
			faceGrid.startAnimation(animation);
			faceGrid.setVisibility(View.VISIBLE);
			picLayout.setVisibility(View.GONE);
		} else
			hideFaceGrid();
	}

	void togglePicLayout() {
		AppUtil.hideSoftInput(getApplicationContext(), contentEdit);
		// Same exclusive-panel rule as toggleFaceGrid, with the roles of the picture panel and the
		// emoticon grid swapped.
		if (picLayout.getTag() == null) {
			faceGrid.setTag(null);
			picLayout.setTag("");
			faceButton.setImageResource(R.drawable.src_biaoqing_enabled);
			addImageButton.setImageResource(R.drawable.src_add_pic_selected);
			Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_bottom_in);
			picLayout.startAnimation(animation);
			picLayout.setVisibility(View.VISIBLE);
			faceGrid.setVisibility(View.GONE);
		} else
			hidePicLayout();
	}

	void confirmClearContent() {
		if (contentEdit.getText().toString().trim().equals("") && imagePaths.isEmpty())
			showShortToast("没有可清除的内容");
		else {
			Dialog dialog = DialogUtil.showConfirmDialog(this, "清除内容",
					"此操作将会清除您已经输入的笔记内容(文字和图片)。确定要清除吗？", "清除", "取消");
			// The confirm button gets ClearContentClickListener, which receives the dialog.
			dialog.findViewById(R.id.bt1).setOnClickListener(new ClearContentClickListener(this, dialog));
		}
	}

	void showAddPicDialog() {
		// Item 0 opens the album and item 1 the camera, in the order AddPicItemClickListener
		// receives them.
		Dialog dialog = DialogUtil.showListDialog(this, "添加图片",
				new String[] { "手机相册", "手机拍照" });
		ListView listView = (ListView) dialog.findViewById(R.id.lv_content);
		listView.setOnItemClickListener(new AddPicItemClickListener(this, dialog));
	}

	final void clearPics() {
		int count = picScroll.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = picScroll.getChildAt(i);
			ImageButton imageButton = (ImageButton) view.findViewById(R.id.iv_pic);
			BitmapDrawable bitmapDrawable = (BitmapDrawable) imageButton.getDrawable();
			// The view drops its image before the bitmap is recycled, so it never draws a recycled
			// bitmap.
			imageButton.setImageBitmap(null);
			if (bitmapDrawable != null) {
				Bitmap recycled = bitmapDrawable.getBitmap();
				if (recycled != null)
					recycled.recycle();
			}
		}
		// imagePaths is left unchanged here; only the views and their bitmaps are discarded before
		// a fresh "add" view is added.
		picScroll.removeAllViews();
		if (picScroll.getChildCount() == 0)
			addAddPicView();
		picCountText.setText("共可添加" + 10 + "张图片");
	}

	final void confirmTravelAndPublish() {
		// When the reminder preference is on and there is no travel (null or "0"), the user
		// chooses to start one, be reminded later or stop reminders; otherwise publishing goes
		// ahead.
		if (preferences.getBoolean(AppConfig.REMIND_START_TRAVEL, false) && (travelId == null || travelId.equals("0"))) {
			Dialog dialog = DialogUtil.showListDialog(this, "是否开始旅行？",
					new String[] { "开始旅行", "下次提醒", "不再提醒" });
			ListView listView = (ListView) dialog.findViewById(R.id.lv_content);
			listView.setOnItemClickListener(new StartTravelItemClickListener(this, dialog));
		} else
			publish();
	}

	final void addAddPicView() {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.diary_publish_add_pic, null);
		ImageButton imageButton = (ImageButton) view.findViewById(R.id.iv_pic);
		imageButton.setOnClickListener(picClickListener);
		picScroll.addView(view);
	}

	final void refreshPics() {
		int size = imagePaths.size();
		LayoutInflater inflater = getLayoutInflater();
		int count = picScroll.getChildCount();
		// Starts at the "add" view's index and inserts the new paths in front of it; with 3
		// pictures plus "add" (count 4) and 5 paths, views go to indices 3 and 4 and "add" moves
		// to 5.
		for (int i = count - 1 < 0 ? 0 : count - 1; i < size; i++) {
			View view = inflater.inflate(R.layout.diary_publish_pic, null);
			ImageButton imageView = (ImageButton) view.findViewById(R.id.iv_pic);
			Button deleteButton = (Button) view.findViewById(R.id.bt_delete_pic);
			imageView.setOnClickListener(picClickListener);
			deleteButton.setOnClickListener(deletePicListener);
			String path = imagePaths.get(i);
			deleteButton.setTag(path);
			imageView.setTag(path);
			imageView.setImageBitmap(BitmapUtil.loadThumbnail(path));
			picScroll.addView(view, i);
		}
		// Once 10 pictures are shown, the "add" view is pushed to index 10 and removed.
		if (picScroll.getChildCount() > 10)
			picScroll.removeViewAt(10);
		// Shows the picture panel and hides the emoticon grid so the new thumbnails are visible.
		picLayout.setVisibility(View.VISIBLE);
		faceGrid.setVisibility(View.GONE);

		if (size == 0)
			picCountText.setText("共可添加" + 10 + "张图片");
		else
			picCountText.setText("还可添加" + (10 - size) + "张图片");
	}

	View.OnLongClickListener longClickListener = new TypeLongClickListener(this);

	private AdapterView.OnItemClickListener faceItemClickListener = new FaceItemClickListener(this);

	final void hidePicLayout() {
		picLayout.setTag(null);
		picLayout.setVisibility(View.GONE);
		faceButton.setImageResource(R.drawable.src_biaoqing_enabled);
		addImageButton.setImageResource(R.drawable.src_add_pic_enabled);
	}

	final void hideFaceGrid() {
		faceGrid.setTag(null);
		faceGrid.setVisibility(View.GONE);
		faceButton.setImageResource(R.drawable.src_biaoqing_enabled);
		addImageButton.setImageResource(R.drawable.src_add_pic_enabled);
	}

	final void stopLocation() {
		try {
			// A null manager means location is already stopped, so repeated calls do nothing;
			// errors from the proxy are only printed.
			if (locationManager != null) {
				locationManager.removeUpdates(locationListener);
				locationManager.destory();
				locationManager = null;
				locationListener = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void startLocation() {
		addressText.setText("正在获取位置...");
		// The proxy and listener are created once and reused until stopLocation clears them.
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
			locationListener = new DiaryLocationListener(this);
			locationManager.setGpsEnable(true);
		}
		// Updates are still requested when the provider is off; the message stays until a fix
		// arrives.
		if (!locationManager.isProviderEnabled("lbs"))
			addressText.setText("无法定位，请连接网络或打开GPS");
		// Asks the "lbs" provider for updates every 10000 ms or 10 metres, whichever comes first.
		locationManager.requestLocationData("lbs", 10000L, 10.0F,
				locationListener);
	}

	final void publish() {
		// Disabling first keeps onDestroy from caching the entry a second time; the flag "0" rows
		// are stored before PublishDiaryTask starts.
		publishButton.setEnabled(false);
		saveDiary(false);
		picScroll.reset();
		new PublishDiaryTask(this).execute(new Void[0]);
	}
}
