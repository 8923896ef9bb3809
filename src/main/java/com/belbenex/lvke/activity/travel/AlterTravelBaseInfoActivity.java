/*
 * Lets the user edit a travel's name, summary, start date, public or private state and cover
 * image. `onCreate` binds the views and an upload handler, then fetches the travel; clicks do
 * nothing until `onBasicInfoLoaded` stores it. Saving follows one of two paths. With no new cover,
 * a `TravelModifyApi` request is sent. With a picked cover, an upload token is requested first,
 * then `onTokenSuccess` uploads the image together with the text fields, and the outcome is posted
 * to `uploadHandler` on the main thread. `summary` and `isPrivate` are captured in `saveTravel`
 * and read later by `onTokenSuccess`. Leaving compares the fields with the loaded travel and asks
 * before discarding changes.
 */
package com.belbenex.lvke.activity.travel;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;
import app.net.api.OssTokenApi;
import app.net.api.TravelApi;
import app.net.api.TravelModifyApi;
import app.listener.TextSubmitListener;
import app.dialog.PermissionHelper;
import app.dialog.PermissionRequest2;
import app.oss.ImageUploader;
import app.oss.UploadNotifier;
import app.oss.UploadResult;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.belbenex.lvke.R;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.TravelBean;
import com.belbenex.lvke.bean.base.LkTravel;
import com.belbenex.lvke.dialog.CalendarDialog;
import com.belbenex.lvke.utils.CustomAlertDialog;
import com.belbenex.lvke.utils.FileUtils;
import com.belbenex.lvke.utils.GlideHelper;
import com.belbenex.lvke.utils.MaxLengthTextWatcher;
import com.belbenex.lvke.utils.NoteUtils;
import com.belbenex.lvke.utils.OssConfig;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.LubanOptions;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;
import org.devio.takephoto.permission.InvokeListener;
import org.devio.takephoto.permission.PermissionManager;
import org.devio.takephoto.permission.TakePhotoInvocationHandler;
import org.json.JSONObject;

