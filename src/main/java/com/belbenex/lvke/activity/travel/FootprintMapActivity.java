/*
 * Plots the footprints a user left at one place as markers on an AMap map, and shows the note
 * behind a tapped marker in a popup. onCreate reads type, placeName and placeCode from the intent,
 * creates the map and sends the footprint request. onFootprintLoaded then replaces all markers,
 * each holding its NoteCoordinate, fits the camera to them and updates the count title.
 * onMarkerClick opens a bottom popup in portrait or a side popup in landscape and requests the
 * note, whose callbacks fill or dismiss it. Both popup kinds share the same view fields, and the
 * activity forwards its lifecycle calls to the map view.
 */
package com.belbenex.lvke.activity.travel;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;
import app.net.api.FootprintApi;
import app.net.api.TravelApi;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.note.NoteDetailWithFollowStatusActivity;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.DiaryBean;
import com.belbenex.lvke.bean.NoteCoordinate;
import com.belbenex.lvke.utils.GlideHelper;

import java.util.ArrayList;

public class FootprintMapActivity extends BaseActivity implements AMap.OnMarkerClickListener, FootprintApi.FootprintListener, TravelApi.NoteListener {
    private TextureMapView mapView;
    private AMap map;
    /**
     * Replaced as a whole by each footprint load; it starts as an empty list in onCreate.
     */
    private ArrayList<NoteCoordinate> coordinates;
    private String placeName;
    private TextView footprintTitle;
    private PopupWindow notePopup;
    /**
     * These popup view fields are reassigned by whichever popup was built last, so onNoteLoaded
     * always writes into the most recent popup.
     */
    private LinearLayout noteInfoLayout;
    private ImageView notePicView;
    private TextView noteTimeView;
    /**
     * Starts at 1, the value of Configuration.ORIENTATION_PORTRAIT, and is reset from the current
     * configuration in onCreate and onConfigurationChanged; it decides which popup a marker tap
     * opens.
     */
    private int orientation = 1;
    private PopupWindow noteSidePopup;
    private TextView travelNameView;
    private RelativeLayout travelTimeLayout;

    private void loadNoteInfo(String noteId) {
        TravelApi api = new TravelApi();
        api.setOnGetNoteListener(this);
        api.setExtraParams(getCommonParams());
        api.loadDiary(noteId);
    }

    private void setupMap() {
        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        // Sets the z-index of the map's text labels and makes this activity handle marker taps.
        map.setMapTextZIndex(2);
        map.setOnMarkerClickListener(this);
    }

    /**
     * getMap is called only once, and mapView.onCreate must already have run.
     */
    private void init() {
        if (map == null) {
            map = mapView.getMap();

            setupMap();
        }
    }

