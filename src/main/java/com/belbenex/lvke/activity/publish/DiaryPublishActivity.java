/*
 * Lets a signed-in user attach up to ten photos and one video to a travel diary and upload them.
 * On creation it shows an AuthCheckDialog and starts three checks one after another: the account
 * check, the storage permission check and a lookup of the latest travel. Their callbacks update
 * the dialog. Publishing photos asks OssTokenApi for a token, then OssClientTask builds an
 * ImageUploader that sends every file. Results come back as messages on mainHandler, and once the
 * photo list empties, a selected video is sent through VideoUploader, whose listener posts its own
 * message codes. Every action needs travelOid, which comes from the launching intent, the
 * latest-travel lookup or a manual selection.
 */
package com.belbenex.lvke.activity.publish;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.net.api.AuthCheckApi;
import app.net.api.LatestTravelRequest;
import app.net.api.OssClientTask;
import app.net.api.OssTokenApi;
import app.net.api.ReverseGeocodeTask;
import app.core.base.video.upload.VideoUploader;
import app.broadcast.BroadcastActions;
import app.listener.UploadImageListener;
import app.listener.upload.UploadListener;
import app.dialog.PermissionHelper;
import app.dialog.PermissionRequest2;
import app.note.adapter.SelectedPicAdapter;
import app.oss.ImageUploader;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.login.BindToPhoneActivity;
import com.belbenex.lvke.activity.note.HandleImageActivity;
import com.belbenex.lvke.activity.travel.TravelCreateActivity;
import com.belbenex.lvke.activity.video.VideoSelectActivity;
import com.belbenex.lvke.bean.TmpUploadImage;
import com.belbenex.lvke.bean.base.LkTravel;
import com.belbenex.lvke.dialog.AuthCheckDialog;
import com.belbenex.lvke.dialog.UploadProgressDialog;
import com.belbenex.lvke.utils.AppConfig;
import com.belbenex.lvke.utils.DensityUtils;
import com.belbenex.lvke.utils.FileUtils;
import com.belbenex.lvke.utils.NoteUtils;
import com.belbenex.lvke.utils.OssConfig;
import com.belbenex.lvke.utils.TimeUtils;
import com.belbenex.lvke.utils.TipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.LubanOptions;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.permission.InvokeListener;
import org.devio.takephoto.permission.PermissionManager;
import org.devio.takephoto.permission.TakePhotoInvocationHandler;

/**
 * Acts as the listener for every async helper it starts (auth check, reverse geocoding, photo
 * picking, latest travel, OSS token and client setup), so the results of all those helpers arrive
 * back in this one activity.
 */