public class AlterTravelBaseInfoActivity extends BaseActivity implements PermissionHelper.PermissionResultListener,
        PermissionHelper.PermissionDeniedListener, TakePhoto.TakeResultListener, InvokeListener, TravelModifyApi.TravelModifyListener,
        OssTokenApi.TokenListener, TextWatcher, TravelApi.TravelBasicInfoListener, TextSubmitListener, View.OnClickListener {
    /**
     * Set to the logged-in user id in `onCreate`; it is used as a directory in the uploaded
     * object's name and is also passed to the uploader.
     */
    String ossObjectDir;
    /**
     * Storage is the only permission checked before the gallery opens.
     */
    private static final String[] PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Bound to the main looper so the upload outcome, which arrives as message 3 (done) or 4
     * (failed), can touch views and finish the activity.
     */
    private Handler uploadHandler;
    private TakePhoto takePhoto;
    /**
     * Holds a TakePhoto call whose permission check answered WAIT.
     */
    private InvokeParam pendingInvoke;
    private SwitchCompat publicSwitch;
    /**
     * Null until `takeSuccess` picks an image; `saveTravel` uses it to choose between a plain
     * modify and an upload.
     */
    private String coverPath;
    private ImageView coverView;
    /**
     * Null until `onBasicInfoLoaded`; `onClick` and `onBackPressed` both check it before using the
     * form.
     */
    private LkTravel travel;
    /**
     * Holds the "Status" field from the upload callback body; only "Ok" counts as success.
     */
    private String uploadStatus;
    private File tempFile;
    private TextView statusTipView;
    private TextView titleCountView;

    private EditText summaryEdit;
    /**
     * Once `onBackPressed` sets this, nothing clears it, so later back presses keep showing the
     * confirm dialog.
     */
    private boolean changed = false;

    /**
     * Both values are captured in `saveTravel` and used later by `onTokenSuccess` for the cover
     * upload.
     */
    private String summary;
    private String isPrivate;

    private boolean hasStoragePermission() {
        return PermissionHelper.hasPermissions(this, PERMISSIONS);
    }


    private void onExitConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    private void onNavigationClick(View v) {
        this.onBackPressed();
    }

    /**
     * Checked means public: the tip text switches and the colour changes between dark and main.
     */
    private void onPrivacyChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            statusTipView.setText(this.getResources().getString(R.string.lvke_edit_travel_public));
            statusTipView.setTextColor(this.getResources().getColor(R.color.dark));
        } else {
            statusTipView.setText(this.getResources().getString(R.string.lvke_edit_travel_private));
            statusTipView.setTextColor(this.getResources().getColor(R.color.main));
        }
    }

    private void saveTravel() {
        String newTitle = getTravelName();
        // The name is trimmed in `getTravelName`, so a name of only spaces is rejected here too.
        if (newTitle.equals("")) {
            showLongToast("旅行名称不能为空");
            return;
        }

        this.summary = summaryEdit.getText().toString().trim();
        // A checked (public) switch maps to "0" and unchecked to "1"; `onBackPressed` and
        // `onBasicInfoLoaded` use the same mapping.
        this.isPrivate = publicSwitch.isChecked() ? "0" : "1";
        showProgress("正在保存~~");
        // With no new cover, only the text fields are sent. Otherwise a token is requested (code
        // 101), and the fields travel with the image upload in `onTokenSuccess`.
        if (coverPath == null) {
            TravelBean travelBean = new TravelBean();
            travelBean.oid = travel.getId();
            travelBean.start_date = getStartDate();
            travelBean.name = newTitle;
            travelBean.summary = summary;
            travelBean.is_private = isPrivate;
            new TravelModifyApi(getCommonParams(), this).modifyTravel(travelBean);
            return;
        }
        new OssTokenApi(getCommonParams(), this).requestToken(101);
    }


    private void setStartDate(String date) {
        // An empty date is replaced by today's date in year-month-day form, without zero padding
        // on month and day.
        date = "".equals(date) ? new SimpleDateFormat("yyyy-M-d", Locale.CHINA).format(
                new Date(System.currentTimeMillis())) : date;
        TextView tvPublishDate = findViewById(R.id.tv_start_date);
        tvPublishDate.setText(date);
    }

    private void pickCover() {
        // Without permission, request 124 is sent; a grant comes back through
        // `onRequestPermissionsResult` to `onPermissionGranted`, which calls this method again.
        if (hasStoragePermission()) {
            takePhoto = getTakePhoto();
            configTakePhotoOptions(takePhoto);
            configCompress(takePhoto);
            takePhoto.onPickFromGalleryWithCrop(null, buildCropOptions());
        } else {
            PermissionRequest2.PermissionRequestBuilder builder = new PermissionRequest2.PermissionRequestBuilder(this, 124, PERMISSIONS);
            builder.setRationale(getString(R.string.rationale_camera));
            builder.setPositiveButtonText(getString(R.string.text_agree));
            builder.setNegativeButtonText(getString(R.string.text_reject));
            PermissionHelper.requestPermissions(builder.build());
        }

    }

    private void setTravelName(String name) {
        EditText tvTravelName = findViewById(R.id.et_travel_name);
        tvTravelName.setText(name);
    }

    private void configCompress(TakePhoto takePhoto) {
        // 10485760 bytes is 10 × 1024 × 1024, a 10 MiB limit; 900 × 600 matches the 3:2 crop
        // output set in `buildCropOptions`.
        int maxSize = 10485760;
        int width = 900;
        int height = 600;
        boolean showProgressBar = true;
        CompressConfig config;
        LubanOptions option = new LubanOptions.Builder()
                .setMaxHeight(height)
                .setMaxWidth(width)
                .setMaxSize(maxSize)
                .create();
        config = CompressConfig.ofLuban(option);
        // Keeping the raw file matters because `takeSuccess` reads each image's original path.
        config.enableReserveRaw(true);
        takePhoto.onEnableCompress(config, showProgressBar);
    }

    private void configTakePhotoOptions(TakePhoto takePhoto) {
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        builder.setWithOwnGallery(true);
        builder.setCorrectImage(true);
        takePhoto.setTakePhotoOptions(builder.create());
    }

    private CropOptions buildCropOptions() {
        CropOptions.Builder builder = new CropOptions.Builder();
        // A 3:2 crop matches the cover view, which `onCreate` sizes to screen width by two-thirds
        // of that width.
        builder.setAspectX(3).setAspectY(2).setOutputX(900).setOutputY(600);
        builder.setWithOwnCrop(false);
        return builder.create();
    }

    /**
     * The start date lives only in this text view: `setStartDate` writes it, and save, back and
     * calendar read it. An empty string is returned only if the view has no text object.
     */
    private String getStartDate() {
        TextView tvStartDate = findViewById(R.id.tv_start_date);
        if (tvStartDate.getText() != null) {
            return tvStartDate.getText().toString();
        }

        return "";
    }

    private void loadTravelInfo(String travelId) {
        TravelApi api = new TravelApi();
        api.setExtraParams(getCommonParams());
        api.setOnGetTravelBasicInfoListener(this);
        api.loadTravelBasicInfo(travelId);
    }


    @Override
    public void onDatePicked(String date) {
        this.setStartDate(date);
    }

    public String getTravelName() {
        EditText tvTravelName = findViewById(R.id.et_travel_name);
        if (tvTravelName.getText() != null) {
            return tvTravelName.getText().toString().trim();
        }

        return "";
    }

    @Override
    public void onTokenError(int errorCode, String errorMsg) {
        Toast.makeText(getApplicationContext(), "初始化上传信息失败:" + errorMsg, Toast.LENGTH_SHORT).show();
        dismissProgress();
    }

    @Override
    public void onPermissionNeverAskAgain(int requestCode) {
        Toast.makeText(getApplicationContext(), "请前往手机设置-权限（授权）管理中，允许旅刻使用相册。",
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onModifyError(int errorCode, String errorMsg) {
        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        dismissProgress();
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {
        if (requestCode == 124) {
            Toast.makeText(getApplicationContext(), "你拒绝了授权，无法使用手机相册。",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBasicInfoError(int errorCode, String errorMessage) {
        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The counter shows the length against 30, but longer text is not cut here; 31 characters
        // show "(31/30)" and a toast.
        String temp = "(" + s.length() + "/30)";
        titleCountView.setText(temp);
        if (s.length() > 30) {
            Toast.makeText(AlterTravelBaseInfoActivity.this, "已到达字数最大限制~", Toast.LENGTH_SHORT).show();
        }
    }


    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // The TakePhoto instance is bound through `TakePhotoInvocationHandler` with this
            // activity as `InvokeListener`, so its calls pass through `invoke` below; it is built
            // once and reused.
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        // WAIT means a permission request is outstanding, so the call is kept in `pendingInvoke`.
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.pendingInvoke = invokeParam;
        }

        return type;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards gallery and crop results to TakePhoto, which reports them through
        // `takeSuccess`, `takeFail` or `takeCancel`.
        this.getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    public void onBackPressed() {
        // Before the travel loads there is nothing to compare, so back leaves at once.
        if (travel == null) {
            super.onBackPressed();
            return;
        }
        String newSummary = summaryEdit.getText().toString().trim();
        String newTitle = getTravelName();
        // The summary is compared trimmed, with a null loaded summary treated as ""; the title is
        // compared trimmed against the loaded title as stored.
        if (!newSummary.equals(travel.getSummary() == null ? "" : travel.getSummary().trim())) {
            changed = true;
        }

        if (!newTitle.equals(travel.getTitle())) {
            changed = true;
        }

        if (!getStartDate().equals(travel.getStartDate())) {
            changed = true;
        }

        String isPrivate = publicSwitch.isChecked() ? "0" : "1";
        if (!isPrivate.equals(travel.getIsPrivate())) {
            changed = true;
        }
        if (changed) {
            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
            builder.setIconResource(R.drawable.src_warning);
            builder.setTitle("确定要退出吗？");
            builder.setContent("有内容更改，但未保存。若需要保存，请点击右上方“保存”按钮。");
            builder.setCanceledOnTouchOutside(true);
            // Confirming leaves without saving anything.
            builder.setPositiveButton("退出", this::onExitConfirmed);
            builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
            builder.build();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored until `onBasicInfoLoaded` has stored the travel.
        if (travel == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_cover:
                this.pickCover();
                break;
            case R.id.bt_save_travel:
                this.saveTravel();
                break;
            case R.id.ll_altertravel_createdate:
                CalendarDialog simpleCalendarDialog1 = new CalendarDialog();
                simpleCalendarDialog1.setOnConfirmSelectedDateListener(this);
                //添加日历标题
                simpleCalendarDialog1.setTitle("设置出发日期");
                // The calendar opens on the date now shown, and the choice returns through
                // `onDatePicked`.
                simpleCalendarDialog1.setSelectedDate(getStartDate());
                simpleCalendarDialog1.show(getSupportFragmentManager(), "simple-calendar");
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores TakePhoto's state, paired with `onSaveInstanceState` below, before the layout
        // is set.
        this.getTakePhoto().onCreate(savedInstanceState);


        this.setContentView(R.layout.alter_travel);
        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(this::onNavigationClick);


        Intent intent = getIntent();
        String travelId = intent.getStringExtra("travelId");

        summaryEdit = findViewById(R.id.et_travel_summary);
        coverView = findViewById(R.id.iv_cover);
        publicSwitch = findViewById(R.id.switch_show_travel);
        titleCountView = findViewById(R.id.tv_title_count);
        findViewById(R.id.ll_altertravel_createdate).setOnClickListener(this);
        coverView.setOnClickListener(this);

        findViewById(R.id.bt_save_travel).setOnClickListener(this);

        statusTipView = findViewById(R.id.tip_travel_status);
        // Sizes the cover to a 3:2 box; for example, a 1080-pixel-wide screen gives a height of
        // 720.
        coverView.setLayoutParams(new RelativeLayout.LayoutParams((int) App.screenWidth, (int) (App.screenWidth * 2 / 3)));

        EditText etTitle = findViewById(R.id.et_travel_name);
        // Title edits drive `afterTextChanged`, which updates the "(n/30)" counter.
        etTitle.addTextChangedListener(this);

        uploadHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // upload failed, obj carries the error text
                    case 4:
                        String errInfo = (String) msg.obj;
                        // If the error text holds "failed to connect" at an index above zero, it
                        // is reported as lost network; any other failure is reported as a server
                        // error.
                        if (errInfo.indexOf("failed to connect") > 0) {
                            dismissProgress();
                            showLongToast("网络已断开");
                        } else {
                            dismissProgress();
                            showLongToast("服务器出错(OSS)，请稍后再试");
                        }

                        break;
                    // upload finished, obj carries the result with the server callback body
                    case 3:
                        UploadResult result = (UploadResult) msg.obj;
                        String serverCallbackReturnBody = result.getResult().getServerCallbackReturnBody();
                        // If the body is not JSON, the exception is only logged and `uploadStatus`
                        // keeps its earlier value, which is null on the first upload, so the error
                        // branch runs.
                        try {
                            JSONObject jsonObject = new JSONObject(serverCallbackReturnBody);
                            uploadStatus = jsonObject.optString("Status");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if ("Ok".equals(uploadStatus)) {
                            dismissProgress();
                            showLongToast("修改成功");
                            // Success here mirrors `onModifySuccess`: others are notified of the
                            // change and the screen closes.
                            NoteUtils.notifyTravelUpdated(AlterTravelBaseInfoActivity.this);
                            finish();
                        } else {
                            dismissProgress();
                            showLongToast("服务器出错(OSS)，请稍后再试");
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        ossObjectDir = getLoginUserId();

        // The request runs after all views are bound, because `onBasicInfoLoaded` writes into
        // them.
        loadTravelInfo(travelId);
    }

    @Override
    protected void onDestroy() {
        try {
            if (tempFile != null) {
                tempFile = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (pendingInvoke != null) {
            pendingInvoke = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionHelper then calls `onPermissionGranted`, `onPermissionDenied` or
        // `onPermissionNeverAskAgain` on this activity.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        this.getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBasicInfoLoaded(LkTravel travel) {
        this.travel = travel;
        // The loaded cover is center-cropped to fill the 3:2 view.
        GlideHelper.getRequestManager(getApplicationContext()).load(this.travel.getCover()).centerCrop().into(coverView);
        this.setTravelName(this.travel.getTitle());
        summaryEdit.setText(this.travel.getSummary());

        // The 350-character watcher is attached only after the loaded summary is set.
        summaryEdit.addTextChangedListener(new MaxLengthTextWatcher(getApplicationContext(), summaryEdit, 350));
        String temp = "(" + this.travel.getTitle().length() + "/30)";
        titleCountView.setText(temp);
        this.setStartDate(this.travel.getStartDate());
        // Puts the cursor after the summary; a null summary puts it at position 0.
        summaryEdit.setSelection(this.travel.getSummary() == null ? 0 : this.travel.getSummary().length());
        // "0" means public, matching the mapping used in `saveTravel`.
        if ("0".equals(this.travel.getIsPrivate())) {
            statusTipView.setText(this.getResources().getString(R.string.lvke_edit_travel_public));
            publicSwitch.setChecked(true);
        } else {
            statusTipView.setText(this.getResources().getString(R.string.lvke_edit_travel_private));
            statusTipView.setTextColor(this.getResources().getColor(R.color.main));
            publicSwitch.setChecked(false);
        }

        // The listener is attached after `setChecked`, so setting the initial state does not run
        // `onPrivacyChanged`.
        publicSwitch.setOnCheckedChangeListener(this::onPrivacyChanged);
    }

    @Override
    public void takeCancel() {
        Log.e("~~~~~~~cancel~~~", "take photo cancel");
    }

    @Override
    public void takeFail(TResult result, String msg) {
        Toast.makeText(getApplicationContext(), "照片选取失败，请重新选择。", Toast.LENGTH_LONG).show();
        Log.e("~~~~~~~~~~", msg);
    }

    @Override
    public void takeSuccess(TResult result) {
        if (result == null) {
            return;
        }
        String filePath;
        // If several images come back, the last image's original path becomes the cover.
        int count = result.getImages().size();
        for (int i = 0; i < count; i++) {
            TImage image = result.getImages().get(i);
            filePath = image.getOriginalPath();
            coverPath = filePath;
        }
        // This load skips Glide's memory cache.
        GlideHelper.getRequestManager(getApplicationContext()).load(coverPath).skipMemoryCache(true).into(coverView);

    }

    @Override
    public void onModifySuccess(int errorCode, String errorMsg) {
        // The message argument is what the toast shows; the update is then announced and the
        // screen closes.
        dismissProgress();
        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        NoteUtils.notifyTravelUpdated(this);
        this.finish();
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {
        // Runs `pickCover` again, which now passes the permission check and opens the gallery.
        this.pickCover();
    }

    @Override
    public void onTokenSuccess(OSSFederationCredentialProvider provider, OssConfig config) {
        String appId = getAppId();
        String deviceModel = getDeviceModel();
        String versionName = getAppVersionName();
        // The object name is built from the endpoint, the user directory and the travel id.
        String coverObeject = FileUtils.buildObjectName(config.getEndpoint(), ossObjectDir, travel.getId());
        Log.e("cover name:", coverObeject);
        UploadNotifier notifier = new UploadNotifier(uploadHandler);
        ClientConfiguration configuration = OssConfig.createClientConfiguration();
        OSSClient ossClient = new OSSClient(getApplicationContext(), config.getAccessKeyId(), provider, configuration);
        // The notifier wraps `uploadHandler`, so the upload outcome reaches that handler's cases 3
        // and 4.
        ImageUploader uploader = new ImageUploader(ossClient, config.getSecurityToken(), notifier);
        uploader.setCallbackUrl(config.getAccessKeySecret());
        // The name and date are read from the views again here, while summary and privacy are the
        // values captured in `saveTravel`; "updateCover" is passed along with them.
        uploader.uploadTravelImage(coverObeject, this.coverPath, ossObjectDir, travel.getId(), getStartDate(),
                getTravelName(), summary, isPrivate, "updateCover",
                appId, deviceModel, versionName);
    }

    public void onFinished(int code) {

    }
}
