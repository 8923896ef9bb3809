/*
 * Settings screen whose rows open other screens, keep an upload-original-image preference, clear
 * the local image cache, check for a newer app version and log out. The checkbox takes its state
 * from AppConfig.prefs when the screen is created and writes each change straight back. Cache
 * clearing needs the storage permission: with it, a confirm dialog leads to ClearCacheTask, which
 * deletes files off the main thread; without it, PermissionHelper asks and the outcome reaches
 * onPermissionGranted or onPermissionDenied. The version check records the installed version code,
 * shows progressDialog2 and compares against the code VersionCheckApi reports; back, pause and
 * destroy dismiss that dialog if it is still set.
 */
package com.belbenex.lvke.activity.user;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;
import app.database.UserColumns;
import app.database.UserDao;
import app.database.UserTable;
import app.net.api.VersionCheckApi;
import app.dialog.PermissionHelper;
import app.dialog.PermissionRequest2;

import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.index.IndexActivity;
import com.belbenex.lvke.activity.login.ResetPasswordActivity;
import com.belbenex.lvke.utils.AppConfig;
import com.belbenex.lvke.utils.AsyncLoadTask;
import com.belbenex.lvke.utils.CustomAlertDialog;
import com.belbenex.lvke.utils.DensityUtils;
import com.belbenex.lvke.utils.DialogFactory;
import com.belbenex.lvke.utils.NoteUtils;

import java.io.File;
import java.util.List;

/**
 * 设置页面
 */