public class DiaryPublishActivity extends BaseActivity implements AuthCheckApi.AuthCheckListener,
        PermissionHelper.PermissionResultListener,
        PermissionHelper.PermissionDeniedListener,
        ReverseGeocodeTask.GeocodeListener, TakePhoto.TakeResultListener, InvokeListener,
        LatestTravelRequest.LatestTravelListener,
        OssTokenApi.TokenListener, View.OnClickListener, SelectedPicAdapter.OnDataChangeListener,
        UploadImageListener, OssClientTask.OssTaskListener {

    /**
     * Created once in onCreate; the auth, storage and travel callbacks all report into it, so it
     * must exist before any of those checks start.
     */
    private AuthCheckDialog authDialog;
    private RelativeLayout picLayout;
    private LinearLayout videoLayout;
    private FancyButton publishButton;
    private ImageButton addImageButton;
    private ImageButton addVideoButton;
    private TextView picCountText;

    private TakePhoto takePhoto;
    private TravelChangeReceiver travelReceiver;

    private SelectedPicAdapter imageAdapter;

    /**
     * Counts photos confirmed by message 3 in the current batch; uploadPicsToOss sets it back to
     * zero before sending.
     */
    private int uploadedPicCount = 0;

    /**
     * uploadNamePrefix holds the login user id and goes into file names and batch ids; videoPath
     * is "" or null when no video is chosen; travelOid is the diary every upload is attached to.
     */
    private String uploadNamePrefix, videoPath = "", travelOid;

    /**
     * Set after any successful photo or video upload, so onPause knows to sync notes.
     */
    private boolean hasNewNotes = false;

    /**
     * Last progress bucket (percent divided by 20, so 0 to 5) for which the video dialog was
     * refreshed.
     */
    private int lastVideoProgressStep;

    /**
     * Written by the uploader callback as a decimal string and read back by handler message 13,
     * which parses it.
     */
    private String videoProgressValue;
    /**
     * Assigned only in showVideoThumbnail, after a video has been chosen.
     */
    private TextView videoProgressText;

    /**
     * Main-looper handler built in onCreate; upload callbacks post codes to it so all UI changes
     * run on the main thread.
     */
    private Handler mainHandler;

    private UploadProgressDialog uploadDialog;

    /**
     * Attached as the upload dialog's "add text" button: closes the dialog and opens the notes
     * list of the current travel so the uploads can be edited.
     */
    private final View.OnClickListener uploadDialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //点击了进入到游记
            String tag = v.getTag().toString();
            if (tag.equals("UploadProcessDialog") && uploadDialog != null) {
                uploadDialog.dismiss();
            }

            Intent intent = new Intent(getApplicationContext(), NotesListForUpdateActivity.class);
            intent.putExtra("oid", travelOid);
            startActivity(intent);

        }
    };

    /**
     * Attached as the check-phone button of the upload dialog. The tag decides which dialog gets
     * dismissed, and either way the bind-phone screen opens with request code 102.
     */
    private final View.OnClickListener authDialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = v.getTag().toString();
            if (tag.equals("AuthCheckForUploadDialog") && authDialog != null) {
                authDialog.dismiss();
            }

            if (tag.equals("UploadProcessDialog") && uploadDialog != null) {
                uploadDialog.dismiss();
            }

            DiaryPublishActivity.this.openBindPhone();

        }
    };

    /**
     * Always pushes the bar value, but swaps the tip at most once per 5000 ms.
     * lastDialogUpdateTime starts at 0, so the first call always gets a new tip; calls at 3 s and
     * 6 s later give one more change, at 6 s.
     */
    private void updateUploadProgress(int progress) {
        if (uploadDialog == null) return;
        uploadDialog.setUploadProgress(progress);
        long now = System.currentTimeMillis();
        if (now - lastDialogUpdateTime > 5000) {
            lastDialogUpdateTime = now;
            uploadDialog.setUploadTips(TipUtils.randomPhotoTip());
        }
    }

    /**
     * Turns picker results into TmpUploadImage entries. Each one gets a sequential file name, a
     * reverse-geocoded address when it carries GPS data, and a path to upload that depends on the
     * "upload original" preference.
     */
    private void addSelectedImages(ArrayList<TImage> imageList) {
        int size = imageList.size();

        for (int n = 0; n < size; ++n) {
            String originPath = imageList.get(n).getOriginalPath();

            String compressedPath = imageList.get(n).getCompressPath();
            // Falls back to the original file when the picker gave no compressed copy, so the path
            // chosen later is never null.
            if (compressedPath == null) compressedPath = originPath;

            TmpUploadImage tmpImg = FileUtils.createTmpImage(originPath);

            // Uses the adapter's count before this image is added as its sequence number. With two
            // images already listed, the name is built from prefix + "_2".
            int seq = imageAdapter.getImages() == null ? 0 : imageAdapter.getItemCount();
            tmpImg.setFileName(FileUtils.buildFileName(uploadNamePrefix + "_" + seq, originPath));
            tmpImg.setOid(travelOid);
            tmpImg.setOriginalPath(originPath);

            // Added before geocoding starts, because onGeocoded finds the entry by its key in the
            // adapter.
            imageAdapter.addImage(tmpImg);

            // A latitude of exactly 0.0 is treated as "no location", so such photos get no address
            // lookup and no map coordinates.
            if (tmpImg.getLatitude() != 0.0) {
                tmpImg.setShowLocation(1);
                LatLonPoint point = new LatLonPoint(tmpImg.getLatitude(), tmpImg.getLongitude());
                // Runs asynchronously and reports back through onGeocoded, keyed by the image key.
                ReverseGeocodeTask task = new ReverseGeocodeTask(point, tmpImg.getKey());
                task.setOnGeocodeListener(this);
                task.setContext(this);
                task.execute();

                LatLng coordinate = new LatLng(tmpImg.getLatitude(), tmpImg.getLongitude());
                // Converts raw GPS coordinates into the map SDK's coordinate system; a converted
                // latitude of 0.0 is taken as a failed conversion and the map fields are left
                // unset.
                coordinate = convertCoordinate(coordinate, CoordinateConverter.CoordType.GPS);

                if (coordinate.latitude != 0.0) {
                    tmpImg.setAmapLongitude(coordinate.longitude);
                    tmpImg.setAmapLatitude(coordinate.latitude);
                }
            }

            // Uploads the original only when the localUploadOriginalKey preference is true
            // (default false); otherwise the compressed copy, or the original when none exists.
            // Both feature-flag branches end in that same choice.
            if (AppConfig.featureEnabled) {
                if (!AppConfig.prefs.getBoolean(AppConfig.localUploadOriginalKey, false)) {
                    tmpImg.setPath(compressedPath);
                } else {
                    tmpImg.setPath(originPath);
                }
            } else {
                if (AppConfig.prefs.getBoolean(AppConfig.localUploadOriginalKey, false)) {
                    tmpImg.setPath(originPath);
                } else {
                    tmpImg.setPath(compressedPath);
                }
            }


        }

        // Refreshes the list once after the whole batch, not once per image.
        imageAdapter.refreshData();
    }

    /**
     * Shows the chosen video's thumbnail, tags the image view with its path and shows a delete
     * button that clears the choice.
     */
    private void showVideoThumbnail(Bitmap thumb) {
        ImageView iv = findViewById(R.id.iv_video_add);

        videoProgressText = findViewById(R.id.text_progress_video);

        Button deleteButton = findViewById(R.id.bt_delete_video);
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(v -> onDeleteVideoClick(v));

        iv.setTag(this.videoPath);
        iv.setImageBitmap(thumb);

        videoLayout.setVisibility(View.VISIBLE);
    }

    private void requestStoragePermission() {
        // Request code 125 maps to the storage status update in onPermissionGranted.
        PermissionRequest2.PermissionRequestBuilder builder = new PermissionRequest2.PermissionRequestBuilder(this, 125, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        builder.setRationale(getString(R.string.rationale_storeage_publish));
        builder.setPositiveButtonText(getString(R.string.text_agree));
        builder.setNegativeButtonText(getString(R.string.text_reject));
        PermissionHelper.requestPermissions(builder.build());
    }

    /**
     * Builds the progress dialog on first use, then reuses it. Every call resets its buttons,
     * whether it can be closed and its info line. An empty tips string keeps the previous tip
     * instead of clearing it.
     */
    private void showUploadDialog(String info, String tips, boolean closeable, boolean phoneButtonVisible, boolean addTextButtonVisible) {
        if (uploadDialog == null) {
            UploadProgressDialog.Builder builder = new UploadProgressDialog.Builder(this);
            builder.setCheckPhoneListener(authDialogClickListener);
            builder.setAddTextListener(uploadDialogClickListener);
            uploadDialog = builder.create();
            // Cancelling the dialog only shows a toast; the upload keeps going.
            uploadDialog.setCancelCallback(() -> showQuitConfirm());
        }

        uploadDialog.setAddTextButtonVisible(addTextButtonVisible);
        uploadDialog.setCheckPhoneButtonVisible(phoneButtonVisible);
        uploadDialog.setCancelable(closeable);
        uploadDialog.setCanceledOnTouchOutside(closeable);
        uploadDialog.setUploadInfo(info);

        if (!"".equals(tips)) {
            uploadDialog.setUploadTips(tips);
        }

        uploadDialog.show();
    }

    private void submitDiaryInfo() {
        // The result comes back in onAuthSuccess, onAuthRejected or onAuthError, which set status
        // 1001 on authDialog.
        new AuthCheckApi(uploadNamePrefix, getCommonParams(), this).checkAuth();
        authDialog.showPhoneChecking();
    }

    /**
     * Returns the video area to its empty "add" state; callers also clear videoPath so publishing
     * no longer sees a video.
     */
    private void resetVideoView() {
        ImageView iv = findViewById(R.id.iv_video_add);
        iv.setImageResource(R.drawable.bt_add_video);
        iv.setOnClickListener(this);
        TextView progressText = findViewById(R.id.text_progress_video);
        progressText.setText("");
        Button deleteButton = findViewById(R.id.bt_delete_video);
        deleteButton.setVisibility(View.GONE);
    }

    /**
     * Rules in order: a travel must be set; selected photos win over the video; the video is sent
     * here only when no photos are selected. With both chosen, message 3 starts the video once the
     * last photo is done.
     */
    private void publishDiary() {
        if (this.travelOid == null || this.travelOid.equals("")) {
            Toast.makeText(getApplicationContext(), "至少要有一篇游记，才可以上传照片", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!imageAdapter.getImages().isEmpty()) {
            int networkState = DensityUtils.checkNetworkState(getApplicationContext(), "");
            // checkNetworkState returning -1 is handled as "no connection" and stops the upload
            // before any token request.
            if (networkState == -1) {
                showShortToast("无网络连接");
            } else {
                startUploadSession();
            }
        } else if (videoPath != null && !videoPath.equals("")) {
            uploadVideo();
        } else {
            showShortToast("请选择要上传的图片或视频");
        }
    }

    /**
     * Luban compression capped at 1920 by 1080 pixels and 10 MB. Reserving the raw file keeps the
     * original on disk, so both the original and compressed paths stay usable by
     * addSelectedImages.
     */
    private void enableCompression(TakePhoto takePhoto) {
        LubanOptions option = new LubanOptions
                .Builder()
                .setMaxHeight(1080)
                .setMaxWidth(1920)
                .setMaxSize(10 * 1024 * 1024)
                .create();
        CompressConfig config = CompressConfig.ofLuban(option);
        config.enableReserveRaw(true);
        takePhoto.onEnableCompress(config, true);
    }

    //处理各按钮的点击
    @Override
    public void onClick(View v) {
        // The two tab buttons swap icons and slide in one panel while hiding the other. The other
        // cases check that a travel is set and that storage permission is granted before opening a
        // picker.
        switch (v.getId()) {
            case R.id.ib_add_image:

                addImageButton.setImageResource(R.drawable.src_add_pic_selected);
                addVideoButton.setImageResource(R.drawable.src_record);

                Animation anim1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_bottom_in);
                picLayout.startAnimation(anim1);
                picLayout.setVisibility(View.VISIBLE);
                videoLayout.setVisibility(View.GONE);

                break;
            case R.id.ib_add_video:
                addImageButton.setImageResource(R.drawable.src_add_pic_enabled);
                addVideoButton.setImageResource(R.drawable.src_record_red);

                Animation anim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_bottom_in);
                videoLayout.startAnimation(anim2);
                videoLayout.setVisibility(View.VISIBLE);
                picLayout.setVisibility(View.GONE);

                break;

            case R.id.img_add_pic:
            case R.id.ll_pic_total_info:

                if (travelOid == null || "".equals(travelOid)) {
                    Toast.makeText(getApplicationContext(), "请先创建游记", Toast.LENGTH_LONG).show();
                    return;
                }

                // Stops here at 10 selected, before any permission prompt; pickPhotos checks the
                // same limit again.
                if (imageAdapter.getItemCount() >= 10) {
                    int n = imageAdapter.getItemCount();
                    Toast.makeText(getApplicationContext(), "每次最多可以上传10张照片，已选" + n + "张", Toast.LENGTH_SHORT).show();
                    return;

                }

                if (hasStoragePermission()) {
                    this.pickPhotos();
                } else {
                    // Request code 127 makes onPermissionGranted continue straight into
                    // pickPhotos.
                    PermissionRequest2.PermissionRequestBuilder builder = new PermissionRequest2.PermissionRequestBuilder(this, 127, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    builder.setRationale(getString(R.string.rationale_storeage_publish));
                    builder.setPositiveButtonText(getString(R.string.text_agree));
                    builder.setNegativeButtonText(getString(R.string.text_reject));
                    PermissionHelper.requestPermissions(builder.build());
                }

                break;
            case R.id.iv_video_add:
            case R.id.tv_video_add:
                if (travelOid == null || "".equals(travelOid)) {
                    Toast.makeText(getApplicationContext(), "请先创建游记", Toast.LENGTH_LONG).show();
                    return;
                }

                if (hasStoragePermission()) {
                    Intent intent = new Intent(getApplicationContext(), VideoSelectActivity.class);
                    // The result comes back to onActivityResult case 700 with the video path and a
                    // thumbnail bitmap.
                    startActivityForResult(intent, 700);
                } else {
                    // Request code 130 makes onPermissionGranted open the video picker.
                    PermissionRequest2.PermissionRequestBuilder builder = new PermissionRequest2.PermissionRequestBuilder(this, 130, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    builder.setRationale(getString(R.string.rationale_storeage_publish));
                    builder.setPositiveButtonText(getString(R.string.text_agree));
                    builder.setNegativeButtonText(getString(R.string.text_reject));
                    PermissionHelper.requestPermissions(builder.build());
                }
                break;

            case R.id.rv_select_travel:
                this.openTravelSelect();
                break;

            case R.id.rv_uploaded_pics:

                if (this.travelOid == null || "".equals(this.travelOid)) {
                    Toast.makeText(getApplicationContext(), "请先创建游记", Toast.LENGTH_LONG).show();
                    return;
                }

                Intent intent = new Intent(getApplicationContext(), NotesListForUpdateActivity.class);
                intent.putExtra("oid", this.travelOid);
                startActivity(intent);

                break;
            case R.id.bt_publish:
                this.publishDiary();

                break;

        }
    }


    /**
     * Builds a new converter on each call and returns the input point converted from the given
     * source type.
     */
    private LatLng convertCoordinate(LatLng coordinate, CoordinateConverter.CoordType type) {
        CoordinateConverter converter = new CoordinateConverter(this);
        converter.from(type);
        converter.coord(coordinate);
        return converter.convert();
    }

    private boolean hasStoragePermission() {
        return PermissionHelper.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Resets the bar and shows a dialog the user cannot close. It then requests a token; the chain
     * continues in onTokenSuccess or onTokenError.
     */
    private void startUploadSession() {

        updateUploadProgress(0);

        showUploadDialog("正在初始化上传信息", TipUtils.randomPhotoTip(), false, false, false);

        new OssTokenApi(getCommonParams(), this).requestToken(100);
    }

    /**
     * Limits the multi-picker to the free slots: with 7 images already selected, at most 3 more
     * can be picked.
     */
    private void pickPhotos() {

        int selectedCount = imageAdapter.getItemCount();
        int remains = 10 - selectedCount;

        if (selectedCount >= 10) {
            Toast.makeText(getApplicationContext(), "每次最多可以上传10张照片，已选" + selectedCount + "张", Toast.LENGTH_SHORT).show();
            return;
        }


        // Compression must be configured before onPickMultiple, because the picker applies it to
        // the images it returns.
        takePhoto = getTakePhoto();
        this.configureCompression(takePhoto);
        takePhoto.onPickMultiple(remains);

    }

    /**
     * Turns compression off when the localUploadOriginalKey preference is true and on otherwise;
     * the feature flag does not change the result.
     */
    private void configureCompression(TakePhoto takePhoto) {
        if (!AppConfig.featureEnabled) {
            if (AppConfig.prefs.getBoolean(AppConfig.localUploadOriginalKey, false)) {
                takePhoto.onEnableCompress(null, false);
            } else {
                this.enableCompression(takePhoto);
            }
        } else {
            if (AppConfig.prefs.getBoolean(AppConfig.localUploadOriginalKey, false)) {
                takePhoto.onEnableCompress(null, false);
            } else {
                this.enableCompression(takePhoto);
            }
        }
    }

    /**
     * Passes the creation times of the selected photos as one comma-joined string. For three
     * photos this gives "t1,t2,t3", with no trailing comma; with none it gives an empty string.
     */
    private void openTravelSelect() {
        StringBuilder sb = new StringBuilder();
        int n;

        for (n = 0; n < imageAdapter.getItemCount(); ++n) {
            sb.append(imageAdapter.getImages().get(n).getCreaTime());
            if (n < (imageAdapter.getItemCount() - 1)) {
                sb.append(",");
            }
        }

        Intent intent = new Intent(getApplicationContext(), SelectUserTravelActivity.class);
        intent.putExtra("travelDates", sb.toString());
        // The result comes back to onActivityResult case 103.
        startActivityForResult(intent, 103);
    }

    private void onDeleteVideoClick(View view) {
        this.resetVideoView();
        // Cleared after resetting the view, so publishDiary's null check treats it as no video.
        videoPath = null;
    }

    /**
     * Request code 102 reruns the auth check when the bind-phone screen returns OK.
     */
    private void openBindPhone() {
        Intent intent = new Intent(getApplicationContext(), BindToPhoneActivity.class);
        startActivityForResult(intent, 102);
    }

    private void showQuitConfirm() {
        Toast.makeText(getApplicationContext(), "你真的要强退吗？", Toast.LENGTH_LONG).show();
    }

    @Override
    public void takeSuccess(TResult result) {
        this.addSelectedImages(result.getImages());
    }

    @Override
    public void takeFail(TResult result, String msg) {
        Log.e("_______", msg);
    }

    @Override
    public void takeCancel() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        return PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
    }

    private void onToolbarBackClick(View view) {
        this.onBackPressed();
    }

    private void onStoragePermissionRetryClick(View view) {
        this.requestStoragePermission();
    }

    private void onAuthRetryClick(View view) {
        this.handleAuthRetry(true);
    }

    private void onBindPhoneClick(View view) {
        this.handleAuthRetry(false);
    }

    private void onLatestTravelRetryClick(View view) {
        this.loadLatestTravel();
    }

    private void onCreateTravelClick(View view) {
        this.openTravelCreate();
    }

    /**
     * Sends the video with the common request params plus its file's last-modified time as
     * createDate. Every listener callback posts a handler code instead of touching views, because
     * the callbacks may run off the main thread.
     */
    private void uploadVideo() {
        String createDate = FileUtils.getLastModifiedTime(new File(videoPath));
        HashMap<String, String> all = new HashMap<>();
        all.put("createDate", createDate);

        if (this.getCommonParams() != null) {
            all.putAll(this.getCommonParams());
        }

        VideoUploader uploader = new VideoUploader(getApplicationContext());
        uploader.setExtraParams(all);
        uploader.setFilePath(videoPath);
        uploader.setObjectId(travelOid);
        uploader.setOnUploadVideoListener(new UploadListener() {

            @Override
            public void onVideoCommitted() {
                // Code 15 is the final success state; it shows a closable dialog saying playback
                // is available later.
                mainHandler.sendEmptyMessage(15);
                Log.i("Upload Video", "视频确认成功");
            }

            @Override
            public void onFileUploaded() {//视频文件已上传
                // Code 11 means the file is stored; it clears the chosen video and marks that
                // notes changed.
                mainHandler.sendEmptyMessage(11);
            }

            @Override
            public void onUploadProgress(int progress) {//上传进度
                videoProgressValue = progress + "";
                // The string is stored before the message is posted so handler code 13 reads the
                // newest value.
                mainHandler.sendEmptyMessage(13);
            }

            @Override
            public void onUploadFailed(int code, String errorMsg) {//确认失败
                mainHandler.sendEmptyMessage(14);
                Log.e("Upload Video", "视频确认失败：" + errorMsg);
            }

            @Override
            public void onTokenReceived(String accessKeyId, String accessKeySecret, String expiration, String securityToken, String bucket, String serialNum) {
                Message msg = new Message();
                msg.what = 17;
                // Code 17 only updates the dialog text; the uploader carries on without using the
                // credential values passed here.
                mainHandler.sendMessage(msg);
                Log.i("___", "成功获取上传Token");
            }

            @Override
            public void onFileUploadFailed(UploadFileInfo fileInfo, String errorCode, String errorMsg) {
                mainHandler.sendEmptyMessage(12);
            }

            @Override
            public void onTokenFailed(int code, String errorMsg) {
                Message msg = new Message();
                // The error text travels in msg.obj so code 18 can show it as the dialog tip.
                msg.obj = errorMsg;
                msg.what = 18;
                mainHandler.sendMessage(msg);
                Log.e("___", "获取上传Token失败");
            }

        });

        // Starts the upload before the dialog is shown; the progress reset after it puts the bar
        // at 0 for this video.
        uploader.start();
        showUploadDialog("开始上传视频", "照片和视频上传期间请不要断开网络链接", false, false, false);
        updateUploadProgress(0);
    }

    private void showLatestTravelName(String name) {
        TextView textView = findViewById(R.id.tv_latest_travel);
        textView.setText("《" + name + "》");
    }

    /**
     * The result comes back in onLatestTravelLoaded, onNoTravelFound or onNetworkFailed, each of
     * which sets status 1004.
     */
    private void loadLatestTravel() {
        LatestTravelRequest request = new LatestTravelRequest();
        request.setOnLatestTravelListener(this);
        request.setExtraParams(this.getCommonParams());
        request.requestLatestTravel();

        authDialog.showTravelChecking();
    }

    private void openTravelCreate() {
        Intent intent = new Intent(getApplicationContext(), TravelCreateActivity.class);
        intent.putExtra("refer", "authCheck");
        // The "refer" extra tells the travel screen where it was opened from; an OK result reloads
        // the latest travel.
        startActivityForResult(intent, 101);
    }


    @Override
    public void onPermissionDenied(int requestCode, @NonNull List<String> perms) {
        Toast.makeText(this, "你拒绝了授权，请在手机的设置权限管理中手工打开。", Toast.LENGTH_LONG).show();
    }

    /**
     * 权限成功后的处理
     *
     * @param requestCode 125:存储权限检查   127:选择照片   130:选择视频
     * @param permissions
     */
    @Override
    public void onPermissionGranted(int requestCode, @NonNull List<String> permissions) {
        switch (requestCode) {
            case 125:
                // Status id 1002 is the one the storage-permission paths use; request 125 comes
                // only from the dialog's storage retry button.
                authDialog.updateStatus(1002, true, 1, "");
                break;

            case 127:
                this.pickPhotos();
                break;

            case 130:
                Intent intent = new Intent(getApplicationContext(), VideoSelectActivity.class);
                startActivityForResult(intent, 700);
                break;
        }

    }

    /**
     * Sets status 1002 on authDialog straight from the current permission state, without
     * prompting.
     */
    public void checkStoragePermissionState() {
        //有权限了
        if (hasStoragePermission()) {
            authDialog.updateStatus(1002, true, 1, "");
        } else {
            authDialog.updateStatus(1002, false, 1, "");
        }
    }


    /**
     * Registered in onCreate and unregistered in onDestroy. It closes this screen when the diary
     * in use is deleted, and reloads the latest travel when a new one is created.
     */
    private class TravelChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (BroadcastActions.deleteTravelbean.equals(intent.getAction())) {
                Bundle bd = intent.getExtras();

                if (bd != null) {
                    String oid = bd.getString("travel_id");
                    // Only a deletion of the diary currently in travelOid closes the screen; other
                    // deletions are ignored.
                    if (oid != null && oid.equals(travelOid)) {
                        Log.e("---", "游记被删除了");
                        finish();
                    }
                }
            }
            //有新游记创建
            else if (BroadcastActions.newTravelCreated.equals(intent.getAction())) {
                Log.e(")))))", "有游记创建");
                loadLatestTravel();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // TakePhoto gets the saved state before super.onCreate, so a picking flow cut off by
        // process death can resume.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.diary_publish);

        Intent intent = this.getIntent();
        // A diary passed in as "tb" fixes travelOid and skips the latest-travel lookup later on.
        LkTravel travel = intent.getParcelableExtra("tb");
        if (travel != null) {
            this.travelOid = travel.getId();
        }

        uploadNamePrefix = getLoginUserId();

        publishButton = findViewById(R.id.bt_publish);
        publishButton.setOnClickListener(this);

        View latestTravelView = findViewById(R.id.rv_select_travel);
        latestTravelView.setOnClickListener(this);

        View addImgButton = findViewById(R.id.img_add_pic);
        addImgButton.setOnClickListener(this);
        findViewById(R.id.ll_pic_total_info).setOnClickListener(this);

        // 添加视频
        View addVideoView = findViewById(R.id.iv_video_add);
        addVideoView.setOnClickListener(this);
        View addVideoTextView = findViewById(R.id.tv_video_add);
        addVideoTextView.setOnClickListener(this);

        picLayout = findViewById(R.id.ll_pic);
        videoLayout = findViewById(R.id.ll_video_add);

        picCountText = findViewById(R.id.tv_pic);
        picCountText.setOnClickListener(this);

        imageAdapter = new SelectedPicAdapter(getApplicationContext());// 添加
        imageAdapter.setPresenter(this);
        imageAdapter.setOnDataChangeListener(this);

        RecyclerView picRecyclerView = findViewById(R.id.rv_add_pic);// 要添加的照片
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        picRecyclerView.setLayoutManager(layoutManager);
        picRecyclerView.setAdapter(imageAdapter);

        // toolbar 返回键
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onToolbarBackClick(v));

        addImageButton = findViewById(R.id.ib_add_image);
        addVideoButton = findViewById(R.id.ib_add_video);

        addImageButton.setOnClickListener(this);
        addVideoButton.setOnClickListener(this);
        findViewById(R.id.rv_uploaded_pics).setOnClickListener(this);

        // The dialog has to exist before submitDiaryInfo and the permission check run below, since
        // both update it straight away.
        if (authDialog == null) {
            AuthCheckDialog.Builder builder = new AuthCheckDialog.Builder(this);
            builder.setStorageListener(v -> DiaryPublishActivity.this.onStoragePermissionRetryClick(v));
            authDialog = builder.create();
        }

        authDialog.show();

        //实例化
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {

                TmpUploadImage uploadedImage;
                switch (msg.what) {
                    case 11://视频文件已上传
                        publishButton.setEnabled(true);
                        hasNewNotes = true;

                        resetVideoView();
                        videoPath = null;

                        showUploadDialog("视频文件已上传", "", true, false, false);
                        break;
                    case 12://视频上传失败
                        showUploadDialog("视频文件上传失败", "", true, false, false);

                        resetVideoView();
                        videoPath = null;
                        break;

                    case 13://视频上传进度
                        String progress = videoProgressValue + "%";
                        videoProgressText.setText(progress);
                        updateUploadProgress(Integer.parseInt(videoProgressValue));

                        try {
                            // Refreshes the dialog with a new video tip each time progress enters
                            // a new 20% bucket. Going from 38 to 41 moves the step from 1 to 2, so
                            // the dialog is shown once; later values up to 59 do not show it
                            // again.
                            if ((Integer.parseInt(videoProgressValue) / 20) > lastVideoProgressStep) {
                                showUploadDialog("视频正在上传，请耐心等待", TipUtils.randomVideoTip(), false, false, false);
                            }

                            lastVideoProgressStep = Integer.parseInt(videoProgressValue) / 20;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 14://视频确认失败
                        publishButton.setEnabled(true);
                        showUploadDialog("视频上传失败", "", true, false, false);

                        break;

                    case 15://视频确认成功
                        showUploadDialog("视频已成功上传", "因服务端处理需要，视频稍后方可正常播放。", true, false, false);
                        publishButton.setEnabled(true);
                        break;

                    case 16:// 视频确认结果
                        showUploadDialog("准备确认视频上传结果", "", false, false, false);
                        break;
                    case 17://申请上传权限成功
                        showUploadDialog("申请上传权限(成功)，开始上传视频", "", false, false, false);
                        break;
                    case 18://申请上传权限失败
                        String err = (String) msg.obj;
                        showUploadDialog("申请上传视频权限(失败)", err, true, false, false);
                        break;
                    case 3://图片上传成功
                        // Each success removes that photo from the adapter, so the remaining count
                        // doubles as "still pending".
                        uploadedImage = (TmpUploadImage) msg.obj;
                        if (uploadedImage != null) {
                            imageAdapter.removeImage(uploadedImage);
                        }
                        uploadedPicCount++;

                        hasNewNotes = true;

                        // When the list is empty, the batch is finished: the dialog becomes
                        // closable, shows the add-text button and starts a pending video.
                        if (imageAdapter.getItemCount() == 0) {
                            showUploadDialog("照片已经全部上传成功", "", true, false, true);
                            publishButton.setEnabled(true);

                            if (videoPath != null && !videoPath.equals("")) {
                                uploadVideo();
                            }

                            imageAdapter.clear();

                        } else {
                            showUploadDialog("照片正在上传（已成功" + uploadedPicCount + "张）", "", false, false, false);
                        }

                        break;

                    case 4://图片上传失败
                        publishButton.setEnabled(true);

                        String errMsg4 = (String) msg.obj;
                        // Shows a general OSS failure first, then replaces the tip when the error
                        // text contains a known phrase after its first character. The token phrase
                        // also shows the phone-verification button.
                        showUploadDialog("照片上传失败(OSS)", "如果持续这个问题，请重新登录账号", true, false, false);
                        if (errMsg4.indexOf("failed to connect") > 0) {
                            showUploadDialog("照片上传失败(OSS)", "请检查网络链接", true, false, false);
                        }

                        if (errMsg4.indexOf("Can't get a federation token") > 0) {
                            showUploadDialog("照片上传失败", "未经过手机验证用户不得发布照片", true, true, false);
                        }

                        break;

                    case 5://更新上传进度条
                        try {
                            // Total progress comes from the adapter, which tracks each image's
                            // share; the list is redrawn so per-item progress updates too.
                            updateUploadProgress(imageAdapter.getTotalProgress());
                            imageAdapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;

                }

            }
        };

        // 提交手机认证
        this.submitDiaryInfo();
        // 提交存储权限
        this.checkStoragePermissionState();

        // Without a travel from the intent, the latest one is fetched. Otherwise the travel picker
        // row is hidden and the travel status is marked fine right away.
        if (this.travelOid == null || "".equals(this.travelOid)) {
            // 提交游记认证
            this.loadLatestTravel();
        } else {
            findViewById(R.id.ly_travels).setVisibility(View.GONE);
            authDialog.updateStatus(1004, true, 1, "游记状态正常");
        }

        // 游记变化通知
        travelReceiver = new TravelChangeReceiver();
        // Listens for both travel deletions and new travel creations, which TravelChangeReceiver
        // handles.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.deleteTravelbean);
        filter.addAction(BroadcastActions.newTravelCreated);
        registerReceiver(this.travelReceiver, filter);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result that is not OK is dropped here, including those from TakePhoto's own requests
        // in the default branch.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case 101: // 创建新游记
                this.loadLatestTravel();
                break;
            case 102:
                // After phone binding, the auth check is rerun so status 1001 can turn green.
                new AuthCheckApi(this.getLoginUserId(), this.getCommonParams(), this).checkAuth();
                break;

            case 103: // 从游记中选择了一篇放在旧游记

                // Selecting an existing travel replaces travelOid, so later uploads go to that
                // diary.
                String travelName = data.getStringExtra("travelName");
                String oid = data.getStringExtra("travelOid");

                this.showLatestTravelName(travelName);
                this.travelOid = oid;

                break;
            case 400:

                // The image editor returns a changed copy; only its show-location flag is copied
                // onto the adapter's entry with the same key.
                TmpUploadImage tmpImage = data.getParcelableExtra("new_tmp_upload_image");

                String imageKey = tmpImage.getKey();
                TmpUploadImage imageToModify = imageAdapter.findImageByKey(imageKey);
                //更新图片是否显示位置
                if (imageToModify != null) {
                    imageToModify.setShowLocation(tmpImage.getShowLocation());

                    imageAdapter.notifyDataSetChanged();
                }

                break;

            case 700:
                // Only the path is kept; the bitmap is shown and not stored.
                String path = data.getStringExtra("path");
                Bitmap bitmap = data.getParcelableExtra("image");
                videoPath = path;

                showVideoThumbnail(bitmap);
                break;
            default:
                // Other codes belong to TakePhoto, which passes picked images to takeSuccess.
                getTakePhoto().onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Built lazily and wrapped by TakePhotoInvocationHandler, so the library's calls go through
     * invoke for permission checks. onCreate, pickPhotos and onActivityResult all share this one
     * instance.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }


    @Override
    public void onImageOpen(TmpUploadImage tmpImg) {
        Intent intent = new Intent(getApplicationContext(), HandleImageActivity.class);
        intent.putExtra("tmpImg", tmpImg);
        startActivityForResult(intent, 400);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void onUploadStarted(int imageCount) {
    }

    @Override
    protected void onDestroy() {

        if (travelReceiver != null) {
            unregisterReceiver(travelReceiver);
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Syncs notes only after something was uploaded during this visit.
        if (hasNewNotes) {
            NoteUtils.syncNotes(this);
            Log.i("Lvke", "new notes added.....");
        }

        super.onPause();
    }

    /**
     * Time of the last tip change in updateUploadProgress; 0 until the first update.
     */
    private long lastDialogUpdateTime;

    @Override
    public void onTokenError(int code, String errorMsg) {
        // A code of -1 also shows the check-phone button in the error dialog.
        showUploadDialog("无法上传照片", errorMsg, true, code == -1, false);
    }

    @Override
    public void onTaskFailed() {
        // Closes the progress dialog so the screen is not left blocked by a dialog the user cannot
        // close.
        Toast.makeText(getApplicationContext(), "初始化OSS失败，请退出该页面重试", Toast.LENGTH_SHORT).show();
        if (uploadDialog != null) {
            uploadDialog.dismiss();
        }
    }

    @Override
    public void onTaskSucceeded(ImageUploader uploader) {
        Log.i("init oss", " new init success........................");
        // 开始上传
        this.uploadPicsToOss(uploader);
    }

    /**
     * Sends every selected photo with one shared batch id. Photos whose file no longer exists are
     * skipped and stay in the list, so the batch cannot reach its "all uploaded" state.
     */
    private void uploadPicsToOss(ImageUploader uploader) {

        // 开始上传
        Log.i("UPLOAD PICS", "本次要上传的照片数量" + imageAdapter.getItemCount());

        uploadedPicCount = 0;

        showUploadDialog("照片正在上传", TipUtils.randomPhotoTip(), false, false, false);
        // Gives a number from 100000 to 999999: Math.random() is below 1, so (r * 9 + 1) * 100000
        // is at least 100000 and below 1000000, and the cast truncates it.
        int uuid = ((int) ((Math.random() * 9 + 1) * 100000));
        String uid = uploadNamePrefix + "_" + uuid;

        TmpUploadImage tmpImg;
        // Resets the adapter's progress total before the batch, so getTotalProgress in message 5
        // counts only this batch.
        imageAdapter.resetTotalCount();

        for (int n = 0; n < imageAdapter.getItemCount(); ++n) {
            tmpImg = imageAdapter.getImages().get(n);
            tmpImg.setOid(travelOid);

            File pic = new File(tmpImg.getPath());
            if (!pic.exists()) {
                continue;
            }

            // Photos without a creation time get their file's last-modified time; a missing
            // address is sent as an empty string.
            if (tmpImg.getCreaTime() == null) {
                tmpImg.setCreaTime(TimeUtils.formatTime(pic.lastModified()));
            }
            if (tmpImg.getAddress() == null) {
                tmpImg.setAddress("");
            }

            uploader.uploadTmpImage(tmpImg, uploadNamePrefix, "add",
                    getAppId(), getDeviceModel(), getAppVersionName(), uid);

        }
    }


    /**
     * With no photos, the large add button shows in place of the list. The small add label shows
     * only for 1 to 9 photos and hides at 10, matching the ten-photo limit.
     */
    @Override
    public void onCountChanged(int count) {
        // The count is padded with a space on each side for display.
        String n = " " + count + " ";
        picCountText.setText(n);
        if (count > 0) {
            findViewById(R.id.rv_add_pic).setVisibility(View.VISIBLE);
            findViewById(R.id.img_add_pic).setVisibility(View.GONE);
        } else {
            findViewById(R.id.rv_add_pic).setVisibility(View.GONE);
            findViewById(R.id.img_add_pic).setVisibility(View.VISIBLE);
        }

        if (count > 0 && count < 10) {
            findViewById(R.id.tv_add_pic).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_add_pic).setVisibility(View.GONE);
        }
    }

    public void onItemRemoved(int position) {
    }

    @Override
    public void onAuthError(int code, String errorMsg) {
        String msg = "权限检查失败：" + errorMsg;
        authDialog.updateStatus(1001, false, 2, msg);
        // The button now retries the auth check instead of opening phone binding.
        authDialog.setPhoneButton("重试", view -> DiaryPublishActivity.this.onAuthRetryClick(view));
    }

    @Override
    public void onAuthSuccess(int count, String msg) {
        authDialog.updateStatus(1001, true, 1, "账号状态正常");
    }

    @Override
    public void onAuthRejected(int code, String str) {
        authDialog.updateStatus(1001, false, 1, "没有经过手机验证");
        // Phone verification is required; the button opens the bind-phone screen, whose OK result
        // triggers a new check.
        authDialog.setPhoneButton("验证手机", view -> DiaryPublishActivity.this.onBindPhoneClick(view));

    }

    /**
     * true reruns the auth check and updates authDialog; false opens phone binding.
     */
    public void handleAuthRetry(boolean retry) {
        if (retry) {
            this.submitDiaryInfo();
        } else {
            this.openBindPhone();
        }
    }

    @Override
    public void onNetworkFailed(int code, String msg) {
        msg = "游记检查失败：" + msg;
        authDialog.updateStatus(1004, false, 2, msg);
        // The retry button only reruns the latest-travel lookup.
        authDialog.setTravelButton("重试", view -> DiaryPublishActivity.this.onLatestTravelRetryClick(view));
    }

    @Override
    public void onNoTravelFound(int code, String msg) {
        authDialog.updateStatus(1004, false, 1, "你需要创建一篇游记\n才可以上传照片");
        // The button opens the travel creation screen; an OK result reloads the latest travel.
        authDialog.setTravelButton("创建新游记", view -> DiaryPublishActivity.this.onCreateTravelClick(view));
    }
    /**
     * 获取到最新游记的回调
     * @param travelId
     * @param travelName
     */
    @Override
    public void onLatestTravelLoaded(int travelId, String travelName) {
        this.showLatestTravelName(travelName);
        // The numeric id is stored as a string, because every other path treats travelOid as text.
        this.travelOid = travelId + "";

        authDialog.updateStatus(1004, true, 1, "游记状态正常");
    }

    /**
     * 逆地理编码完成后，更新对应照片的地址
     *
     * @param path    照片的key
     * @param address 逆地理编码结果，失败时为null
     */
    @Override
    public void onGeocoded(String path, RegeocodeAddress address) {

        // The image may have been removed while the lookup ran, so every write below is skipped
        // when it is not found.
        TmpUploadImage tmpImage = imageAdapter.findImageByKey(path);

        if (address == null) {
            if (tmpImage != null) {
                // With no result, the address falls back to formatted longitude and latitude
                // joined by a comma.
                String reverseAddress = FileUtils.formatCoordinate(tmpImage.getLongitude(), 1) + "," + FileUtils.formatCoordinate(tmpImage.getLatitude(), 2);
                tmpImage.setAddress(reverseAddress);
            }
            return;
        }

        String poiName = address.getFormatAddress();
        //获取poiname,显示地理位置

        if (tmpImage != null) {
            // An empty formatted address uses the same coordinate fallback, while city, country,
            // district and province are still copied from the result.
            if ("".equals(poiName)) {
                poiName = FileUtils.formatCoordinate(tmpImage.getLongitude(), 1) + "," + FileUtils.formatCoordinate(tmpImage.getLatitude(), 2);
            }

            tmpImage.setAddress(poiName);
            tmpImage.setCity(address.getCity());
            tmpImage.setCountry(address.getCountry());
            tmpImage.setDistrict(address.getDistrict());
            tmpImage.setProvince(address.getProvince());
        }

        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTokenSuccess(OSSFederationCredentialProvider credentialProvider, OssConfig ossConfig) {
        // Image upload events arrive as messages on mainHandler (cases 3, 4 and 5).
        OssClientTask.start(this, ossConfig, credentialProvider, this, mainHandler);
    }


}
