/*
 * Edits an existing diary taken from the "DiaryBean" extra: its text with inserted faces, its
 * picture and its location. A new picture comes from the gallery or the camera, and its
 * coordinates are read from MediaStore columns or EXIF. It is then copied to a fixed
 * LvKe/temp.jpg, run through HandleImageActivity, shown and marked changed. The picture's
 * coordinates and each device fix are reverse-geocoded into the picture and current address lines.
 * A place returned by the address chooser takes its coordinates from one of these. Location
 * updates start when the window attaches and stop on back or destroy.
 */
package com.belbenex.lvke;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.belbenex.lvke.activity.note.HandleImageActivity;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.DiaryBean;
import com.belbenex.lvke.bean.LocationBean;
import com.belbenex.lvke.bean.PoiBean;
import com.belbenex.lvke.bean.TmpUploadImage;
import com.belbenex.lvke.utils.FileUtils;
import com.belbenex.lvke.util.AppUtil;
import com.belbenex.lvke.util.DialogUtil;
import com.belbenex.lvke.util.FaceR;
import com.belbenex.lvke.util.FileNameUtil;

import java.io.File;
import java.io.IOException;

import app.net.api.ReverseGeocodeTask;

public class AlterDiaryActivity extends BaseActivity {
	/**
	 * Required in the starting intent; onCreate reads its fields without a null check.
	 */
	DiaryBean diary;
	ImageView picView;
	EditText contentEdit;
	ImageButton faceButton;
	View facePanel;
	View locationLayout;
	CheckBox locationCheck;
	private TextView locationView;

	/**
	 * Picture coordinates as decimal-degree strings, set by loadPicLocation; null when the picture
	 * carries none.
	 */
	String latitude;
	String longitude;
	/**
	 * Both start as the diary's location and are replaced by the name and address of a place
	 * picked in the chooser.
	 */
	String locationName;
	String locationAddress;

	/**
	 * Storage root. Picture copies go to LvKe/temp.jpg and camera shots to LvKe/camera beneath it.
	 */
	String diaryDir;
	/**
	 * The picture currently shown. After a pick, a shot or a cached load it is the temp.jpg copy,
	 * and REQUEST_CROP reloads the view from it.
	 */
	String picPath;
	/**
	 * Camera output file. It is kept across recreation through onSaveInstanceState, so the shot
	 * can be found when the camera returns.
	 */
	String cameraPath;
	/** 用户换了图片（处理后返回）：保存时上传它，替换笔记的图片 */
	boolean picChanged;

	TextView picAddressView;
	TextView currentAddressView;
	Button picAddressButton;
	Button currentAddressButton;

	double currentLatitude = 0;
	double currentLongitude = 0;
	/**
	 * Coordinates stored with the chosen place. onCreate replaces the "0" defaults with the
	 * diary's own, and a chooser result replaces them with the picture's or the device's.
	 */
	String savedLatitude = "0";
	String savedLongitude = "0";

	private LocationManagerProxy locationManager;
	private LocationUpdateListener locationListener;

	private GridView faceGrid;
	int faceCount = FaceR.faces.length;
	/**
	 * When true, a chooser result takes the picture's coordinates and fills the picture line.
	 * Otherwise it takes the device fix and fills the current line.
	 */
	boolean isPicLocation = false;

	/**
	 * 启动Activity时传入的匹配值
	 */
	public final int REQUEST_PICK = 100;
	/**
	 * Request codes told apart in onActivityResult. takePhoto passes the literal 200, which must
	 * stay equal to REQUEST_CAMERA.
	 */
	private final int REQUEST_CAMERA = 200;
	private final int REQUEST_CROP = 300;
	private final int REQUEST_LOCATION = 400;