    /**
     * Each point widens the bounds and gets a non-draggable arrow marker carrying its
     * NoteCoordinate, which onMarkerClick reads back with getObject.
     */
    private void addMarkers(ArrayList<NoteCoordinate> points) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (int i = 0; i < points.size(); i++) {
            NoteCoordinate locationInfo = points.get(i);
            LatLng latLng = new LatLng(locationInfo.getLatitude(), locationInfo.getLongitude());

            builder.include(latLng);

            MarkerOptions options = new MarkerOptions();
            options.position(latLng);
            options.draggable(false);
            options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_map_arrow)));

            Marker marker = map.addMarker(options);
            marker.setObject(locationInfo);
        }

        // Moves the camera so that all markers fit, with 60 pixels of space left at the map edges.
        int padding = 60;
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
        map.animateCamera(cameraUpdate);
    }

    private void showNotePopup(View anchor, String noteId) {
        // Inflated with no parent, so its size comes from the PopupWindow constructor.
        View popupContentView = getLayoutInflater().inflate(R.layout.item_note_info, null);
        // Sized from the screen width: a width of 1080 gives a popup 1048 wide and 432 high.
        notePopup = new PopupWindow(popupContentView, (int) (App.screenWidth - 32), (int) (App.screenWidth * 2 / 5));

        notePopup.setElevation(1);
        notePopup.setFocusable(true);
        ColorDrawable drawable = new ColorDrawable(getResources().getColor(R.color.white));
        notePopup.setBackgroundDrawable(drawable);

        noteInfoLayout = popupContentView.findViewById(R.id.rl_note_info);
        notePicView = popupContentView.findViewById(R.id.iv_note_pic);
        TextView description = popupContentView.findViewById(R.id.tv_note_describe);
        noteTimeView = popupContentView.findViewById(R.id.tv_note_time);
        travelNameView = popupContentView.findViewById(R.id.tv_travel_name);
        travelTimeLayout = popupContentView.findViewById(R.id.rv_youchuo_time);
        travelTimeLayout.setVisibility(View.GONE);

        // Clears content left from an earlier note, because the fields are filled only when
        // loadNoteInfo's result arrives.
        notePicView.setImageResource(0);
        description.setText("");
        noteTimeView.setText("");

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Anchored at the bottom centre; the vertical offset is 200 minus the anchor's screen top,
        // e.g. an anchor at y 150 gives an offset of 50.
        notePopup.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -location[1] + 200);

        loadNoteInfo(noteId);
    }

    private void showNoteSidePopup(View anchor, String noteId) {
        View view = getLayoutInflater().inflate(R.layout.item_note_info, null);
        // The metrics keep their zero defaults if the window manager is unavailable, which gives a
        // zero-size popup.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(dm);
        }
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Takes a third of the display width and four fifths of its height; a 2340 by 1080
        // landscape display gives 780 by 864.
        noteSidePopup = new PopupWindow(view, width / 3, height * 4 / 5);
        noteSidePopup.setFocusable(true);
        noteSidePopup.setElevation(1);
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.white));
        noteSidePopup.setBackgroundDrawable(dw);
        if (view == null) {
            return;
        }
        noteInfoLayout = view.findViewById(R.id.rl_note_info);
        notePicView = view.findViewById(R.id.iv_note_pic);
        noteTimeView = view.findViewById(R.id.tv_note_time);
        travelNameView = view.findViewById(R.id.tv_travel_name);
        travelTimeLayout = view.findViewById(R.id.rv_youchuo_time);
        travelTimeLayout.setVisibility(View.GONE);

        notePicView.setImageResource(0);

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Placed at the end edge and centred vertically, with an x offset of 200 and a y offset of
        // minus the anchor's screen top.
        noteSidePopup.showAtLocation(anchor, Gravity.END | Gravity.CENTER_VERTICAL, 200, -location[1]);

        loadNoteInfo(noteId);
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void onFootprintError(int statusCode, String error) {
        // A failed load leaves the map and the zero-count title as they were.
        Toast.makeText(this, "路线无法显示：加载坐标异常", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFootprintEmpty(int statusCode, String error) {
        // With no points, the markers and title stay unchanged.
        Toast.makeText(this, "没有位置信息", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFootprintLoaded(ArrayList<NoteCoordinate> points) {
        this.coordinates = points;

        // clear removes the markers from any earlier load, so a second result does not stack
        // duplicates.
        map.clear();
        addMarkers(coordinates);

        // The count comes from the list size and replaces the 0 set in onCreate.
        String text = "在" + placeName + "共留下" + points.size() + "个足迹";
        footprintTitle.setText(text);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The object was attached in addMarkers; a marker without one is reported and the tap is
        // consumed.
        final NoteCoordinate info = (NoteCoordinate) marker.getObject();
        marker.showInfoWindow();

        if (info == null) {
            Toast.makeText(this, "Error:这个点好像有点问题哦。", Toast.LENGTH_LONG).show();
            return true;
        }

        // An empty note id is rejected before any request is made.
        if ("".equals(info.getNoteId())) {
            Toast.makeText(this, "Error:对应ID为空。", Toast.LENGTH_LONG).show();
            return true;
        }

        // An orientation other than landscape or portrait opens no popup but still returns false.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showNoteSidePopup(mapView, info.getNoteId());
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            showNotePopup(mapView, info.getNoteId());
        }
        // Returning false lets the map go on with its default marker handling, while the error
        // paths above return true to consume the tap.
        return false;
    }

    /**
     * Dismisses the bottom popup, then opens the note detail screen with the note's did.
     */
    private void openNoteDetail(final DiaryBean bean, View view) {
        if (notePopup != null) {
            notePopup.dismiss();
        }
        Intent intent = new Intent(getApplicationContext(), NoteDetailWithFollowStatusActivity.class);
        intent.putExtra("did", bean.did);
        startActivity(intent);
    }

    @Override
    public void onNoteLoaded(final DiaryBean bean) {
        // A null bean leaves the popup in the cleared state it was given when it opened.
        if (bean != null) {
            GlideHelper.getRequestManager(getApplicationContext()).load(bean.pic_small).thumbnail(0.1f).transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade(300)).into(notePicView);

            String time = bean.create_at;
            // Only the part before the first space is shown, with hyphens turned into dots: a
            // value shaped "yyyy-MM-dd HH:mm" shows as "yyyy.MM.dd", and a value without a space
            // shows nothing.
            String[] timeArr = time.split(" ");
            String noteCreateTime = "";
            if (timeArr.length > 1) {
                noteCreateTime = timeArr[0].replaceAll("-", ".");
            }
            noteTimeView.setText(noteCreateTime);

            travelNameView.setText(bean.travelname);
            // The travel row, hidden when the popup opened, appears only once a note has loaded.
            travelTimeLayout.setVisibility(View.VISIBLE);

            // The popup becomes clickable only after loading, so a tap cannot reach openNoteDetail
            // without a bean.
            noteInfoLayout.setOnClickListener(v -> openNoteDetail(bean, v));
        }
    }

    @Override
    public void onNoteNotFound(int statusCode, String error, String extra) {
        // Both failure callbacks close the bottom popup and show a short message.
        if (notePopup != null) {
            notePopup.dismiss();
        }

        Toast.makeText(getApplicationContext(), "笔记不存在", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNoteError(int statusCode, String error, String extra) {
        if (notePopup != null) {
            notePopup.dismiss();
        }

        Toast.makeText(getApplicationContext(), "加载笔记数据失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Stores the new orientation for the next marker tap and closes any open popup, since each
        // was sized and placed for the old orientation.
        orientation = getResources().getConfiguration().orientation;
        if (notePopup != null && notePopup.isShowing()) {
            notePopup.dismiss();
        }

        if (noteSidePopup != null && noteSidePopup.isShowing()) {
            noteSidePopup.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = getIntent().getStringExtra("type");
        placeName = getIntent().getStringExtra("placeName");
        String placeCode = getIntent().getStringExtra("placeCode");

        setContentView(R.layout.travel_line_activity);
        LinearLayout title = findViewById(R.id.ll_title);
        ImageButton backButton = findViewById(R.id.ib_back);
        title.bringToFront();
        footprintTitle = findViewById(R.id.tv_footprint_title);
        footprintTitle.setText("在" + placeName + "共留下0个足迹");

        backButton.setOnClickListener(this::onBackClick);
        mapView = findViewById(R.id.map);

        // The SDK privacy flags are set ahead of mapView.onCreate and init, so consent is in place
        // before the map is created.
        MapsInitializer.updatePrivacyShow(this, true, true);
        MapsInitializer.updatePrivacyAgree(this, true);
        // Forwarding the saved state lets the map view restore itself; init's getMap depends on
        // this call having run first.
        mapView.onCreate(savedInstanceState);
        init();

        coordinates = new ArrayList<>();
        orientation = getResources().getConfiguration().orientation;

        // Started after the map and title exist, since onFootprintLoaded writes to both.
        requestFootprints(type, placeName, placeCode);
    }

    /**
     * The user id and the three intent values go out with the common params; the FootprintListener
     * methods in this class handle the outcome.
     */
    private void requestFootprints(String type, String placeName, String placeCode) {
        FootprintApi api = new FootprintApi();
        api.setExtraParams(getCommonParams());
        api.setListener(this);
        api.uploadFootprint(getLoginUserId(), type, placeName, placeCode);
    }

    /**
     * TextureMapView's onCreate, onResume, onPause, onDestroy and onSaveInstanceState are each
     * forwarded from the matching activity callback, so the map view follows the activity's
     * lifecycle.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
