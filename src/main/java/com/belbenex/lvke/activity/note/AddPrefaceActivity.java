/*
 * Lets the user edit the preface text and title for one day's group of a travel record. onCreate
 * reads the ids from the intent, labels the day and calls loadPreface, whose success callback
 * fills both editors and stores the loaded text and title as the baseline. Both editors change
 * color whenever their trimmed text differs from that baseline, and onBackPressed uses the same
 * comparison to decide whether to ask before leaving. savePreface posts the content and title
 * through TravelApi, and a successful save notifies through NoteUtils and closes the page.
 */
package com.belbenex.lvke.activity.note;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;
import app.net.api.travel.TravelApi;

import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.base.LkDatePreface;
import com.belbenex.lvke.utils.CustomAlertDialog;
import com.belbenex.lvke.utils.DayLabelUtils;
import com.belbenex.lvke.utils.NoteUtils;
import com.belbenex.lvke.utils.SpanUtils;
import com.wang.avi.AVLoadingIndicatorView;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * 每天组的序言编辑页
 */
public class AddPrefaceActivity extends BaseActivity implements TravelApi.DatePrefaceListener, TextWatcher, TravelApi.DayStatisListener {

    /**
     * Set once in onCreate from the intent and reused by every load and save request.
     */
    private String groupDate, travelId;
    private String content; // 原始序言，用来判断内容是否有更改
    /**
     * Baseline title from the last successful load. It is null until then, so any comparison
     * against it is false before data arrives.
     */
    private String title;
    /**
     * Disabled while a load is pending; only onDayStatisSuccess enables it again, so after a
     * failed or empty load it stays disabled until a retry succeeds.
     */
    FancyButton saveButton;