	/**
	 * 加载指定图片的位置
	 * 
	 * @param picUri 根据图片Uri加载位置信息
	 * @param picPath 根据图片路径加载位置信息
	 */
	private void loadPicLocation(Uri picUri, String picPath) {
		if (picUri != null) { // 根据获得的图片Uri加载经纬度
			String[] proj = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.LONGITUDE };
			String path = picUri.getPath();
			String imageId = null;
			// A document-style path such as "/document/image:42" yields the selection "_id=42". A
			// path without a colon queries the URI with no selection.
			if (path.contains(":")) {
				imageId = "_id=" + path.split(":")[1];
			}
			Cursor cursor = getContentResolver().query(picUri, // URI
					proj, // 要检索的字段，如果为空，返回完整的字段。
					imageId, // where message，可以包含 ?s。
					null, // where argument values，是一个数组，用where中的?s来代表。
					null); // order By 子句。
			// A failed query returns before any field or the address line changes.
			if (cursor == null) {
				return;
			}
			// Only the first row is read. Column 0 is the file path, and columns 1 and 2 are the
			// stored latitude and longitude. An empty cursor leaves the path null.
			this.picPath = null;
			if (cursor.moveToFirst()) {
				this.picPath = cursor.getString(0);
				latitude = cursor.getString(1);
				longitude = cursor.getString(2);
			}
			cursor.close();
		} else if (picPath != null) { // 根据指定的图片路径加载经纬度
			try {
				ExifInterface exif = new ExifInterface(cameraPath);
				String lat = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
				String lon = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
				this.picPath = picPath;
				// convertDms turns EXIF rational degrees, minutes and seconds into decimal
				// degrees. A missing tag stays null, which later shows no picture location.
				latitude = convertDms(lat);
				longitude = convertDms(lon);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The place is looked up only when both coordinates are set; LocationTask then fills or
		// clears the picture line.
		if (latitude != null && longitude != null) {
			new LocationTask(this).execute();
		} else {
			picAddressButton.setVisibility(View.GONE);
			picAddressView.setText("照片位置：无");
		}
	}

	/**
	 * 弹出选择图片来源的对话框
	 */
	static void showPicSourceDialog(AlterDiaryActivity activity) {
		// Item 0 opens the gallery and item 1 the camera; EmojiUtil handles the tap.
		Dialog dialog = DialogUtil.createListDialog(activity, "添加图片",
				new String[] { "手机相册", "手机拍照" });
		((ListView) dialog.findViewById(R.id.lv_content))
				.setOnItemClickListener(new EmojiUtil(activity, dialog));
	}

	/**
	 * 复制图片到LvKe文件夹中，重命名为temp.jpg
	 * 
	 * @param srcPath 指定的源文件路径
	 * @return 复制的文件路径
	 */
	private String copyToDiaryDir(String srcPath) {
		// Every copy overwrites the same temp.jpg and returns the same path, so only one working
		// picture exists at a time.
		String desDir = diaryDir + "LvKe";
		File srcFile = new File(srcPath);
		AppUtil.copyFile(srcFile, desDir, "temp.jpg");
		return desDir + "/temp.jpg";
	}

	/**
	 * 解析exif经纬度信息
	 * 
	 * @param dms 经纬度的string类型
	 * @return 解析后的经纬度字符串
	 */
	private static String convertDms(String dms) {
		// Expects three comma-separated numerator/denominator pairs. Any other input, null
		// included, is returned unchanged.
		if (dms != null && dms.contains(",") && dms.contains("/")) {
			String[] temp = dms.split(",");
			String[] degree = temp[0].split("/");
			double degrees = Double.valueOf(degree[0]) / Double.valueOf(degree[1]);

			String[] minute = temp[1].split("/");
			double minutes = Double.valueOf(minute[0]) / Double.valueOf(minute[1]);

			String[] second = temp[2].split("/");
			double seconds = Double.valueOf(second[0]) / Double.valueOf(second[1]);

			// Worked example: "31/1,30/1,0/1" gives degrees 31, minutes 30 and seconds 0, so dd =
			// (0/60 + 30)/60 + 31 = 31.5. Magnitudes are summed and the sign of the degrees is
			// applied last.
			double dd = (Math.abs(seconds) / 60 + Math.abs(minutes)) / 60 + Math.abs(degrees);
			if (degrees < 0) {
				dd = -dd;
			}
			dms = "" + dd;
		}

		return dms;
	}

	static void saveDiary(AlterDiaryActivity activity) {
		new ImageUtil(activity).execute();
	}

	/**
	 * 启动相机拍照，照片保存到LvKe/camera文件夹中
	 */
	static void takePhoto(AlterDiaryActivity activity) {
		String dir = activity.diaryDir + "LvKe/camera";
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		// A generated name per shot keeps earlier photos from being overwritten. The path is
		// stored on the activity so onActivityResult can read it.
		activity.cameraPath = file + "/" + FileNameUtil.generate() + ".jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full image to that file instead of returning a
		// thumbnail.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(activity.cameraPath)));
		activity.startActivityForResult(intent, 200);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled pick, shot, crop or chooser leaves everything as
		// it was.
		switch (resultCode) {
		case RESULT_OK:
			Intent intent = null;
			switch (requestCode) {
			case REQUEST_CAMERA: // 从照相机取得图片，判断经纬度，之后启动图片处理
				// A null Uri selects the EXIF branch of loadPicLocation.
				Uri cameraUri = null;
				loadPicLocation(cameraUri, cameraPath);
				// The location is read from the original shot first. HandleImageActivity then gets
				// the temp.jpg copy and comes back as REQUEST_CROP.
				picPath = copyToDiaryDir(cameraPath);
				intent = new Intent(getApplicationContext(), HandleImageActivity.class);
				TmpUploadImage tmpImg = FileUtils.createTmpImage(picPath);
				tmpImg.setOriginalPath(picPath);
				intent.putExtra("tmpImg", tmpImg);
				startActivityForResult(intent, REQUEST_CROP);
				break;
			case REQUEST_PICK: // 从相册获得图片uri，判断经纬度，之后启动图片处理
				Uri picUri = data.getData();
				loadPicLocation(picUri, null);
				// picPath is null when the gallery row held no data, so nothing is copied or
				// processed.
				if (picPath == null)
					break;
				picPath = copyToDiaryDir(picPath);
				intent = new Intent(getApplicationContext(), HandleImageActivity.class);
				tmpImg = FileUtils.createTmpImage(picPath);
				tmpImg.setOriginalPath(picPath);
				intent.putExtra("tmpImg", tmpImg);
				startActivityForResult(intent, REQUEST_CROP);
				break;
			case REQUEST_CROP:// 显示处理后的图片
				// The old bitmap is detached from the view before it is recycled, so the view
				// never draws a recycled bitmap.
				Drawable drawable = picView.getDrawable();
				picView.setImageDrawable(null);
				if (drawable instanceof BitmapDrawable) {
					BitmapDrawable d = (BitmapDrawable) drawable;
					Bitmap bitmap = d.getBitmap();
					if (bitmap != null) {
						bitmap.recycle();
					}
				}
				picView.setImageBitmap(ImageUtil.loadBitmap(picPath, null, 240.0F));
				picChanged = true;
				break;
			case REQUEST_LOCATION:
				// The address chooser returns the place picked ("selectPoi"), or none to keep the
				// diary's own.
				PoiBean poi = data.getParcelableExtra("selectPoi");
				if (poi == null) {
					break;
				}
				LocationBean location = new LocationBean();
				location.name = poi.getPoiName();
				location.address = poi.getAddress();
				// Coordinates come either from the picture's strings or from the device fix turned
				// to text; for example, 31.5 becomes "31.5".
				if (isPicLocation) {
					savedLatitude = latitude;
					savedLongitude = longitude;
					picAddressView.setText("照片位置：" + location.name);
				} else {
					savedLatitude = currentLatitude + "";
					savedLongitude = currentLongitude + "";
					currentAddressView.setText("当前位置：" + location.name);
				}
				locationView.setText(location.name);

				locationName = location.name;
				locationAddress = location.address;
				break;
			}
			break;
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The current line shows that locating is in progress. Its choose button stays hidden
		// until a fix has been geocoded.
		currentAddressView.setText("当前位置：正在定位...");
		currentAddressButton.setVisibility(View.GONE);
		// The proxy is created once. After stopLocation clears it, the next attach builds a new
		// one.
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
			locationListener = new LocationUpdateListener(this, (byte) 0);
			locationManager.setGpsEnable(true);
		}
		// A disabled provider only changes the message; updates are still requested.
		if (!locationManager.isProviderEnabled("lbs")) {
			currentAddressView.setText("无法定位，请连接网络或打开GPS");
		}
		// Updates keep arriving until stopLocation, from onBackPressed or onDestroy, ends them.
		locationManager.requestLocationData("lbs", 10000, 10, locationListener);
	}

	@Override
	public void onBackPressed() {
		stopLocation();
		super.onBackPressed();
	}

	/**
	 * Removes the location listener and destroys the proxy. Teardown errors are caught so that the
	 * caller's own work still runs.
	 */
	private void stopLocation() {
		try {
			if (locationManager != null) {
				locationManager.removeUpdates(locationListener);
				locationManager.destory();
				// Clearing both fields makes a second call, such as back followed by destroy, do
				// nothing.
				locationManager = null;
				locationListener = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cameraPath", cameraPath);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restored before the layout, so a camera result delivered after recreation still
			// finds its file.
			cameraPath = savedInstanceState.getString("cameraPath");
		}
		setContentView(R.layout.alter_diary);

		diaryDir = AppUtil.getStorageRoot();
		facePanel = getLayoutInflater().inflate(R.layout.face, null);
		faceGrid = facePanel.findViewById(R.id.gv_face);
		facePanel.setLayoutParams(new FrameLayout.LayoutParams((int) App.screenWidth, FrameLayout.LayoutParams.WRAP_CONTENT));

		picView = findViewById(R.id.iv_pic);
		contentEdit = findViewById(R.id.et_diary_content);
		faceButton = findViewById(R.id.ib_face);
		locationLayout = findViewById(R.id.rl_location);
		locationView = findViewById(R.id.tv_location);
		locationCheck = findViewById(R.id.cb_location);
		picAddressView = findViewById(R.id.tv_pic_address);
		currentAddressView = findViewById(R.id.tv_current_address);
		picAddressButton = findViewById(R.id.bt_choose_pic_address);
		currentAddressButton = findViewById(R.id.bt_choose_current_address);

		picView.setOnClickListener(clickListener);
		faceButton.setOnClickListener(clickListener);
		findViewById(R.id.ib_back).setOnClickListener(clickListener);
		findViewById(R.id.bt_save).setOnClickListener(clickListener);
		picAddressButton.setOnClickListener(clickListener);
		currentAddressButton.setOnClickListener(clickListener);

		faceGrid.setOnItemClickListener(itemClickListener);
		faceGrid.setAdapter(new FaceAdapter(this, (byte) 0));
		locationCheck.setOnCheckedChangeListener(checkListener);

		diary = (DiaryBean) getIntent().getParcelableExtra("DiaryBean");
		// A blank location keeps the layout's text. Both name and address start as the stored
		// location.
		if (diary.location != null && !diary.location.trim().equals("")) {
			locationView.setText(diary.location);
		}
		locationName = diary.location;
		locationAddress = diary.location;
		savedLatitude = diary.latitude;
		savedLongitude = diary.longitude;

		if (diary.content != null) {
			// Storing the length as the selection tag makes setEmojiText put the cursor after the
			// text.
			contentEdit.setTag(R.id.tag_selection, diary.content.length());
			EmojiUtil.setEmojiText(contentEdit, diary.content);
		}

		String url = diary.pic_phone_616;
		// The existing picture is shown only when it is already in the image cache. It is copied
		// to temp.jpg so later edits act on the copy; otherwise picPath stays null.
		if (url != null && !url.equals("")) {
			String path = ImageUtil.getCachePath(url);
			if (path != null) {
				picPath = copyToDiaryDir(path);
				picView.setImageBitmap(ImageUtil.loadBitmap(picPath, null, 240.0F));
			}
		}
	}

	/**
	 * Field initializers run at construction, before onCreate, so these listeners exist when
	 * onCreate attaches them.
	 */
	private View.OnClickListener clickListener = new DiaryClickListener(this);
	private AdapterView.OnItemClickListener itemClickListener = new FaceItemListener(this);
	private CompoundButton.OnCheckedChangeListener checkListener = new FaceCheckListener(this);

	@Override
	protected void onDestroy() {
		// Uses the same detach-then-recycle order as after a crop, then stops location updates
		// before the activity goes.
		Drawable drawable = picView.getDrawable();
		picView.setImageDrawable(null);
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable d = (BitmapDrawable) drawable;
			Bitmap bitmap = d.getBitmap();
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		stopLocation();
		super.onDestroy();
	}

	/**
	 * The picture source dialog's items: the album or the camera. setEmojiText shows a diary's
	 * text (its faces are characters) with the cursor at the end.
	 */
	static class EmojiUtil implements AdapterView.OnItemClickListener {
		private final AlterDiaryActivity activity;
		private final Dialog dialog;

		EmojiUtil(AlterDiaryActivity activity, Dialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		static void setEmojiText(EditText editText, String text) {
			editText.setText(text);
			Object selection = editText.getTag(R.id.tag_selection);
			// The tag holds the wanted cursor index. Without an Integer tag, the cursor goes to
			// the end of the text.
			editText.setSelection(selection instanceof Integer ? (Integer) selection : text.length());
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			dialog.dismiss();
			if (position == 0) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				activity.startActivityForResult(intent, activity.REQUEST_PICK);
			} else {
				takePhoto(activity);
			}
		}
	}

	/** A face tapped in the grid goes into the text at the cursor. */
	static class FaceItemListener implements AdapterView.OnItemClickListener {
		private final AlterDiaryActivity activity;

		FaceItemListener(AlterDiaryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			EditText edit = activity.contentEdit;
			// getSelectionStart returns -1 when the field has no cursor. max clamps that to 0, so
			// the face goes at the start.
			int start = Math.max(edit.getSelectionStart(), 0);
			edit.getText().insert(start, FaceR.faces[position]);
		}
	}

	/** The location box: checked, the diary shows its location (the location choices show). */
	static class FaceCheckListener implements CompoundButton.OnCheckedChangeListener {
		private final AlterDiaryActivity activity;

		FaceCheckListener(AlterDiaryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			activity.locationLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		}
	}

	/** The picture's place, from its coordinates. */
	static class LocationTask implements ReverseGeocodeTask.GeocodeListener {
		private final AlterDiaryActivity activity;

		LocationTask(AlterDiaryActivity activity) {
			this.activity = activity;
		}

		void execute() {
			try {
				// Called only after both coordinates are set. Text that is not a number throws
				// NumberFormatException, which is handled as no address.
				LatLonPoint point = new LatLonPoint(Double.parseDouble(activity.latitude), Double.parseDouble(activity.longitude));
				ReverseGeocodeTask task = new ReverseGeocodeTask(point, "pic");
				task.setContext(activity.getApplicationContext());
				task.setOnGeocodeListener(this);
				task.execute();
			} catch (NumberFormatException e) {
				onGeocoded("pic", null);
			}
		}

		@Override
		public void onGeocoded(String requestId, RegeocodeAddress address) {
			if (address == null) {
				activity.picAddressButton.setVisibility(View.GONE);
				activity.picAddressView.setText("照片位置：无");
			} else {
				activity.picAddressButton.setVisibility(View.VISIBLE);
				activity.picAddressView.setText("照片位置：" + address.getFormatAddress());
			}
		}
	}

	/** Each fix of the device: kept as the current position, its place shown. */
	static class LocationUpdateListener implements AMapLocationListener, ReverseGeocodeTask.GeocodeListener {
		private final AlterDiaryActivity activity;

		LocationUpdateListener(AlterDiaryActivity activity, byte b) {
			this.activity = activity;
		}

		@Override
		public void onLocationChanged(AMapLocation location) {
			// A failed fix only changes the message; the last good coordinates stay in
			// currentLatitude and currentLongitude.
			if (location == null || location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
				activity.currentAddressView.setText("当前位置：定位失败");
				return;
			}
			// Stored before the lookup, so a chooser result uses this fix even while its address
			// is pending.
			activity.currentLatitude = location.getLatitude();
			activity.currentLongitude = location.getLongitude();
			ReverseGeocodeTask task = new ReverseGeocodeTask(new LatLonPoint(location.getLatitude(), location.getLongitude()), "current");
			task.setContext(activity.getApplicationContext());
			task.setOnGeocodeListener(this);
			task.execute();
		}

		@Override
		public void onGeocoded(String requestId, RegeocodeAddress address) {
			// A null address leaves the previous line and button as they were, whereas
			// LocationTask resets them.
			if (address != null) {
				activity.currentAddressButton.setVisibility(View.VISIBLE);
				activity.currentAddressView.setText("当前位置：" + address.getFormatAddress());
			}
		}
	}
}
