/*
 * Lets the signed-in user edit their profile: bio, city, gender and avatar, plus entry points to
 * bind a phone number and change the nickname. On creation the activity requests the current
 * profile, and onUserInfoLoaded copies it into the views through ProfileViews. Save gathers the
 * edited fields into one update request whose callbacks close the screen or show the error. The
 * avatar flow needs a stored phone number and storage permission. It then picks and crops an image
 * through TakePhoto and uploads it with AvatarUploader, whose callbacks are routed through a
 * main-looper Handler so the avatar views are updated on the main thread.
 */
package com.belbenex.lvke.activity.user;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;
import app.net.api.AvatarUploader;
import app.net.api.UserInfoRequest;
import app.dialog.PermissionHelper;
import app.dialog.PermissionRequest2;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.login.BindToPhoneActivity;
import com.belbenex.lvke.bean.TravelerContentBean;
import com.belbenex.lvke.utils.AppConfig;
import com.belbenex.lvke.utils.GlideHelper;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;
import org.devio.takephoto.permission.InvokeListener;
import org.devio.takephoto.permission.PermissionManager;
import org.devio.takephoto.permission.TakePhotoInvocationHandler;

public class AlterUserInfosActivity extends BaseActivity implements UserInfoRequest.UserInfoListener, UserInfoRequest.UserInfoUpdateListener, AvatarUploader.AvatarUpdateListener, TakePhoto.TakeResultListener,InvokeListener, PermissionHelper.PermissionResultListener, PermissionHelper.PermissionDeniedListener, PermissionHelper.PermissionRationaleCallback {
    /**
     * Set from the loaded profile or from the bind-phone result, and checked against "" to decide
     * whether nickname and avatar edits are allowed.
     */
    private String phoneNumber;
    private ImageView avatarView;
    private EditText cityEdit;
    private EditText summaryEdit;
    private RelativeLayout userNameLayout;
    private TextView bindPhoneText;
    private ImageView rightArrow;
    /**
     * Local path of the last image picked; read by uploadAvatar when the upload starts.
     */
    private String pickedImagePath;
    private ProfileViews profileViews;
    /**
     * Created at the end of onCreate. The upload callbacks post what codes 1 (uploaded), 2
     * (failed) and 3 (progress) to it.
     */
    private Handler handler;
    /**
     * Built lazily by getTakePhoto, so every caller shares one instance.
     */
    private TakePhoto takePhoto;



    /**
     * One listener for the save button, avatar, nickname row and bind-phone row, with quick
     * repeated clicks dropped by isFastClick.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isFastClick()) {
                Log.e("---", "点击速度太快了");
                return;
            }
            switch (view.getId()) {
                case R.id.bt_save:
                    saveUserInfo();
                    break;
                case R.id.ll_user_name: {
                    if (!"".equals(phoneNumber)) {
                        Intent intent = new Intent(AlterUserInfosActivity.this, ModifyNickNameActivity.class);
                        intent.putExtra("phone", phoneNumber);
                        // Request code 800 makes onActivityResult reload the profile when the
                        // nickname screen returns RESULT_OK.
                        startActivityForResult(intent, 800);
                    } else {
                        showShortToast(getResources().getString(R.string.tv_modify_nick_name));
                    }
                    break;
                }
                case R.id.iv_avatar:
                    if (!"".equals(phoneNumber)) {
                        if(hasStoragePermission()){
                            pickAvatar();
                        }else {
                            //没有授予权限,就申请
                            PermissionRequest2.PermissionRequestBuilder builder = new PermissionRequest2.PermissionRequestBuilder(AlterUserInfosActivity.this, 127, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            builder.setRationale(getString(R.string.rationale_storeage_publish));
                            builder.setPositiveButtonText(getString(R.string.text_agree));
                            builder.setNegativeButtonText(getString(R.string.text_reject));
                            PermissionHelper.requestPermissions(builder.build());
                        }

                    } else {
                        showShortToast("请先验证手机号，再上传头像。");

                    }
                    break;
                case R.id.ll_bind_phone:
                    bindPhone();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Always returns RESULT_OK, whether or not anything was saved.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /*
      导航条返回按钮
     */
    private void onNavigateBack(View view) {
        finish();
    }


    /*
      加载用户数据
     */
    private void loadUserInfo() {
        // Passing this as listener routes the result to onUserInfoLoaded or onUserInfoFailed.
        UserInfoRequest userInfoRequest = new UserInfoRequest(getLoginUserId(), getCommonParams(), this);
        userInfoRequest.requestUser();
    }

