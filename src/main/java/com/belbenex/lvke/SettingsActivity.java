/*
 * Shows and changes the app's settings screen, reading every checkbox and the image quality label
 * from preferences each time it resumes. Each toggle reads the stored value rather than the
 * checkbox, flips both and saves. Two of them warn when turned on without a signed-in user. Logout
 * goes through a confirm dialog, clears auto login in the user table, refreshes the screen and
 * broadcasts a logout action to this app only. A cache diary count task runs on every resume.
 */
package com.belbenex.lvke;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belbenex.lvke.db.DatabaseManager;
import com.belbenex.lvke.db.Tables;
import com.belbenex.lvke.db.UserColumns;
import com.belbenex.lvke.receiver.Actions;
import com.belbenex.lvke.util.AppConfig;
import com.belbenex.lvke.util.DialogUtils;

import java.io.File;

public class SettingsActivity extends BaseActivity {
    CheckBox onlyWifiCheckBox;
    CheckBox openCameraCheckBox;
    CheckBox remindCheckBox;
    private TextView imageQualityView;
    TextView cacheDiaryCountView;
    private View.OnClickListener clickListener = new SettingsClickListener(this);

    /**
     * The stored value decides the new state, so a checkbox click that already flipped the box is
     * overwritten to match. Stored true gives an unchecked box and saves false.
     */
    static void toggleOnlyWifi(SettingsActivity activity) {
        if (activity.preferences.getBoolean(AppConfig.ONLY_WIFI, false)) {
            activity.onlyWifiCheckBox.setChecked(false);
            activity.savePreference(AppConfig.ONLY_WIFI, false);
        } else {
            activity.onlyWifiCheckBox.setChecked(true);
            activity.savePreference(AppConfig.ONLY_WIFI, true);
        }
    }

    /**
     * Deletes only the direct entries of dir. A non-empty subdirectory stays, because delete fails
     * on it and the result is ignored.
     */
    public static void clearDirectory(File dir) {
        if (!dir.exists() || !dir.isDirectory()) return;
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) files[i].delete();
    }

    static void toggleOpenCamera(SettingsActivity activity) {
        if (activity.preferences.getBoolean(AppConfig.OPEN_CAMERA, false)) {
            activity.openCameraCheckBox.setChecked(false);
            activity.savePreference(AppConfig.OPEN_CAMERA, false);
        } else {
            activity.openCameraCheckBox.setChecked(true);
            activity.savePreference(AppConfig.OPEN_CAMERA, true);
            // The setting is saved even without a user; the message only tells the user it applies
            // after signing in.
            if (activity.user == null) {
                activity.showMessage("登录后生效");
            }
        }
    }

    static void toggleRemindOfCreateTravel(SettingsActivity activity) {
        if (activity.preferences.getBoolean(AppConfig.REMIND_OF_CREATE_TRAVEL, false)) {
            activity.remindCheckBox.setChecked(false);
            activity.savePreference(AppConfig.REMIND_OF_CREATE_TRAVEL, false);
        } else {
            activity.remindCheckBox.setChecked(true);
            activity.savePreference(AppConfig.REMIND_OF_CREATE_TRAVEL, true);
            if (activity.user == null) {
                activity.showMessage("登录后生效");
            }
        }
    }

    static void confirmLogout(SettingsActivity activity) {
        Dialog dialog = DialogUtils.createConfirmDialog(activity, "账号注销",
                "此操作将会取消您的自动登录。确定要注销吗?",
                "注销", "取消");
        // Only the first button gets a listener here, and it leads to the logout confirmation.
        dialog.findViewById(R.id.bt1).setOnClickListener(new LogoutConfirmListener(activity, dialog));
    }

    // Turns off auto login for the stored account and notifies the app
    static void logout(SettingsActivity activity) {
        DatabaseManager manager = new DatabaseManager(activity.getApplicationContext());
        // Sets AUTO_LOGIN to "0", passing null as the condition.
        manager.update(Tables.USER, new String[]{UserColumns.AUTO_LOGIN}, new String[]{"0"}, null);
        // The database is closed right after the one update.
        manager.db.close();
        // Calling onResume re-reads the preferences into the checkboxes and label, and also starts
        // another count task.
        activity.onResume();
        activity.showMessage("注销成功");
        Intent intent = new Intent(Actions.ACTION_LOGOUT);
        // setPackage limits the logout broadcast to receivers in this app's package.
        intent.setPackage(activity.getPackageName());
        activity.sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        onlyWifiCheckBox = (CheckBox) findViewById(R.id.cb_only_wifi);
        openCameraCheckBox = (CheckBox) findViewById(R.id.cb_open_camera);
        remindCheckBox = (CheckBox) findViewById(R.id.cb_remind_of_create_travel);
        imageQualityView = (TextView) findViewById(R.id.tv_image_quality);
        cacheDiaryCountView = (TextView) findViewById(R.id.tv_cache_diary_count);

        findViewById(R.id.ib_back).setOnClickListener(clickListener);
        findViewById(R.id.rl_only_wifi).setOnClickListener(clickListener);
        onlyWifiCheckBox.setOnClickListener(clickListener);
        findViewById(R.id.rl_open_camera).setOnClickListener(clickListener);
        openCameraCheckBox.setOnClickListener(clickListener);
        findViewById(R.id.rl_remind_of_create_travel).setOnClickListener(clickListener);
        remindCheckBox.setOnClickListener(clickListener);
        findViewById(R.id.rl_image_quality).setOnClickListener(clickListener);
        findViewById(R.id.rl_clear_image_cache).setOnClickListener(clickListener);
        findViewById(R.id.rl_cache_diary).setOnClickListener(clickListener);
        findViewById(R.id.rl_authorized_tv).setOnClickListener(clickListener);
        findViewById(R.id.rl_suggestion).setOnClickListener(clickListener);
        findViewById(R.id.rl_check_version).setOnClickListener(clickListener);
        findViewById(R.id.rl_about_me).setOnClickListener(clickListener);
        findViewById(R.id.bt_logout).setOnClickListener(clickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        onlyWifiCheckBox.setChecked(preferences.getBoolean(AppConfig.ONLY_WIFI, false));
        openCameraCheckBox.setChecked(preferences.getBoolean(AppConfig.OPEN_CAMERA, false));
        remindCheckBox.setChecked(preferences.getBoolean(AppConfig.REMIND_OF_CREATE_TRAVEL, false));
        // With nothing stored, quality defaults to 2 and shows "中". Values outside 0 to 3 leave
        // the label as the layout set it.
        int quality = preferences.getInt(AppConfig.IMAGE_QUALITY, 2);
        if (quality == 0) {
            imageQualityView.setText("原");
            imageQualityView.setTextColor(-6750004);
        } else if (quality == 1) {
            imageQualityView.setText("高");
            imageQualityView.setTextColor(-16672788);
        } else if (quality == 2) {
            imageQualityView.setText("中");
            imageQualityView.setTextColor(-8338836);
        } else if (quality == 3) {
            imageQualityView.setText("低");
            imageQualityView.setTextColor(-16091);
        }
        // Started on every resume, so the count is refreshed each time the screen returns.
        new CacheDiaryCountTask(this, (byte) 0).execute(new Void[0]);
    }
}
