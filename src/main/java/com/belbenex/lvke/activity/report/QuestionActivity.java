/*
 * Screen where a user submits a problem report or suggestion, with up to four picked photos
 * attached. On start an auth check decides whether the photo strip is shown. Submit validates the
 * text and sends the report through ReportRequest. If photos were picked, onBugReported asks
 * OssTokenApi for a token, and onTokenSuccess builds an OSS uploader that posts each result back
 * to uploadHandler. The handler counts successful uploads and closes the screen when all are done.
 * picAdapter.picPaths is the shared list of compressed image paths: takeSuccess fills it, and
 * pickPhotos, uploadImages and the handler read it.
 */
package com.belbenex.lvke.activity.report;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.net.api.AuthCheckApi;
import app.net.api.OssTokenApi;
import app.net.api.ReportRequest;
import app.dialog.PermissionHelper;
import app.dialog.PermissionRequest2;
import app.ui.adapter.OnPicClickListener;
import app.ui.suggestion.SuggestionPicAdapter;
import app.oss.ImageUploader;
import app.oss.UploadNotifier;
import app.oss.UploadResult;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.belbenex.lvke.R;
import com.belbenex.lvke.utils.FileUtils;
import com.belbenex.lvke.utils.OssConfig;

import java.util.ArrayList;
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
import org.json.JSONObject;