    /*
        用户信息加载完毕
         */
    @Override
    public void onUserInfoLoaded(TravelerContentBean user) {
        profileViews.setSummary(user.bio);
        // gender arrives as a string; a non-numeric value makes parseInt throw
        // NumberFormatException.
        profileViews.setGender(Integer.parseInt(user.gender));
        profileViews.setPhone(user.phone_number);
        profileViews.setUsername(user.username);
        profileViews.loadAvatar(user.avatar_url);
        profileViews.setCity(user.address);
        //已验证手机号时隐藏右侧箭头
        phoneNumber = user.phone_number;
        // A non-empty number hides the arrow that marks the bind-phone row as actionable.
        if (phoneNumber != null && !"".equals(phoneNumber)) {
            rightArrow.setVisibility(View.GONE);
        }
    }
    @Override
    public void onUserInfoFailed(int code, String message) {
        // A failed load closes the screen, because there is nothing to edit.
        Toast.makeText(getApplicationContext(), "读取用户数据失败", Toast.LENGTH_LONG).show();
        finish();
    }

    /*
    是否有存储权限
     */
    private boolean hasStoragePermission() {
        return PermissionHelper.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /*
      加载用户头像
     */
    private void loadAvatar() {
        // The avatar is fetched by user id from the server endpoint. Memory and disk caching are
        // both skipped so a freshly uploaded avatar is not hidden behind a cached copy. It is
        // drawn circle-cropped at 240 px.
        String url = AppConfig.apiBaseUrl + "/uc_server/avatar_v2.php?uid=" + getLoginUserId() + "&size=big";
        GlideHelper.getRequestManager(getApplicationContext()).load(url).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).circleCrop().override(240).into(avatarView);
    }