    /**
     * Positive button of the unsaved-changes dialog; finish() here also plays the fade transition
     * from the override below.
     */
    private void exitActivity(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    /**
     * Sends toolbar navigation through onBackPressed so it gets the same unsaved-change check as
     * the system back key.
     */
    private void onNavigationClick(View v) {
        onBackPressed();
    }

    private void onSaveClick(View v) {
        savePreface();
    }

    /**
     * Retry handler that showRetryHint attaches to the detail text; onDayStatisSuccess removes it
     * again.
     */
    private void onDateDetailClick(View v) {
        loadPreface();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_preface);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));

        saveButton = findViewById(R.id.btn_save_perface);
        saveButton.setOnClickListener(v -> onSaveClick(v));

        EditText editText = findViewById(R.id.et_perface);
        editText.requestFocus();
        // The activity itself watches this editor, and it is registered before any loaded text is
        // set, so the setText in onDayStatisSuccess also runs onTextChanged.
        editText.addTextChangedListener(this);

        Intent intent = getIntent();
        String travelId = intent.getStringExtra("travel_id");
        String groupDate = intent.getStringExtra("group_date");
        // Defaults to 0 when absent; it only feeds the day label, so it is not validated like the
        // two strings.
        int index = intent.getIntExtra("day_idx", 0);
        // The return stops onCreate so loadPreface never runs with a null travel id or date.
        if (travelId == null || groupDate == null) {
            Toast.makeText(getApplicationContext(), "参数异常", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        setGroupDate(groupDate);
        setTravelId(travelId);

        // 获取标题内容
        String formatGroup = DayLabelUtils.formatDayLabel(index, groupDate);
        TextView tvGroupTitle = findViewById(R.id.group_date_tips);
        tvGroupTitle.setText(formatGroup);

        // Runs last because loadPreface uses saveButton, which is assigned above.
        loadPreface();
    }

    /**
     * 发布或更新每天组的序言
     */
    private void savePreface() {
        // Sends trimmed text; the progress shown below is dismissed in either onPrefaceAdded or
        // onPrefaceAddError.
        String content = getContentText();
        String title = getTitleText();

        TravelApi api = new TravelApi();
        api.setExtraParams(getCommonParams());
        api.setOnAddDatePrefaceListener(this);
        api.addDatePreface(getTravelId(), getGroupDate(), content, title);

        showProgress("正在保存数据");// 提示用户保存中
    }

    /**
     * Builds the counter from the tv_left string plus the length and "/500)", so a 12-character
     * text ends in "12/500)" and null counts as 0.
     */
    private void updateCharacterCount(CharSequence s) {
        CharSequence safeText = s == null ? "" : s;
        TextView viewById = findViewById(R.id.tv_character_count);
        viewById.setText(getString(R.string.tv_left)
                .concat("" + safeText.length()).concat("/500)"));
    }

    /**
     * Turns the detail line into a clickable retry hint in the main color; the success path resets
     * both the listener and the color.
     */
    private void showRetryHint(String tips) {
        TextView tvGroupDate = findViewById(R.id.grou_date_detail);
        tvGroupDate.setText(tips);
        tvGroupDate.setTextColor(getResources().getColor(R.color.main));
        tvGroupDate.setOnClickListener(v -> onDateDetailClick(v));
    }

    private String getContentText() {
        EditText editText = findViewById(R.id.et_perface);
        // Trimming means that whitespace-only edits still match the baseline and do not count as
        // changes.
        return editText.getText() != null ? editText.getText().toString().trim() : "";

    }

    private String getTitleText() {
        EditText editText = findViewById(R.id.et_day_group_title);
        return editText.getText() != null ? editText.getText().toString().trim() : "";
    }

    private void loadPreface() {
        // 加载该日期的序言
        TravelApi api = new TravelApi();
        api.setExtraParams(getCommonParams());
        api.setOnGetDatePrefaceListener(this);
        // The result arrives in onDayStatisSuccess, onDayStatisError or onDayStatisEmpty.
        api.getDayStatis(getTravelId(), getGroupDate());

        // Spinner on and save off until one of those callbacks runs, so a save can't race the
        // initial fill.
        setProgressVisible(true);
        saveButton.setEnabled(false);
    }

    @Override
    public void onDayStatisSuccess(String groupDate, String travelId, LkDatePreface preface) {
        setProgressVisible(false);
        // Re-enabled before the null check, so a null preface leaves saving possible while both
        // baselines are still null.
        saveButton.setEnabled(true);

        if (preface == null) {
            Toast.makeText(getApplicationContext(), "未知错误", Toast.LENGTH_SHORT).show();
            return;
        }

        // Joins city names with a trailing space each, e.g. {"A","B"} becomes "A B ".
        StringBuilder cities = new StringBuilder();
        String[] temp = preface.getCities();
        if (temp != null) {
            // 遍历城市
            for (String city : temp) {
                cities.append(city);
                cities.append(" ");
            }
        }

        TextView tvGroupDate = findViewById(R.id.grou_date_detail);
        SpannableStringBuilder ssb = SpanUtils.buildUploadSummary(
                preface.getPhotoCount(),
                preface.getVideoCount(),
                cities.toString()
        );
        tvGroupDate.setText(ssb);

        EditText etPreface = findViewById(R.id.et_perface);
        String prefaceContent = preface.getContent() == null ? "" : preface.getContent();
        // Baseline is stored before setText so that the onTextChanged triggered by setText
        // compares against the new value rather than null.
        setContent(prefaceContent); // 备份原始序言
        // An empty preface leaves the editor and counter untouched.
        if (!"".equals(prefaceContent)) {
            etPreface.setText(prefaceContent);
            updateCharacterCount(prefaceContent);
        }

        // Clears the retry listener and accent color left by an earlier failed load.
        tvGroupDate.setOnClickListener(null);
        tvGroupDate.setTextColor(getResources().getColor(R.color.lvke_text));

        // 标题处理
        String prefaceTitle = preface.getTitle() == null ? "" : preface.getTitle();
        EditText editText = findViewById(R.id.et_day_group_title);
        // Text is set before the baseline and before the watcher is added, so the initial fill
        // does not color the title as changed.
        editText.setText(prefaceTitle);
        setOriginalTitle(prefaceTitle);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Compares the trimmed title with the loaded baseline on every edit; typing back
                // to the original restores black.
                if (!getOriginalTitle().equals(getTitleText())) {
                    editText.setTextColor(getResources().getColor(R.color.note_changed));
                }
                else {
                    editText.setTextColor(getResources().getColor(R.color.lvke_color_black));
                }
            }
        });
    }

    @Override
    public void onDayStatisError(int errorCode, String errorMsg) {
        // Save stays disabled here; the hint makes the detail line clickable to reload.
        setProgressVisible(false);
        Toast.makeText(getApplicationContext(), "读取数据失败", Toast.LENGTH_SHORT).show();
        showRetryHint(">>读取数据失败，点击重试");
    }

    @Override
    public void onDayStatisEmpty(String groupDate, String travelId) {
        setProgressVisible(false);
        Toast.makeText(getApplicationContext(), "没有数据", Toast.LENGTH_SHORT).show();
        showRetryHint(">>没有数据，点击重试");
    }

    @Override
    public void onPrefaceAdded(LkDatePreface preface) {
        Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
        dismissProgress();
        // Passes the server's returned preface on before closing.
        NoteUtils.notifyPrefaceSaved(preface, this);
        finish();
    }

    @Override
    public void onPrefaceAddError(int errorCode, String errorMsg) {
        dismissProgress();
        // The page stays open with the edits intact so the user can save again.
        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 覆写转场动画
     */
    @Override
    public void finish() {
        // Every exit path, including the parameter error, the save success and the default back
        // press, goes through here and gets the fade.
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void setProgressVisible(boolean visible) {
        AVLoadingIndicatorView loading = findViewById(R.id.anmi_loading_progress);
        // Showing calls show() immediately, while hiding uses smoothToHide for an animated
        // fade-out.
        if (visible) {
            loading.setVisibility(View.VISIBLE);
            loading.show();
        }
        else {
            loading.smoothToHide();
        }
    }

    @Override
    public void onBackPressed() {

        String content = getContentText();
        String title = getTitleText();

        // Back exits without a prompt only when both trimmed fields equal their baselines; before
        // a successful load those are null, so the dialog appears.
        if (title.equals(getOriginalTitle()) && content.equals(getContent())) {
            // 没有更改数据
            super.onBackPressed();
        }
        else {
            // 数据有更改，提示用户
            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
            builder.setIconResource(R.drawable.src_warning);
            builder.setTitle("确定要退出吗？");
            builder.setContent("有内容更改，但未保存。若需要保存，请点击右上方“保存”按钮。");
            // Touching outside dismisses the dialog and keeps the page open, like the cancel
            // button.
            builder.setCanceledOnTouchOutside(true);

            builder.setPositiveButton("退出", (dialog, which) -> {
                exitActivity(dialog, which);
            });

            builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());

            builder.build();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 实时显示字数
        updateCharacterCount(s);
        // Fires on every change while the text is at or over 500 characters, not just once on
        // reaching it.
        if (s.length() >= 500) {
            Toast.makeText(getApplicationContext(), "已到达字数最大限制~", Toast.LENGTH_SHORT).show();
        }

        EditText editText = findViewById(R.id.et_perface);
        // Colors the preface editor as changed whenever its trimmed text differs from the loaded
        // content.
        if (!getContentText().equals(getContent())) {
            editText.setTextColor(getResources().getColor(R.color.note_changed));
        }
        else {
            editText.setTextColor(getResources().getColor(R.color.lvke_text));
        }
    }

    /**
     * 以下方法用不到，为空实现
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void setGroupDate(String groupDate) {
        this.groupDate = groupDate;
    }

    /**
     * Normalizes null to "" so the equals checks against the editors' trimmed text work.
     */
    public void setContent(String content) {
        this.content = content == null ? "" : content;
    }

    public String getGroupDate() {
        return groupDate;
    }

    public String getContent() {
        return content;
    }

    /**
     * Returns the baseline title, not the editor's current title.
     */
    public String getOriginalTitle() {
        return title;
    }

    public void setOriginalTitle(String title) {
        this.title = title;
    }

    public void setTravelId(String travelId) {
        this.travelId = travelId;
    }

    public String getTravelId() {
        return travelId;
    }
}