public class QuestionActivity extends BaseActivity
        implements TakePhoto.TakeResultListener, InvokeListener,
        AuthCheckApi.AuthCheckListener, PermissionHelper.PermissionResultListener,
        PermissionHelper.PermissionDeniedListener, OnPicClickListener, View.OnClickListener,
        ReportRequest.BugReportListener, OssTokenApi.TokenListener {

    /**
     * Report type handed to onBugReported, where 1 means question and 2 means suggestion as chosen
     * in onClick; onTokenSuccess later passes it to uploadImages.
     */
    private int uploadType;
    /**
     * Counts uploads whose callback body had Status "Ok". It is compared with the number of picked
     * paths to decide when to close, and it is reset each time a round of uploads starts.
     */
    private int uploadedCount = 0;

    private EditText questionEdit;
    private EditText mobileEdit;
    /**
     * Hint panel that the bt_cancel button hides.
     */
    private RelativeLayout pointOutLayout;
    private SuggestionPicAdapter picAdapter;
    /**
     * Built in onCreate on the main looper; UploadNotifier delivers upload outcomes to it as
     * message 3 (result) or 4 (failure).
     */
    private Handler uploadHandler;

    /**
     * Created lazily by getTakePhoto; other code goes through that method so the proxy exists
     * before use.
     */
    private TakePhoto takePhoto;

    /**
     * Appends the compressed path of every returned image to picPaths and redraws the strip, so
     * repeated picks accumulate rather than replace.
     */
    @Override
    public void takeSuccess(TResult result) {
        ArrayList<TImage> images = result.getImages();
        ArrayList<String> strings = new ArrayList<>();
        for (int i = 0;i < images.size();i++) {
            strings.add(images.get(i).getCompressPath());
        }
        picAdapter.picPaths.addAll(strings);
        picAdapter.notifyDataSetChanged();
    }

    /**
     * A failed pick leaves picPaths unchanged.
     */
    @Override
    public void takeFail(TResult result, String msg) {

    }

    @Override
    public void takeCancel() {

    }

    /**
     * Called by the TakePhotoInvocationHandler proxy before a TakePhoto method runs; it returns
     * the permission state for that method.
     */
    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {

        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        return type;
    }

    /**
     * Wraps TakePhotoImpl in the invocation-handler proxy so each call passes through invoke, with
     * this activity receiving results as TakeResultListener.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this)
                    .bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are forwarded to TakePhoto; cancelled or failed activity results
        // never reach it.
        if (resultCode == Activity.RESULT_OK) {
            getTakePhoto().onActivityResult(requestCode, resultCode, data);
        }
    }

    private void pickPhotos() {

        takePhoto = getTakePhoto();
        configureTakePhoto(takePhoto);
        // Remaining slots out of four, e.g. two already picked gives onPickMultiple(2).
        int i = 4 - picAdapter.picPaths.size();
        takePhoto.onPickMultiple(i);
    }

    private void uploadImages(ImageUploader uploader, int type) {
        ArrayList<String> paths = picAdapter.picPaths;
        // With no photos it just finishes, without the success toast or opening
        // QueryBugReportActivity.
        if (paths.size() < 1) {
            finish();
            return;
        }
        // One upload per path, all into the same user-based directory. Results come back through
        // uploadHandler as message 3, failures as message 4.
        uploadedCount = 0;
        for (int i = 0; i < paths.size(); i++) {
            //封装OSS
            uploader.uploadFile("bug_report/" + FileUtils.getFileName(getLoginUserId(), ""), paths.get(i), getLoginUserId(), type);
        }
    }

    /**
     * Luban compression caps images at 1920x1080 and 10 MB, and enableReserveRaw(true) keeps the
     * raw file beside the compressed one; takeSuccess reads the compressed path.
     */
    private void configureTakePhoto(TakePhoto takePhoto) {
        CompressConfig compressConfig = CompressConfig.ofLuban(new LubanOptions.Builder()
                .setMaxHeight(1080)
                .setMaxWidth(1920)
                .setMaxSize(10 * 1024 * 1024)
                .create());
        compressConfig.enableReserveRaw(true);
        takePhoto.onEnableCompress(compressConfig, true);
    }

    private boolean hasStoragePermission() {
        return PermissionHelper.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Request code 100 here must match the check in onPermissionGranted(int, List), otherwise a
     * grant would not start the picker.
     */
    private void checkPermissionAndPick() {
        if (hasStoragePermission()) {
            pickPhotos();
        } else {
            PermissionRequest2.PermissionRequestBuilder builder = new PermissionRequest2.PermissionRequestBuilder(this, 100, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            builder.setRationale(getString(R.string.rationale_storeage_publish));
            builder.setPositiveButtonText(getString(R.string.text_agree));
            builder.setNegativeButtonText(getString(R.string.text_reject));
            PermissionHelper.requestPermissions(builder.build());
        }
    }

    /**
     * Token failures share the report error path, so the submit button is re-enabled the same way.
     */
    @Override
    public void onTokenError(int m, String msg) {
        onBugReportError(m, msg);
    }

    /**
     * Overload without the permission list; it shows the same toast as the listener version.
     */
    public void onPermissionDenied(int requestCode) {
        Toast.makeText(this, "你拒绝了授权，请在手机的设置权限管理中手工打开。", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {
        Toast.makeText(this, "你拒绝了授权，请在手机的设置权限管理中手工打开。", Toast.LENGTH_LONG).show();
    }

    /**
     * Called after the text report is accepted; photos are uploaded only after this succeeds,
     * using OSS token request code 103.
     */
    @Override
    public void onBugReported(int type) {
        if (picAdapter.picPaths.size() > 0) {
            //提交图片
            OssTokenApi ossTokenApi = new OssTokenApi(getCommonParams(), this);
            ossTokenApi.requestToken(103);
        } else {
            FancyButton button = findViewById(R.id.bt_post);
            // The button is restored before finishing, as in onBugReportError.
            button.setText("提交");
            button.setEnabled(true);
            Toast.makeText(getApplicationContext(), "问题已成功提交", Toast.LENGTH_SHORT).show();
            finish();
            Intent intent = new Intent(getApplicationContext(), QueryBugReportActivity.class);
            startActivity(intent);
        }
        uploadType = type;
    }

    /**
     * Common failure sink for report, token and upload errors; it re-enables submit so the user
     * can retry, and upload errors pass an empty msg so only the prefix shows.
     */
    @Override
    public void onBugReportError(int m, String msg) {
        FancyButton button = findViewById(R.id.bt_post);
        button.setText("提交");
        button.setEnabled(true);
        Toast.makeText(getApplicationContext(), "操作失败" + msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_post:
                String question = questionEdit.getText().toString();
                String mobile = mobileEdit.getText().toString();
                // Only an exactly empty string is rejected; whitespace-only text passes.
                if ("".equals(question)) {
                    Toast.makeText(this, "问题描述不能为空哦", Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("".equals(mobile)) {
                    Toast.makeText(this, "手机号/邮箱不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Defaults to 1 (question), so an unchecked group or rb_question both send 1, and
                // only rb_suggestion sends 2.
                int type = 1;
                RadioGroup radioGroup = findViewById(R.id.rg_choice);
                int radioButtonId = radioGroup.getCheckedRadioButtonId();
                switch (radioButtonId) {
                    case R.id.rb_question:
                        break;
                    case R.id.rb_suggestion:
                        type = 2;
                        break;
                    default:
                        break;
                }
                FancyButton button = findViewById(R.id.bt_post);
                button.setText("正在提交数据...");
                // The button stays disabled until onBugReported or onBugReportError re-enables it,
                // so repeated taps do not send the report twice while a request is pending.
                button.setEnabled(false);
                //报告问题
                ReportRequest reportRequest = new ReportRequest();
                reportRequest.setExtraParams(getCommonParams());
                reportRequest.setBugReportListener(this);
                reportRequest.submitBugReport(type, question, mobile);
                break;
            case R.id.bt_cancel:
                pointOutLayout.setVisibility(View.GONE);
                break;
            case R.id.bt_question_log:
                Intent intent = new Intent(getApplicationContext(), QueryBugReportActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // TakePhoto restores its state from the bundle before super.onCreate runs.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_question);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setTitle("问题反馈");
        toolbar.setNavigationOnClickListener(this::onBackClick);
        questionEdit = findViewById(R.id.et_question);
        mobileEdit = findViewById(R.id.et_mobile);
        pointOutLayout = findViewById(R.id.rl_point_out);
        RecyclerView picRecyclerView = findViewById(R.id.rv_add_pic);
        findViewById(R.id.bt_cancel).setOnClickListener(this);
        findViewById(R.id.bt_post).setOnClickListener(this);
        findViewById(R.id.bt_question_log).setOnClickListener(this);
        //获取焦点
        questionEdit.requestFocus();
        //初始化图片适配器;
        picAdapter = new SuggestionPicAdapter(this);
        picAdapter.setListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        picRecyclerView.setLayoutManager(layoutManager);
        picRecyclerView.setAdapter(picAdapter);
        // Main-looper handler, so the toast, finish and startActivity below run on the UI thread
        // whichever thread posts the upload message.
        uploadHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 3) {
                    //上传结果
                    UploadResult uploadResult = (UploadResult) msg.obj;
                    // A body that fails to parse or has no Status becomes "", is not counted, and
                    // gives submit back through onBugReportError.
                    String result = uploadResult.getResult().getServerCallbackReturnBody();
                    String status;
                    try {
                        JSONObject respObj = new JSONObject(result);
                        status = respObj.optString("Status");
                    } catch (Exception e) {
                        e.printStackTrace();
                        status = "";
                    }
                    // Each "Ok" raises the count; e.g. with three paths the third "Ok" makes
                    // uploadedCount == 3 and the screen closes.
                    if (status.equals("Ok")) {
                        uploadedCount++;
                        if (uploadedCount == picAdapter.picPaths.size()) {
                            Log.e("___________", "_________图片已全部上传完毕_____________");
                            Toast.makeText(getApplicationContext(), "问题已成功提交", Toast.LENGTH_SHORT).show();
                            finish();
                            Intent intent = new Intent(getApplicationContext(), QueryBugReportActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        // The other uploads keep running, but this one is not counted, so
                        // uploadedCount cannot reach the path count in this round and the screen
                        // stays open with submit re-enabled.
                        onBugReportError(0, "");
                    }
                } else if (msg.what == 4) {
                    // 上传失败
                    onBugReportError(0, "");
                }
            }
        };
        // The result only toggles the photo strip: onAuthSuccess shows it, while onAuthRejected
        // and onAuthError hide it.
        AuthCheckApi authCheckApi = new AuthCheckApi(getLoginUserId(), getCommonParams(), this);
        authCheckApi.checkAuth();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onOpenPicClick(View v) {
        checkPermissionAndPick();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 转发权限回调
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // TakePhoto state is written before super.onSaveInstanceState so it lands in the same
        // bundle.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAuthSuccess(int code, String msg) {
        findViewById(R.id.rv_add_pic).setVisibility(View.VISIBLE);
    }

    @Override
    public void onAuthRejected(int code, String msg) {
        findViewById(R.id.rv_add_pic).setVisibility(View.GONE);
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {
        if (requestCode == 100) {
            pickPhotos();
        }
    }

    @Override
    public void onAuthError(int code, String msg) {
        findViewById(R.id.rv_add_pic).setVisibility(View.GONE);
    }

    @Override
    public void onTokenSuccess(OSSFederationCredentialProvider provider, OssConfig credential) {
        // Links the uploader to uploadHandler, which is where the messages 3 and 4 handled in
        // onCreate come from.
        UploadNotifier uploadNotifier = new UploadNotifier(uploadHandler);
        ClientConfiguration config = OssConfig.createClientConfiguration();
        OSSClient ossClient = new OSSClient(getApplicationContext(), credential.getAccessKeyId(), provider, config);
        ImageUploader uploader = new ImageUploader(ossClient, credential.getSecurityToken(), uploadNotifier);
        uploader.setCallbackUrl(credential.getAccessKeySecret());
        uploadImages(uploader, uploadType);
    }

    /**
     * Overload without request code filtering; any grant opens the picker.
     */
    public void onPermissionGranted(int requestCode) {
        pickPhotos();
    }

}