    /*
      保存修改后的个人资料，并上传到服务器
     */
    private void saveUserInfo() {
        showProgress("正在保存数据");
        //获取地址
        String address = cityEdit.getText().toString().trim();
        //获取个人简介
        String summary = summaryEdit.getText().toString().trim();
        //获取性别
        RadioGroup rg_gender = findViewById(R.id.rg_gender);
        // Stays 0 when no radio button is checked. The mapping is men 1, secrecy 0, women 2, the
        // inverse of ProfileViews.setGender.
        int gender = 0;
        switch (rg_gender.getCheckedRadioButtonId()) {
            case R.id.rb_men:
                gender = 1;
                break;
            case R.id.rb_secrecy:
                gender = 0;
                break;
            case R.id.rb_women:
                gender = 2;
                break;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("address", address);
        params.put("gender", gender + "");
        params.put("bio", summary);
        // The common params are added last, so any matching key overrides the edited fields.
        params.putAll(getCommonParams());

        // This constructor takes no listener. The update listener and the "updateUserInfo" action
        // are set before requestUser, so the reply reaches onUpdateSucceeded or onUpdateFailed.
        UserInfoRequest request = new UserInfoRequest(getLoginUserId(), params);
        request.setOnUserInfoUpdatedListener(this);
        request.setAction("updateUserInfo");
        request.requestUser();
    }

    @Override
    public void onUpdateSucceeded(int userId, String respBody) {
        dismissProgress();
        Toast.makeText(getApplicationContext(), "信息已成功保存", Toast.LENGTH_LONG).show();
        setResult(RESULT_OK, new Intent());
        // Closing with RESULT_OK lets the caller refresh the profile it shows.
        finish();
    }

    @Override
    public void onUpdateFailed(int userId, String errMsg) {
        dismissProgress();
        Toast.makeText(getApplicationContext(), "操作失败:" + errMsg, Toast.LENGTH_LONG).show();
    }


    /**
     * 未验证手机号时，打开手机号验证页面
     */
    private void bindPhone() {
        // Acts only when the stored number equals "". Request code 700 is handled in
        // onActivityResult.
        if ("".equals(phoneNumber)) {
            Intent intent = new Intent(this, BindToPhoneActivity.class);
            startActivityForResult(intent, 700);
        }
    }

    private CropOptions buildCropOptions() {
        CropOptions.Builder builder = new CropOptions.Builder();
        // Square 1:1 crop scaled to 300x300 pixels, with setWithOwnCrop(false) for the crop step.
        builder.setAspectX(1).setAspectY(1).setOutputX(300).setOutputY(300).setWithOwnCrop(false);
        return builder.create();
    }

    /**
     * 生成裁剪后图片的保存路径
     */
    private Uri createImageFileUri() {
        // A timestamped name under external storage's Lvke folder gives each pick its own file.
        // Parent directories are created first so the crop output can be written.
        final File file = new File(Environment.getExternalStorageDirectory(),
                "/Lvke/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return Uri.fromFile(file);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Non-OK results, including cancelled picks, are ignored here and not forwarded to
        // TakePhoto.
        if (resultCode == RESULT_OK) {
            if (requestCode == 700) {
                String phone = intent.getStringExtra("number");
                phoneNumber = phone;
                // Masks the middle digits for display: an 11-character "abcdefghijk" becomes
                // "abc****hijk". It needs at least 7 characters, or substring throws.
                phone = phone.substring(0, 3) + "****" + phone.substring(7);
                bindPhoneText.setText(phone);
                bindPhoneText.setClickable(false);
                // With a phone now bound, the nickname row becomes usable and the arrow is hidden.
                userNameLayout.setClickable(true);
                rightArrow.setVisibility(View.GONE);
            } else {
                if (requestCode == 800) {
                    UserInfoRequest userInfoRequest = new UserInfoRequest(getLoginUserId(), getCommonParams(), this);
                    userInfoRequest.requestUser();
                }
                // Every OK result other than 700, including 800, is forwarded so TakePhoto can
                // finish a gallery pick or crop and call takeSuccess or takeFail.
                getTakePhoto().onActivityResult(requestCode, resultCode, intent);
            }

        }
    }



    /**
     * 打开图库
     */
    private void pickAvatar() {
        takePhoto = getTakePhoto();
        // Options are set before the pick so TakePhoto uses its own gallery.
        configureTakePhoto(takePhoto);
        takePhoto.onPickFromGalleryWithCrop(createImageFileUri(), buildCropOptions());
    }

    /**
     * 上传头像
     */
    private void uploadAvatar() {
        // The uploader reports back through onUploadProgress, onAvatarUploaded and onUploadFailed.
        // requestCredentials begins the process for the file at pickedImagePath.
        AvatarUploader uploader = new AvatarUploader(getApplicationContext(), this);
        uploader.setUserId(getLoginUserId());
        uploader.setAuthParams(getCommonParams());
        uploader.setLocalFilePath(pickedImagePath);
        uploader.requestCredentials();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // TakePhoto restores its state from the bundle before the activity's own super.onCreate
        // runs.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alter_user_info);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The toolbar's up arrow just finishes, without the RESULT_OK that the back key sets.
        toolbar.setNavigationOnClickListener(this::onNavigateBack);
        FancyButton saveBtn = findViewById(R.id.bt_save);
        avatarView = findViewById(R.id.iv_avatar);
        cityEdit = findViewById(R.id.et_city);
        summaryEdit = findViewById(R.id.et_summary);
        userNameLayout = findViewById(R.id.ll_user_name);
        RelativeLayout bindPhone = findViewById(R.id.ll_bind_phone);
        bindPhoneText = findViewById(R.id.tv_bind_phone);
        rightArrow = findViewById(R.id.iv_right_arrow);
        saveBtn.setOnClickListener(clickListener);
        avatarView.setOnClickListener(clickListener);
        userNameLayout.setOnClickListener(clickListener);
        bindPhone.setOnClickListener(clickListener);
        cityEdit.requestFocus();

        loadUserInfo();
        // ProfileViews looks up its views in its field initialisers, so it must be built after
        // setContentView.
        profileViews = new ProfileViews();
        // Shows the server avatar right away, before the profile reply supplies avatar_url.
        loadAvatar();

        handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                TextView tv_tip_updateavatar = findViewById(R.id.tv_tip_updateavatar);
                switch (msg.what){
                    case 1:
                        tv_tip_updateavatar.setText("头像已成功上传");
                        Toast.makeText(getApplicationContext(), "头像已保存", Toast.LENGTH_LONG).show();
                        // For what 1, msg.obj holds the remote URL, which is loaded into the
                        // avatar view.
                        profileViews.loadAvatar(msg.obj.toString());
                        break;
                    case 2:
                        tv_tip_updateavatar.setText("更换头像失败。");
                        Toast.makeText(getApplicationContext(), "头像保存失败", Toast.LENGTH_LONG).show();
                        break;
                    case 3:
                        tv_tip_updateavatar.setTextColor(getResources().getColor(R.color.main));
                        // For what 3, msg.obj holds a percentage string such as "42%".
                        tv_tip_updateavatar.setText("头像正在上传（"+msg.obj.toString()+")");
                        break;
                }
            }
        };
    }

    @Override
    public void onRationaleAccepted(int requestCode) {}
    @Override
    public void onRationaleDenied(int requestCode) {}

    /**
     * 上传进度
     */
    @Override
    public void onUploadProgress(int progress) {
        // Progress is passed to the Handler rather than set on the view directly, so the update
        // runs on the main looper.
        Message msg = new Message();
        msg.what = 3;//上传头像，进度
        msg.obj = progress+"%";
        handler.sendMessage(msg);
    }