public class SettingsActivity extends BaseActivity
        implements PermissionHelper.PermissionDeniedCallback,
        PermissionHelper.PermissionRationaleCallback,
        VersionCheckApi.CheckUpdateListener,
        View.OnClickListener {
    /**
     * Filled by loadCurrentVersionCode just before each check; if the package lookup fails it
     * keeps its old value, which starts at 0, so any positive latest code would count as newer.
     */
    private int currentVersionCode;
    /**
     * Created by each checkUpdate call; the check callbacks dismiss it, and onBackPressed, onPause
     * and onDestroy dismiss it and set it to null.
     */
    private Dialog progressDialog2;
    CheckBox uploadOriginalCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(this::goBack);

        // 设置上传原图
        uploadOriginalCheckBox = findViewById(R.id.cb_upload_original);
        // Each toggle is saved at once with apply. The listener is attached before
        // loadUploadOriginalSetting runs, so restoring a stored true fires it and writes the same
        // value back.
        uploadOriginalCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            SharedPreferences.Editor editor = AppConfig.prefs.edit();
            editor.putBoolean(AppConfig.localUploadOriginalKey, isChecked);
            editor.apply();
        });

        findViewById(R.id.rl_clear_image_cache).setOnClickListener(this);
        findViewById(R.id.rl_check_version).setOnClickListener(this);
        findViewById(R.id.rl_about_me).setOnClickListener(this);
        findViewById(R.id.bt_logout).setOnClickListener(this);
        findViewById(R.id.rl_show_how_use).setOnClickListener(this);
        findViewById(R.id.rl_reset_password).setOnClickListener(this);
        findViewById(R.id.rl_privacy).setOnClickListener(this);
        findViewById(R.id.rl_account_cancellation).setOnClickListener(this);

        loadUploadOriginalSetting();
    }

    private void openPrivacySettings() {
        startActivity(new Intent(getApplicationContext(), PrivacySettingActivity.class));
    }

    // 加载上传原图的设置
    private void loadUploadOriginalSetting() {
        // A missing key reads as false, so the box starts unchecked.
        if (AppConfig.prefs.getBoolean(AppConfig.localUploadOriginalKey, false)) {
            uploadOriginalCheckBox.setChecked(true);
        } else {
            uploadOriginalCheckBox.setChecked(false);
        }
    }

    private void goBack(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        // A tap is dropped whenever isFastClick returns true.
        if (isFastClick()) return;
        switch (view.getId()) {
            case R.id.rl_clear_image_cache:
                requestClearCache();
                break;
            case R.id.rl_check_version:
                checkUpdate();
                break;
            case R.id.rl_about_me:
                startActivity(new Intent(getApplicationContext(), AboutMeActivity.class));
                break;
            case R.id.bt_logout:
                showLogoutConfirm();
                break;
            case R.id.rl_show_how_use:
                startActivity(new Intent(this, UseDirectionActivity.class));
                break;

            case R.id.rl_reset_password:
                startActivity(new Intent(getApplicationContext(), ResetPasswordActivity.class));
                break;
            case R.id.rl_privacy:
                openPrivacySettings();
                break;
            case R.id.rl_account_cancellation:
                startActivity(new Intent(this, TerminateAccountActivity.class));
                break;
            default:
                break;
        }
    }

    // 查询有无存储权限
    private boolean hasStoragePermission() {
        return PermissionHelper.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // 发起清除缓存
    public void requestClearCache() {
        // With the permission, the confirm dialog opens directly; otherwise a request with code
        // 125, a rationale and agree/reject buttons is sent. The callbacks below ignore the
        // request code.
        if (hasStoragePermission()) {
            showClearCacheConfirm();
            Log.i("_SETTING_", "可以使用清除缓存功能");
        } else {
            PermissionRequest2.PermissionRequestBuilder builder = new PermissionRequest2.PermissionRequestBuilder(this,
                    125, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            builder.setRationale("“旅刻APP”清除浏览缓存，需要使用相关权限。");
            builder.setPositiveButtonText(getString(R.string.text_agree));
            builder.setNegativeButtonText(getString(R.string.text_reject));

            PermissionRequest2 request = builder.build();
            PermissionHelper.requestPermissions(request);
        }
    }

    /**
     * Accepting or refusing the rationale does nothing here; only the grant and deny callbacks
     * continue the flow.
     */
    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> grantedPermissions) {
        // A grant leads to the same confirm dialog as the path where the permission was already
        // held.
        showClearCacheConfirm();
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> deniedPermissions) {
        // On denial, offers to open this app's system settings page; the cancel button does
        // nothing.
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
        builder.setIcon(null);
        builder.setTitle("你拒绝了旅刻访问存储的权限");
        builder.setContent("将无法使用清除缓存功能，现在去打开？");
        builder.setCanceledOnTouchOutside(true);

        builder.setPositiveButton("去打开", (dialog, which) -> openAppSettings(dialog, which));
        builder.setNegativeButton("取消", (dialog, which) -> {
        });

        builder.build();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system result to PermissionHelper, which calls onPermissionGranted or
        // onPermissionDenied on this activity; without this call neither callback would run.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    // 清除缓存确认提示
    private void showClearCacheConfirm() {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
        builder.setIcon(null);
        builder.setTitle("你确定清除缓存吗？");
        builder.setContent("此操作将会清除保存在本地的所有图片缓存。");
        builder.setCanceledOnTouchOutside(true);

        builder.setPositiveButton("确定", (dialog, which) -> clearImageCache(dialog, which));
        builder.setNegativeButton("取消", (dialog, which) -> {
        });

        builder.build();
    }

    // 退出登录确认
    private void showLogoutConfirm() {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
        builder.setIcon(null);
        builder.setTitle("确定要退出吗？");
        builder.setContent("此操作将会取消您的自动登录。");
        builder.setCanceledOnTouchOutside(true);

        builder.setPositiveButton("确定", (dialog, which) -> logout(dialog, which));
        builder.setNegativeButton("取消", (dialog, which) -> {
        });

        builder.build();
    }

    // 跳转系统设置页面
    private void openAppSettings(DialogInterface dialog, int which) {
        // The "package:" URI points the settings screen at this app's own details page.
        final Uri dataUri = Uri.parse("package:" + getPackageName());
        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, dataUri);
        startActivity(intent);
    }

    // 清除缓存
    private void clearImageCache(DialogInterface dialog, int which) {
        // Starts the task only when storage is reported available; otherwise only a toast about
        // the storage card appears.
        if (DensityUtils.isStorageAvailable()) {
            new ClearCacheTask().execute();
        } else {
            showShortToast("存储卡不可用，请检查存储卡连接状态");
        }
    }

    // 退出登录
    private void logout(DialogInterface dialog, int which) {
        // Local login state is cleared before navigating. CLEAR_TOP with SINGLE_TOP reuses a
        // running IndexActivity and removes the screens above it, the intent carries a fixed
        // action string, and onBackPressed then closes this screen.
        performLogout();
        Intent intent = new Intent(getApplicationContext(), IndexActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction("注销");
        startActivity(intent);
        onBackPressed();
    }

    // 执行退出登录操作
    private void performLogout() {
        UserDao userDao = new UserDao(getApplicationContext());
        // Writes "0" to the active column of the user table, with both trailing arguments null;
        // the DAO is closed right after the update.
        userDao.updateValues(UserTable.tableName,
                new String[]{UserColumns.active},
                new String[]{"0"},
                null, null);
        userDao.close();
        showShortToast("已退出登录");
        NoteUtils.onLogout(this);
    }

    public void deleteDirectoryContents(File dir) {
        // Does nothing when the path is missing or is not a directory. Only entries directly
        // inside are deleted, and File.delete fails on a non-empty subdirectory, so nested content
        // stays.
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();

            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Shows the progress indicator before the deletion and dismisses it after the background step
     * ends.
     */
    private class ClearCacheTask extends AsyncLoadTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("正在清除缓存");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The cache path is built by appending "LvKe/image_cache" directly to getStoragePath,
            // so that value must end with a separator.
            deleteDirectoryContents(new File(DensityUtils.getStoragePath() + "LvKe/image_cache"));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            dismissProgress();
            // The success toast shows whatever the delete calls returned, since their results are
            // ignored.
            showShortToast("清除成功");
        }
    }

    // 检查更新
    private void checkUpdate() {
        // Reads the installed version before the request goes out, so the comparison in the
        // callback uses a current value.
        loadCurrentVersionCode();
        progressDialog2 = DialogFactory.createProgressDialog(this, "正在检查更新");
        VersionCheckApi versionCheckApi = new VersionCheckApi();
        versionCheckApi.setOnCheckUpdateListener(this);
        versionCheckApi.checkUpdate();
    }

    // 获取当前版本号
    private void loadCurrentVersionCode() {
        try {
            // versionCode is the integer build number from PackageInfo, read with no extra flags.
            currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckUpdateSuccess(int latestVersionCode) {
        if (progressDialog2 != null) progressDialog2.dismiss();
        // A strict comparison: installed 12 with latest 13 gives the new-version toast, while 13
        // or higher gives the up-to-date toast.
        if (currentVersionCode < latestVersionCode) {
            Toast.makeText(this, "新版本已上线，请到应用宝等应用市场下载！", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "当前已为最新版", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCheckUpdateError(String error) {
        if (progressDialog2 != null) progressDialog2.dismiss();
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // The dialog is dismissed and cleared before finishing, so it does not outlive this
        // window.
        if (progressDialog2 != null) {
            progressDialog2.dismiss();
            progressDialog2 = null;
        }
        finish();
        super.onBackPressed();

    }

    @Override
    protected void onPause() {
        // Leaving the screen during a check dismisses the dialog, and the null checks in the later
        // callbacks then skip the dismiss.
        if (progressDialog2 != null) {
            progressDialog2.dismiss();
            progressDialog2 = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (progressDialog2 != null) {
            progressDialog2.dismiss();
            progressDialog2 = null;
        }
        super.onDestroy();
    }
}
