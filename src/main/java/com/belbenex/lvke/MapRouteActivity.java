/*
 * Map screen that plots diary locations as markers joined by a polyline, in one of two modes. With
 * a DiaryBean extra it shows that single diary and offers a "how to go" button. That button takes
 * one location fix and asks route search for a driving route from there to the diary. Otherwise it
 * pages through the notes of the travel named by the oid extra and plots every located one.
 * diaries and points stay parallel by index, and loadCurrentUser reads both, so they are rebuilt
 * together. Listeners are static nested classes that write the activity's fields directly.
 */
package com.belbenex.lvke;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.DiaryBean;
import com.belbenex.lvke.util.DialogUtils;
import com.belbenex.lvke.bean.base.LkNote;
import com.belbenex.lvke.bean.base.LkTravel;
import com.belbenex.lvke.util.NetworkUtils;
import com.belbenex.lvke.utils.RequestUtils;

import java.util.ArrayList;

import app.listener.travel.TravelListener;
import app.net.api.travel.TravelApi;

/**
 * 带路线的地图
 */
public class MapRouteActivity extends BaseActivity {

	private MapView mapView;
	AMap map;
	Dialog progressDialog;
	ImageButton backButton;
	Button howToGoButton;
	/**
	 * Raw list of DiaryBean; index i here matches points[i] and the number at the start of marker
	 * i's title.
	 */
	ArrayList diaries = new ArrayList();
	int pointCount;
	LatLng[] points;
	LocationManagerProxy locationManager;
	Marker marker;
	/**
	 * True when the screen is launched with a single DiaryBean; only then is destPoint set and the
	 * route button made visible.
	 */
	boolean singleMode = false;
	String organizer;
	String avatarUrl;
	LatLonPoint startPoint;
	/**
	 * Route target, set only in single mode from the one diary's coordinates.
	 */
	LatLonPoint destPoint;
	RouteSearch routeSearch;

	private View.OnClickListener clickListener = new MapRouteClickListener(this);

	private AMap.OnMapClickListener mapClickListener = new MapRouteMapClickListener(this);

	private AMap.OnMarkerClickListener markerClickListener = new MapRouteMarkerClickListener(this);

	RouteSearch.OnRouteSearchListener routeSearchListener = new MapRouteSearchListener(this);

	AMapLocationListener locationListener = new MapRouteLocationListener(this);

