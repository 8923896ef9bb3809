/*
 * Lets the user move or hide the location attached to a note, showing the chosen point as a single
 * red marker on an AMap view. The starting point comes from a PoiBean in the intent when op_type
 * is 1, and otherwise from a LocationLoader request keyed by note_key. A ChooseAddressActivity
 * started with request code 200 returns a replacement PoiBean. buildUpdateFlag compares the
 * current choice and the show switch against the starting state and fills the shared tmpNote as it
 * goes; saveAddress then sends that tmpNote through TravelApi. finish is overridden so that
 * leaving with a non-empty flag builds a discard confirmation first, and skipExitConfirm lets the
 * save and discard paths bypass it.
 */
package com.belbenex.lvke.activity.address;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;
import app.net.api.LocationLoader;
import app.net.api.TravelApi;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.PoiBean;
import com.belbenex.lvke.bean.TmpNote;
import com.belbenex.lvke.bean.base.LkNote;
import com.belbenex.lvke.utils.DensityUtils;
import com.belbenex.lvke.utils.NoteUtils;
import com.belbenex.lvke.utils.CustomAlertDialog;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * 修改笔记的地址信息
 */
public class AlterNoteAddressActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TravelApi.UpdateNoteListener, AMap.OnMarkerClickListener, LocationLoader.LocationListener {
    /**
     * Mixed into the location sign and sent as the note id on save.
     */
    private String noteId;
    private String originalAddress;
    /**
     * Must hold a sign in the form buildLocationSign produces, because buildUpdateFlag compares
     * the fresh sign with this string directly, not with coordinates.
     */
    private String originalLnglat;
    /**
     * 1 means the starting PoiBean arrives in the intent; any other value, including the default
     * 0, loads it through LocationLoader.
     */
    private int opType;
    private TextureMapView mapView;
    /**
     * Filled by buildUpdateFlag and sent by saveAddress, so buildUpdateFlag has to run right
     * before each send for the fields to match the current choice.
     */
    private final TmpNote tmpNote=new TmpNote();
    private AMap aMap;
    /**
     * Mirrors the switch, which onCreate checks before registering its listener, so both start as
     * true.
     */
    private boolean showLocation=true;
    /**
     * The current choice; null counts as no change in buildUpdateFlag and makes the address tap do
     * nothing.
     */
    private PoiBean selectedPoi;
    /**
     * Baseline restored when the chooser returns no POI but sets OriginalLocation to 1.
     */
    private PoiBean originalPoi;
    /**
     * Set just before a finish that must close without asking, after a successful save or a
     * confirmed discard.
     */
    boolean skipExitConfirm =false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alter_note_address);
        noteId=getIntent().getStringExtra("did");
        originalAddress=getIntent().getStringExtra("address");
        originalLnglat=getIntent().getStringExtra("lnglat");
        selectedPoi=getIntent().getParcelableExtra("selectPoi");
        opType=getIntent().getIntExtra("op_type",0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        FancyButton fb_save_address = findViewById(R.id.fb_save_address);
        Switch aSwitch = findViewById(R.id.switch_show_address);
        TextView address_map_title = findViewById(R.id.address_map_title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> onBackClick(v));
        fb_save_address.setOnClickListener(this);
        FancyButton fb_to_select_address = findViewById(R.id.fb_to_select_address);
        fb_to_select_address.setOnClickListener(this);

        if(noteId==null || "".equals(noteId)){
            Toast.makeText(getApplicationContext(),"笔记参数错误",Toast.LENGTH_LONG).show();
            finish();
        }
        aSwitch.setChecked(true);
        aSwitch.setOnCheckedChangeListener(this);


        mapView = findViewById(R.id.map);
        // Privacy consent is set on MapsInitializer before mapView.onCreate so the SDK will create
        // the map.
        MapsInitializer.updatePrivacyShow(this,true,true);
        MapsInitializer.updatePrivacyAgree(this,true);
        mapView.onCreate(savedInstanceState);
        address_map_title.setText("已选择的位置");
        ensureMap();
        TextView tv_note_address=findViewById(R.id.tv_note_address);
        tv_note_address.setOnClickListener(this);
        // The intent POI is both the current choice and the baseline, so save stays enabled from
        // the start.
        if(opType==1){
            if(selectedPoi==null){
                Toast.makeText(getApplicationContext(),"没有选择POI",Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            originalPoi=selectedPoi;
            tv_note_address.setText(originalAddress);
            //把地图移过去
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom( new LatLng(selectedPoi.getLatitude(),selectedPoi.getLongitude()),15));
            LatLng latLng = new LatLng(selectedPoi.getLatitude(),selectedPoi.getLongitude());
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.draggable(false);
            BitmapDescriptor descriptor= BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
            markerOptions.icon(descriptor);
            // Clearing before adding keeps at most one marker on the map.
            aMap.clear();
            aMap.addMarker(markerOptions);
        }else{
            String note_key=getIntent().getStringExtra("note_key");
            if("".equals(note_key) || note_key==null){
                Toast.makeText(getApplicationContext(),"笔记参数错误",Toast.LENGTH_SHORT).show();
                finish();
            }
            //调用加载 笔记坐标的方法
            LocationLoader loader=new LocationLoader();
            loader.setParams(getCommonParams());
            loader.setOnGetNoteLatlngListener(this);
            loader.loadNoteLocation(note_key);
            tv_note_address.setText("正在加载数据...");
            setSaveButtonEnabled(false);
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    //签名，判断原数据与 修改数据是否相同，如果相同不修改
    private String buildLocationSign(double lon, double lat){
        // Example: lon 116.4, lat 39.9 and noteId n1 give the string "116.4,39.9,n1", which is
        // then hashed.
        String signStr=String.valueOf(lon)+","+String.valueOf(lat)+","+noteId;
        return DensityUtils.hash(signStr);
    }
    //调用保存接口
    private void saveAddress(){
        // An empty flag means nothing differs from the starting state, so no request is made.
        String updateFlag=buildUpdateFlag();
        if("".equals(updateFlag)){
            Toast.makeText(getApplicationContext(),"地址信息没有更改，无需保存。",Toast.LENGTH_SHORT).show();
            return;
        }
        //更新标记不为空进行保存
        tmpNote.setUid(getLoginUserId());
        tmpNote.setId(noteId);
        tmpNote.setUpdateFlag(updateFlag);
        //请求保存改变
        showProgress("正在保存数据");
        TravelApi api=new TravelApi();
        api.setExtraParams(getCommonParams());
        api.setOnUpdateNoteListener(this);
        api.updateNote(tmpNote);
    }
    //构建修改
    private String buildUpdateFlag(){
        String updateFlag="";
        //用户地址被隐藏
        if(!showLocation){
            // In op_type 1, hiding counts as no change; otherwise it returns "A," with its comma
            // and marks the location hidden.
            if(opType==1)return "";
            updateFlag+="A,";
            tmpNote.setShowLocaton(0);
            return updateFlag;
        }else {//如果当前没有选择，则为不变，返回空字符串
            // Showing with no selection leaves the location as it was.
            if(selectedPoi==null){
                return "";
            }else{
                // tmpNote is filled even when the sign matches, but the flag stays empty in that
                // case.
                tmpNote.setLatitude(selectedPoi.getLatitude());
                tmpNote.setLongitude(selectedPoi.getLongitude());
                tmpNote.setAddress(selectedPoi.getPoiName());
                tmpNote.setPoiId(selectedPoi.getId());
                String location=buildLocationSign(tmpNote.getLongitude(),tmpNote.getLatitude());
                // Only a sign that differs from the original adds the A flag.
                if(!location.equals(originalLnglat)){
                    tmpNote.setShowLocaton( showLocation?1:0);
                    updateFlag+="A,";
                }
            }
        }
        // Drops the trailing comma, so "A," becomes "A".
        return "".equals(updateFlag)?"":updateFlag.substring(0, updateFlag.length() - 1);
        //检查是否有更新，如果有返回更新
    }

    //点击到选择位置的界面
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fb_save_address:
                saveAddress();
                break;
            case R.id.fb_to_select_address:
                Intent intent1=new Intent(AlterNoteAddressActivity.this, ChooseAddressActivity.class);
                intent1.putExtra("address",originalAddress);//原始地址
                intent1.putExtra("did",noteId);
                // The chooser is told through is_closlocation when the location is currently
                // hidden.
                if(!showLocation){
                    intent1.putExtra("is_closlocation",1);
                }
                // Request code 200 must match the check in onActivityResult.
                startActivityForResult(intent1, 200);
                break;
            case R.id.tv_note_address:
                if(selectedPoi==null)return;
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom( new LatLng(selectedPoi.getLatitude(),selectedPoi.getLongitude()),15));
                break;
        }
    }
    //这里的消息主要用来更新界面
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other requests and cancelled choosers leave the state as it is.
        if (resultCode == RESULT_OK && requestCode == 200) {
            selectedPoi =data.getParcelableExtra("selectPoi");
            TextView tv_note_address=findViewById(R.id.tv_note_address);
            if(selectedPoi!=null){
                String address = selectedPoi.getPoiName();
                tv_note_address.setText(address);
                // Colours the text by comparing the POI name with the original address string.
                updateAddressColor(tv_note_address,address);
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom( new LatLng(selectedPoi.getLatitude(),selectedPoi.getLongitude()),15));
                LatLng latLng = new LatLng(selectedPoi.getLatitude(),selectedPoi.getLongitude());
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.draggable(false);
                BitmapDescriptor descriptor= BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
                markerOptions.icon(descriptor);
                aMap.clear();
                aMap.addMarker(markerOptions);
            }else {
                // With no POI returned, only the OriginalLocation marker restores the baseline;
                // otherwise selectedPoi stays null and saving shows no change.
                if(data.getIntExtra("OriginalLocation",0)==1){
                    selectedPoi =originalPoi;
                    tv_note_address.setText(originalAddress);
                    Switch aSwitch = findViewById(R.id.switch_show_address);
                    // Checking the switch runs onCheckedChanged if it was off, which sets
                    // showLocation back to true.
                    aSwitch.setChecked(true);
                }
            }
        }
    }

    //点击改变位置显示与隐藏的
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        TextView tv_note_address=findViewById(R.id.tv_note_address);
        if(isChecked){
            showLocation=true;
            // Clearing or setting only the strike-through bit keeps the other paint flags intact.
            tv_note_address.setPaintFlags(tv_note_address.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            setClickBlockerVisible(true);
        }else{
            showLocation=false;
            tv_note_address.setPaintFlags(tv_note_address.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            setClickBlockerVisible(false);
        }
    }
    //控制点击阻塞view 显示与隐藏
    private void setClickBlockerVisible(boolean isVisible){
        // An argument of true hides fl_unable_click; false raises it above its siblings and shows
        // it.
        FrameLayout fl_unable_click=findViewById(R.id.fl_unable_click);
        if(isVisible){
            fl_unable_click.setVisibility(View.GONE);
        }else{
            fl_unable_click.bringToFront();
            fl_unable_click.setVisibility(View.VISIBLE);
        }
    }

    //更新地址信息字体颜色
    private void updateAddressColor(TextView tv_note_address,String newAddress){
        // A null newAddress would throw here; the caller passes the POI name.
        if(!newAddress.equals(originalAddress)){
            tv_note_address.setTextColor(getResources().getColor(R.color.note_changed));
        }else{
            tv_note_address.setTextColor(getResources().getColor(R.color.dark_light));
        }
    }

    //!----------------------地图部分------------------------------

    private void ensureMap() {
        // Fetches and configures the map only once, however often it is called.
        if (aMap == null) {
            aMap = mapView.getMap();
            setupMap();
        }
    }
    //设置地图
    private void setupMap(){
        aMap.setMapTextZIndex(2);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setOnMarkerClickListener(this);
    }
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves AMap's default marker-click handling in place.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The TextureMapView needs each lifecycle call forwarded from the activity.
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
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

    @Override
    protected void onStop() {
        super.onStop();
    }


    private void setSaveButtonEnabled(boolean enabled){
        // The button is looked up each time rather than held in a field.
        FancyButton fb_save_address = findViewById(R.id.fb_save_address);
        fb_save_address.setEnabled(enabled);
    }
    //! -------------------回调-----------------

    @Override
    public void onLocationLoaded(PoiBean poiBean) {
        // Only this callback turns save back on after the load path disabled it.
        setSaveButtonEnabled(true);
        TextView tv_note_address=findViewById(R.id.tv_note_address);
        tv_note_address.setText(poiBean.getAddress());
        //赋值
        selectedPoi=poiBean;
        // The loaded POI becomes both the current choice and the baseline.
        originalPoi=poiBean;
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom( new LatLng(poiBean.getLatitude(),poiBean.getLongitude()),15));
        //设置地图
        LatLng latLng = new LatLng(poiBean.getLatitude(),poiBean.getLongitude());
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.draggable(false);
        BitmapDescriptor descriptor= BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
        markerOptions.icon(descriptor);
        aMap.clear();
        aMap.addMarker(markerOptions);
    }

    @Override
    public void onEmpty() {
        // Save stays disabled on this path, since only onLocationLoaded enables it.
        Toast.makeText(getApplicationContext(),"这篇笔记没有位置信息",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure(int requestCode, String errMsg) {
        TextView tv_note_address=findViewById(R.id.tv_note_address);
        tv_note_address.setOnClickListener(this);
        tv_note_address.setText("读取数据失败，请重新尝试");
        // Keeps save off so that nothing is sent without a loaded baseline.
        setSaveButtonEnabled(false);
    }


    //!---------------------UpdateNoteListener---------------------------------------
    @Override
    public void onNoteUpdated(LkNote note) {
        dismissProgress();
        //更新本地数据库
        NoteUtils.notifyNoteUpdated(note,this);
        Toast.makeText(this,"数据已保存",Toast.LENGTH_SHORT).show();
        // Set before finish so the overridden finish closes without the discard dialog.
        skipExitConfirm=true;
        finish();
    }

    @Override
    public void onNoteUpdateError(int requestCode, String errCode, String errMsg) {
        dismissProgress();
        Toast.makeText(getApplicationContext(),errMsg,Toast.LENGTH_LONG).show();
    }


    @Override
    public void finish() {
        // Recomputes the flag, which also rewrites tmpNote from the current state.
        String flag=buildUpdateFlag();
        // The activity closes directly when nothing changed or the exit was already confirmed.
        if(("".equals(flag)) || skipExitConfirm){
            super.finish();
            return;
        }
        //需要产生更改提示
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);

        //设置参数
        builder.setIcon(null);
        builder.setTitle("是否放弃修改？");
        builder.setContent("地址信息有更改，退出后新地址不会保存。");
        builder.setCanceledOnTouchOutside(true);
        // Confirming sets skipExitConfirm and calls finish again, which then closes.
        builder.setPositiveButton("确定", (dialog, which) -> this.onDiscardConfirmed(dialog, which));
        builder.setNegativeButton("取消", (dialog, which) -> {

        });
        builder.build();
    }
    private void onDiscardConfirmed(DialogInterface dialog, int which){
        // Must be set before finish, or the dialog would be built again.
        skipExitConfirm=true;
        finish();
    }

}
