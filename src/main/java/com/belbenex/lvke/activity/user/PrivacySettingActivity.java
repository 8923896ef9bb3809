/*
 * Privacy settings screen with three rows, each opening WebActivity with a "type" extra naming the
 * page: collected personal info, sharing checklist or privacy policy. The toolbar's navigation
 * arrow finishes the activity.
 */
package com.belbenex.lvke.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;

import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.login.WebActivity;

public class PrivacySettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The type string is the only extra the web screen receives for choosing its content.
     */
    private void openWebPage(String type) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    private void onBackClicked(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Any other view id falls through the switch with no action.
        switch (v.getId()) {
            case R.id.rl_collected_personal_info:
                // 搜集的信息
                openWebPage("info_collected");
                break;
            case R.id.rl_info_share_checklist:
                // 分享列表
                openWebPage("share_checklist");
                break;
            case R.id.rl_privacy_policy:
                // 打开隐私政策
                openWebPage("privacy_policy");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_setting);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);  // 自己设计toolbar，然后添加
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow closes this screen.
        toolbar.setNavigationOnClickListener(v -> onBackClicked(v));

        RelativeLayout privacyPolicy = findViewById(R.id.rl_privacy_policy);
        RelativeLayout collectedPersonalInfo = findViewById(R.id.rl_collected_personal_info);
        RelativeLayout infoShareChecklist = findViewById(R.id.rl_info_share_checklist);

        // All three rows share this activity as listener, and onClick tells them apart by view id.
        privacyPolicy.setOnClickListener(this);
        collectedPersonalInfo.setOnClickListener(this);
        infoShareChecklist.setOnClickListener(this);
    }
}