	/**
	 * Moves the camera to the last point, adds one marker per point and a polyline through all
	 * points, then installs the info window adapter and the click listeners. Marker i reads
	 * diaries.get(i), so diaries needs at least points.length entries in the same order.
	 */
	final void loadCurrentUser() {
		int l = points.length;
		if (l > 0) {
			// Fewer than 10 points zoom to level 12 around the last point; 10 or more pass zoom 0.
			int zoom = l < 10 ? 12 : 0;
			CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition(points[l - 1], zoom, 0, 0));
			map.moveCamera(cu);

			// Marker size in pixels comes from a 48 by 29.88679 dp box, rounded. At density 2.0
			// that is 96 by 60 pixels, because 59.77 + 0.5 truncates to 60.
			int markerWidth = (int) (48.0f * App.density + 0.5f);
			int markerHeight = (int) (29.88679 * App.density + 0.5);
			Paint p = new Paint();
			p.setDither(true);
			Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.marker);
			for (int i = 0; i < l; i++) {
				// Each marker gets a fresh bitmap, a scaled copy of the shared resource drawn with
				// dithering into the full box.
				Bitmap markerBitmap = Bitmap.createBitmap(markerWidth, markerHeight, Bitmap.Config.ARGB_8888);
				new Canvas(markerBitmap).drawBitmap(b, null, new Rect(0, 0, markerWidth, markerHeight), p);
				String content = ((DiaryBean) diaries.get(i)).content;
				if (content == null) {
					content = "";
				}
				// The title packs the index, username and avatar URL separated by single spaces.
				// MapRouteInfoWindowAdapter splits it at the first and last space, so a username
				// may contain spaces but the URL may not.
				map.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(points[i]).title(i + " " + ((DiaryBean) diaries.get(i)).username + " " + ((DiaryBean) diaries.get(i)).avatar_url).snippet(content).icon(BitmapDescriptorFactory.fromBitmap(markerBitmap)));
			}
			// The source bitmap can be released after the loop because each marker holds its own
			// scaled copy.
			b.recycle();
		}

		map.addPolyline(new PolylineOptions().add(points).color(0xff94af40).width(App.density * 2.0f));

		map.setInfoWindowAdapter(new MapRouteInfoWindowAdapter(this));

		map.setOnMapClickListener(mapClickListener);
		map.setOnMarkerClickListener(markerClickListener);
	}

	/**
	 * Removes the listener, tears down the proxy and nulls it so that startLocation builds a fresh
	 * one next time. Exceptions are printed and swallowed so lifecycle callbacks can call this
	 * freely.
	 */
	private void stopLocation() {
		try {
			if (locationManager != null) {
				locationManager.removeUpdates(locationListener);
				locationManager.destory();
				locationManager = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 有网络时开始定位当前地址 */
	void startLocation() {
		// A network type of -1 means no connection, and then nothing happens.
		if (NetworkUtils.getNetworkType(getApplicationContext(), new String[0]) != -1) {
			progressDialog = DialogUtils.createProgressDialog(this, "\u5b9a\u4f4d\u5f53\u524d\u5730\u5740");
			if (locationManager == null) {
				locationManager = LocationManagerProxy.getInstance(this);
				locationManager.setGpsEnable(true);
			}
			if (!locationManager.isProviderEnabled("lbs")) {
				showLongToast("\u65e0\u6cd5\u5b9a\u4f4d\uff0c\u8bf7\u8fde\u63a5\u7f51\u7edc\u6216\u6253\u5f00GPS");
				progressDialog.dismiss();
				progressDialog = null;
			}
			// Requests updates from the "lbs" provider with thresholds of 10000 ms and 10 m.
			// MapRouteLocationListener stops updates on its first callback, so only one fix is
			// used.
			locationManager.requestLocationData("lbs", 10000L, 10.0f, locationListener);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 200 with a "db_list" extra replaces what is plotted: the map is cleared,
		// then diaries and points are rebuilt from the returned list.
		if (resultCode == 200 && data != null) {

			// 清除旧的，准备加载新的
			map.clear();

			// 之后加载新的
			diaries = data.getParcelableArrayListExtra("db_list");
			// An empty returned list leaves the map cleared with no markers, and points keeps its
			// previous array.
			pointCount = diaries.size();

			// 得到新空间
			if (pointCount != 0) {
				points = new LatLng[pointCount];
				for (int i = pointCount - 1; i >= 0; i--) {
					// Latitude and longitude are stored as strings on DiaryBean and parsed here; a
					// non-numeric value throws NumberFormatException.
					points[i] = new LatLng(Double.valueOf(((DiaryBean) diaries.get(i)).latitude), Double.valueOf(((DiaryBean) diaries.get(i)).longitude));
				}
				
				loadCurrentUser();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Default back handling is skipped once the activity is already finishing, for example on
		// a second tap of the back button.
		if (!isFinishing()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_route_activity);
		mapView = findViewById(R.id.mapView);
		// MapView needs each lifecycle call forwarded to it; this onCreate pairs with the
		// onResume, onPause, onSaveInstanceState and onDestroy forwards below.
		mapView.onCreate(savedInstanceState);
		map = mapView.getMap();
		backButton = findViewById(R.id.ib_back);
		howToGoButton = findViewById(R.id.bt_how_go);
		backButton.setOnClickListener(clickListener);
		howToGoButton.setOnClickListener(clickListener);

		// 显示缩放控件
		map.getUiSettings().setZoomControlsEnabled(true);
		map.getUiSettings().setScaleControlsEnabled(true);

		DiaryBean bean = getIntent().getParcelableExtra("DiaryBean");
		if (bean != null) {
			howToGoButton.setVisibility(View.VISIBLE);
			singleMode = true;
			pointCount = 1;
			points = new LatLng[pointCount];
			diaries.add(bean);
			// In single mode the one diary becomes both the only marker and the route destination.
			points[0] = new LatLng(Double.valueOf(bean.latitude), Double.valueOf(bean.longitude));
			destPoint = new LatLonPoint(points[0].latitude, points[0].longitude);

			loadCurrentUser();
		} else {
			String oid = getIntent().getStringExtra("oid");
			organizer = getIntent().getStringExtra("organizer");
			avatarUrl = getIntent().getStringExtra("avatar_url");
			// Without an oid nothing is loaded and the map stays empty.
			if (oid != null) {
				new OrganizerDiariesTask(this, oid).start(new Void[0]);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Location is stopped before the superclass and the map view are destroyed.
		stopLocation();
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Location updates stop whenever the screen leaves the foreground; getting a new fix takes
		// another tap on the route button.
		stopLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/** 返回；怎么去：定位当前位置，再找到目的地的路线 */
	static class MapRouteClickListener implements View.OnClickListener {
		private final MapRouteActivity activity;

		MapRouteClickListener(MapRouteActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.ib_back) {
				activity.onBackPressed();
			} else if (v.getId() == R.id.bt_how_go) {
				activity.startLocation();
			}
		}
	}

	/** 点中标记：记下它，由地图显示它的信息窗 */
	static class MapRouteMarkerClickListener implements AMap.OnMarkerClickListener {
		private final MapRouteActivity activity;

		MapRouteMarkerClickListener(MapRouteActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onMarkerClick(Marker marker) {
			// Returning false keeps the map's default marker handling, which shows the info
			// window. The marker is remembered so that a map tap can hide it.
			activity.marker = marker;
			return false;
		}
	}

	/** 点在地图上：关掉打开的信息窗 */
	static class MapRouteMapClickListener implements AMap.OnMapClickListener {
		private final MapRouteActivity activity;

		MapRouteMapClickListener(MapRouteActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onMapClick(LatLng latLng) {
			if (activity.marker != null) {
				activity.marker.hideInfoWindow();
				activity.marker = null;
			}
		}
	}

	/** 信息窗：标记标题中的作者头像和名字（"序号 名字 头像地址"），以及日记内容 */
	static class MapRouteInfoWindowAdapter implements AMap.InfoWindowAdapter {
		private final MapRouteActivity activity;

		MapRouteInfoWindowAdapter(MapRouteActivity activity) {
			this.activity = activity;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			String title = marker.getTitle();
			View window = activity.getLayoutInflater().inflate(R.layout.map_route_info_window, null);
			((TextView) window.findViewById(R.id.tv_username)).setText(title.substring(title.indexOf(' ') + 1, title.lastIndexOf(' ')));
			((TextView) window.findViewById(R.id.tv_content)).setText(marker.getSnippet());
			activity.imageLoader.display((ImageView) window.findViewById(R.id.iv_avatar), title.substring(title.lastIndexOf(' ') + 1));
			return window;
		}

		@Override
		public View getInfoContents(Marker marker) {
			// Returns null because getInfoWindow already supplies the full view.
			return null;
		}
	}

	/** 定到当前位置后停止定位，查找从这里到日记所在地的路线 */
	static class MapRouteLocationListener implements AMapLocationListener {
		private final MapRouteActivity activity;

		MapRouteLocationListener(MapRouteActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onLocationChanged(AMapLocation location) {
			// Updates are stopped before anything else, so a failed fix also ends locating.
			activity.stopLocation();
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
				activity.progressDialog = null;
			}
			// A non-zero error code means there is no usable fix; the user is told and no route
			// search starts.
			if (location.getErrorCode() != 0) {
				activity.showShortToast("定位失败");
				return;
			}
			activity.startPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());
			// Each fix creates a new RouteSearch wired to routeSearchListener, which draws the
			// result.
			activity.routeSearch = new RouteSearch(activity);
			activity.routeSearch.setRouteSearchListener(activity.routeSearchListener);
			// Asks for a driving route with the default strategy, null waypoints and avoid areas,
			// and an empty avoid-road string.
			activity.routeSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(
					new RouteSearch.FromAndTo(activity.startPoint, activity.destPoint), RouteSearch.DrivingDefault, null, null, ""));
		}
	}

	/** 路线找到后画在地图上（虚线） */
	static class MapRouteSearchListener implements RouteSearch.OnRouteSearchListener {
		private final MapRouteActivity activity;

		MapRouteSearchListener(MapRouteActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
			if (errorCode != 0 || result == null) {
				activity.showShortToast("没有找到路线");
				return;
			}
			// Only the result's start and target positions are used, so the dotted blue line runs
			// straight between them.
			LatLng start = new LatLng(result.getStartPos().getLatitude(), result.getStartPos().getLongitude());
			LatLng target = new LatLng(result.getTargetPos().getLatitude(), result.getTargetPos().getLongitude());
			activity.map.addPolyline(new PolylineOptions().add(start, target).color(0xff3f7fd6).width(App.density * 3.0f).setDottedLine(true));
		}
	}

	/** 读出游记的全部日记（逐页），有位置的作为地图上的点 */
	static class OrganizerDiariesTask implements TravelListener {
		private final MapRouteActivity activity;
		private final String oid;
		private final TravelApi api = new TravelApi();

		OrganizerDiariesTask(MapRouteActivity activity, String oid) {
			this.activity = activity;
			this.oid = oid;
			// Request parameters built from the current user are attached to the calls this api
			// object makes.
			api.setExtraParams(RequestUtils.buildRequestParams(activity, activity.currentUser));
			api.setOnGetNotesListener(this);
		}

		void start(Void... params) {
			activity.progressDialog = DialogUtils.createProgressDialog(activity, "正在加载");
			// Loading starts at page 1; onTravelNotesLoaded then requests each following page
			// until one comes back empty.
			api.getTravelDetail(oid, 1, null);
		}

		@Override
		public void onTravelNotesLoaded(int page, ArrayList<LkNote> notes) {
			for (LkNote note : notes) {
				// Notes without a location, or located at exactly 0,0, are skipped and never
				// become points.
				if (note.getLocation() == null || note.getLocation().getLatitude() == 0 && note.getLocation().getLongitude() == 0) {
					continue;
				}
				DiaryBean diary = new DiaryBean();
				diary.id = note.getId();
				diary.oid = oid;
				diary.content = note.getContent();
				diary.latitude = String.valueOf(note.getLocation().getLatitude());
				diary.longitude = String.valueOf(note.getLocation().getLongitude());
				if (note.getAuthor() != null) {
					diary.uid = note.getAuthor().getUid();
					diary.username = note.getAuthor().getUsername();
					diary.avatar_url = note.getAuthor().getAvatar();
				}
				// Appends to the activity's list, so diaries accumulate across pages until the
				// empty page ends the loop.
				activity.diaries.add(diary);
			}
			// The empty page is what ends paging and triggers drawing.
			if (notes.isEmpty()) {
				onTravelNotesEmpty(page);
			} else {
				api.getTravelDetail(oid, page + 1, null);
			}
		}

		@Override
		public void onTravelInfoLoaded(LkTravel travel, int noteCount) {
		}

		/** 没有更多日记：显示读到的点 */
		@Override
		public void onTravelNotesEmpty(int page) {
			// Points are rebuilt in order from all accumulated diaries, so points[i] matches
			// diaries.get(i) as loadCurrentUser expects.
			activity.progressDialog.dismiss();
			activity.pointCount = activity.diaries.size();
			activity.points = new LatLng[activity.pointCount];
			for (int i = 0; i < activity.pointCount; i++) {
				DiaryBean diary = (DiaryBean) activity.diaries.get(i);
				activity.points[i] = new LatLng(Double.valueOf(diary.latitude), Double.valueOf(diary.longitude));
			}
			activity.loadCurrentUser();
		}

		@Override
		public void onTravelNotesError(int page, int errorCode, String message) {
			// Hides the dialog and shows the server's message; diaries collected so far stay in
			// the list but are not plotted.
			activity.progressDialog.dismiss();
			activity.showShortToast(message);
		}
	}
}