    @Override
    public void onPermissionDenied(int requestCode,List<String> perms) {
        Toast.makeText(this,"你拒绝了授权，请在手机的设置权限管理中手工打开。",Toast.LENGTH_LONG).show();

    }
    @Override
    public void onPermissionGranted(int requestCode,List<String> perms) {
        // Only the storage request from the avatar click (127) continues to the picker.
        if (requestCode == 127) {
            pickAvatar();
        }
    }

    /**
     * 头像上传成功
     */
        @Override
    public void onAvatarUploaded(String remoteUrl) {

        Message msg = new Message();
        msg.what = 1;//头像上传成功
        // The remote URL goes in msg.obj for case 1 of the Handler.
        msg.obj = remoteUrl; //头像的云端路径
        handler.sendMessage(msg);
    }

    @Override
    public void onUploadFailed(int status, String respBody) {
        Message msg = new Message();
        msg.what = 2;//头像上传失败
        // The response body is carried along, though case 2 of the Handler does not read it.
        msg.obj = respBody;
        handler.sendMessage(msg);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands results to PermissionHelper, which calls onPermissionGranted or onPermissionDenied
        // on this activity.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void configureTakePhoto(TakePhoto takePhoto){
        TakePhotoOptions.Builder builder=new TakePhotoOptions.Builder();
        builder.setWithOwnGallery(true);
        takePhoto.setTakePhotoOptions(builder.create());
    }
    public TakePhoto getTakePhoto() {
        if(takePhoto==null){
            // TakePhotoImpl is wrapped in a proxy bound to this InvokeListener, so its calls go
            // through invoke for a permission check.
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this)
                    .bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    /**
     * 检查权限。
     */
    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // Checks the permissions needed by the TakePhoto method about to run and returns the
        // result to the proxy.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        PermissionManager.TPermissionType.WAIT.equals(type);
        return type;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves TakePhoto's pending state so a pick can finish after the activity is recreated.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void takeSuccess(TResult result) {

        // Each image is previewed in turn, and pickedImagePath is left holding the last one. One
        // upload follows the loop.
        for(int i= 0;i<result.getImages().size();i++){
            Log.e("___",result.getImages().get(i).getOriginalPath());
            GlideHelper.getRequestManager(getApplicationContext()).load(result.getImages().get(i).getOriginalPath()).placeholder(R.drawable.bg_default_avatar).into(avatarView);
            pickedImagePath = result.getImages().get(i).getOriginalPath();
        }

        uploadAvatar();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        Log.i("~~~~~~~~~~", "~~~~~~~~takeFail:" + msg);
        Toast.makeText(getApplicationContext(), "照片选取失败，请重新选择。",Toast.LENGTH_LONG).show();

    }

    @Override
    public void takeCancel() {
        Log.i("____", "takeCancel:");
    }

    /**
     * 对个人资料逐项复制
     */
    private class ProfileViews {
        /**
         * These lookups run at construction, so each field refers to the view current at that
         * moment.
         */
        private final ImageView avatarView = (ImageView) findViewById(R.id.iv_avatar);
        private final TextView usernameView = (TextView) findViewById(R.id.tv_username);
        private final TextView phoneView = (TextView) findViewById(R.id.tv_bind_phone);
        private final EditText summaryEdit = (EditText) findViewById(R.id.et_summary);
        private final EditText cityEdit = (EditText) findViewById(R.id.et_city);

        private void setSummary(String summary) {
            summaryEdit.setText(summary);
        }

        private void setCity(String city) {
            cityEdit.setText(city);
        }

        private final RadioGroup genderGroup = (RadioGroup) findViewById(R.id.rg_gender);

        /**
         * 1 checks men, 2 checks women, and any other value, including 0, checks secrecy.
         */
        private void setGender(int gender) {
            switch (gender) {
                case 1:
                    RadioButton rb_men =  genderGroup.findViewById(R.id.rb_men);
                    rb_men.setChecked(true);
                    break;
                case 2:
                    RadioButton rb_women =  genderGroup.findViewById(R.id.rb_women);
                    rb_women.setChecked(true);
                    break;
                default:
                    RadioButton rb_secrecy =  genderGroup.findViewById(R.id.rb_secrecy);
                    rb_secrecy.setChecked(true);
                    break;
            }
        }

        private void setPhone(String mobile) {
            phoneView.setText(mobile);
        }

        private void setUsername(String username) {
            usernameView.setText(username);
        }

        /**
         * Uses the same uncached 240 px circle-crop request as the activity's own loadAvatar,
         * applied to a URL instead.
         */
        public void loadAvatar(String avatarUrl) {
            GlideHelper.getRequestManager(getApplicationContext()).load(avatarUrl).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).circleCrop().override(240).into(avatarView);
        }
    }
}
