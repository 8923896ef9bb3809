/*
 * Lets the user edit one existing note. The note id arrives as the "did" intent extra, and the
 * note is fetched through TravelApi and bound to the text editor, picture, date row and location
 * row. Each edit is then tracked against the loaded DiaryBean. buildUpdateFlag compares text, a
 * picked date and location changes (hiding the location or choosing a place in
 * ChooseAddressActivity) with the stored values; it returns a comma-joined flag of N, D and A and
 * copies the changed values into tmpNote. Saving sends tmpNote with that flag, and finish()
 * rebuilds the flag to ask before discarding while saved is false. Every server callback that
 * closes the screen sets saved first, so that prompt is skipped.
 */
package com.belbenex.lvke.activity.note;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;
import app.net.api.TravelApi;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.address.ChooseAddressActivity;
import com.belbenex.lvke.bean.DiaryBean;
import com.belbenex.lvke.bean.PoiBean;
import com.belbenex.lvke.bean.TmpNote;
import com.belbenex.lvke.bean.base.LkNote;
import com.belbenex.lvke.dialog.ExportDateDialog;
import com.belbenex.lvke.utils.CustomAlertDialog;
import com.belbenex.lvke.utils.GlideHelper;
import com.belbenex.lvke.utils.ImageUrlHelper;
import com.belbenex.lvke.utils.NoteUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as its own listener for the three TravelApi callbacks, view clicks, the location switch and
 * the date dialog, so all state lives in the fields below and each callback updates it directly.
 */
public class NoteUpdateActivity extends BaseActivity implements
        TravelApi.NoteListener, TravelApi.DeleteNoteListener, TravelApi.UpdateNoteListener,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, ExportDateDialog.DateConfirmListener {

    private SwitchCompat showLocationSwitch;
    private EditText contentEdit;
    private TextView locationText;
    private TextView dateText;

    private TmpNote tmpNote;//暂存需要修改的笔记信息
    /**
     * The note as loaded from the server. It stays null until onNoteLoaded, and every check for
     * whether something changed reads the stored values from it.
     */
    private DiaryBean diary;
    private String noteId;
    private ImageView picView;
    /**
     * Set when the location visibility or the chosen place differs from the stored note;
     * buildUpdateFlag turns it into the A flag.
     */
    private boolean hasLocationChange = false;

    private boolean locationClosed = false;// whether location is closed or not

    /**
     * Stays empty until the date dialog confirms a value, and buildUpdateFlag adds no D flag while
     * it is empty.
     */
    private String newDateTime = "";// new updated date
    /**
     * Sent as 1 or 0 with the A flag; bindDiary starts it from the stored show_location.
     */
    private boolean showLocation = true;// whether show location
    private boolean initializing = true; // 是否处于编辑器初始化状态

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_note_update);
        //设置toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackClick(v));
        //获取控件
        showLocationSwitch = findViewById(R.id.switch_show_address);
        picView = ((ImageView) findViewById(R.id.iv_pic));
        //设置按钮监听事件
        findViewById(R.id.btn_delete_note).setOnClickListener(this);
        findViewById(R.id.bt_save).setOnClickListener(this);
        findViewById(R.id.rl_location).setOnClickListener(this);
        //控件设置
        contentEdit = ((EditText) findViewById(R.id.et_diary_content));
        locationText = ((TextView) findViewById(R.id.tv_location));
        dateText = ((TextView) findViewById(R.id.tv_note_date));
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentEdit.getLayoutParams();
        // The editor takes a fifth of the screen height, e.g. a 1920 px tall screen gives 384 px.
        lp.height = height / 5;
        contentEdit.setLayoutParams(lp);

        tmpNote = new TmpNote();
        //加载数据
        noteId = getIntent().getStringExtra("did");
        // Without an id nothing can be loaded. finish() exits directly here because diary is still
        // null, so buildUpdateFlag returns an empty flag and no discard prompt appears.
        if (noteId == null || "".equals(noteId)) {
            Toast.makeText(getApplicationContext(), "笔记参数错误", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        TravelApi api = new TravelApi();
        api.setExtraParams(getCommonParams());
        api.setOnGetNoteListener(this);
        // The result arrives in onNoteLoaded, or in onNoteNotFound or onNoteError, both of which
        // close the screen.
        api.loadDiary(noteId);
        //设置监听事件
        contentEdit.setOnClickListener(this);
        // The watcher leaves the colour alone until bindDiary clears initializing, so filling the
        // editor with the loaded text is not shown as an edit.
        contentEdit.addTextChangedListener(contentWatcher);
    /*switch 滑动监听事件*/
        showLocationSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Compares the raw stored string, while buildUpdateFlag compares at minute precision, so the
     * two can disagree when the stored value carries seconds.
     */
    private boolean isDateChanged(String newDate) {
        String originDate = diary.getCreate_at();
        return newDate != null && !newDate.equals(originDate);
    }

    /**
     * The progress dialog stays up until onNoteDeleted or onNoteDeleteError dismisses it.
     */
    private void deleteNote() {
        showProgress("正在删除笔记");
        TravelApi api = new TravelApi();
        api.setOnDeleteNoteListener(this);
        api.setExtraParams(getCommonParams());
        api.deleteDiary(noteId);
    }

    private void openZoomImage(DiaryBean diary) {
        Intent intent = new Intent(this, ZoomImageActivity.class);
        intent.putExtra("avatar", diary.getPic_phone_616());
        intent.putExtra("show_save_btn", 2);
        startSharedActivity(intent, picView);
    }

    /**
     * Bound in bindDiary for note_type "0". It opens the pic_phone_616 picture in
     * ZoomImageActivity with a shared transition on picView.
     */
    private void onVideoClick(DiaryBean bean, View v) {
        openZoomImage(bean);
    }

    /**
     * Bound for every other note_type; it converts the bean to LkNote and hands it to openVideo
     * together with picView.
     */
    private void onPicClick(DiaryBean bean, View v) {
        openVideo(picView, ImageUrlHelper.toLkNote(bean));
    }

    /**
     * Setting saved before finish() makes the overridden finish() skip the prompt and close the
     * screen.
     */
    private void onDiscardConfirmed(DialogInterface dialogInterface, int i) {
        saved = true;
        finish();
    }


    /**
     * Hiding the location counts as a change only when the stored note had it shown. The
     * strike-through marks the address as hidden without clearing its text.
     */
    private void onCloseLocationConfirmed(DialogInterface dialogInterface, int i) {
        showLocation = false;
        // The switch is already off when this runs, so this call does not fire onCheckedChanged
        // again.
        showLocationSwitch.setChecked(false);
        locationClosed = true;
        locationText.setPaintFlags(locationText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        hasLocationChange = diary.getShow_location() == 1;
    }

    /**
     * Turning the switch back on fires onCheckedChanged with true, which clears locationClosed and
     * recomputes hasLocationChange.
     */
    private void onCloseLocationCancelled(DialogInterface dialog, int which) {
        showLocationSwitch.setChecked(true);
    }


    private void onDeleteConfirmed(DialogInterface dialogInterface, int i) {
        deleteNote();
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * buildUpdateFlag has already written the changed text, date and show-location value into
     * tmpNote, so only the ids and the flag are added here. Coordinates, address and poi id were
     * stored by onActivityResult.
     */
    private void saveNote() {
        String flag = buildUpdateFlag();
        if ("".equals(flag)) {
            Toast.makeText(getApplicationContext(), "没有修改任何内容", Toast.LENGTH_SHORT).show();
            return;
        }
        tmpNote.setUid(getLoginUserId());
        tmpNote.setId(noteId);
        tmpNote.setUpdateFlag(flag);
        //更新
        showProgress("正在保存数据");
        TravelApi api = new TravelApi();
        api.setExtraParams(getCommonParams());
        api.setOnUpdateNoteListener(this);
        api.updateNote(tmpNote);
    }


    private void showDatePicker(DiaryBean diary) {
        ExportDateDialog dialog = new ExportDateDialog();
        dialog.setCallback(this);
        // The dialog starts at the stored date, and its result comes back through onDateConfirmed.
        dialog.setDefaultTime(diary.getCreate_at());
        dialog.setTitle("选择其他时间");
        dialog.show(getSupportFragmentManager(), "noteUpdate");
    }

    /**
     * 生成更新标记
     */
    private String buildUpdateFlag() {
        // Before the note loads there is nothing to compare, so no change is reported.
        if (diary == null || contentEdit == null || tmpNote == null) {
            return "";
        }
        String flag = "";
        // Both sides are trimmed, so whitespace added or removed at the ends does not count as an
        // edit.
        if (!contentEdit.getText().toString().trim().equals(diary.getContent().trim())) {
            flag += "N,";
            tmpNote.setText(contentEdit.getText().toString().trim());
        }
        // 按分钟精度比较原日期与新选择的日期
        try {
            // The stored value is parsed and reformatted to minutes. A stored value that also
            // carries seconds therefore equals a picked value for the same minute and adds no D
            // flag. A parse failure lands in the catch and drops the date change.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            Date originDate = format.parse(diary.getCreate_at());
            if (originDate != null) {
                String originDateTime = format.format(originDate);
                if (!"".equals(newDateTime) && !originDateTime.equals(newDateTime)) {
                    flag += "D,";
                    tmpNote.setNewNoteDateTime(newDateTime);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (hasLocationChange) {
            flag += "A,";
            tmpNote.setShowLocaton(showLocation ? 1 : 0);
        }
        // Strips the trailing comma, e.g. "N,A," becomes "N,A"; flags appear in the order N, D, A.
        return "".equals(flag) ? flag : flag.substring(0, flag.length() - 1);
    }

    /**
     * 判断位置是否改变，true 改变 false 没有改变
     */
    private boolean isLocationChanged(double longitude, double latitude) {
        // Missing or empty stored coordinates count as 0,0, so a picked point away from 0,0
        // reports a change; the comparison is exact on doubles.
        double _lo = 0.0, _la = 0.0;
        String lo = diary.getLongitude(), la = diary.getLatitude();
        if (!"".equals(lo) && lo != null && !"".equals(la) && la != null) {
            _lo = Double.parseDouble(lo);
            _la = Double.parseDouble(la);
        }
        return _lo != longitude || _la != latitude;
    }

    /**
     * The date row gets its click listener only here, so the date picker, which reads diary,
     * cannot open before the note exists.
     */
    private void bindDiary(DiaryBean diary) {
        // 设置点击监听事件
        findViewById(R.id.ll_change_date).setOnClickListener(this);
        ImageView videoView = ((ImageView) findViewById(R.id.icon_video));
        if ("0".equals(diary.note_type)) {
            videoView.setVisibility(View.GONE);
        } else {
            videoView.setVisibility(View.VISIBLE);
        }
        // The switch mirrors this below, and onCloseLocationConfirmed and onCheckedChanged compare
        // against the same stored flag.
        showLocation = diary.getShow_location() == 1;
        String content = diary.getContent().trim();
        // This triggers contentWatcher while initializing is still true, so the counter updates
        // but the colour does not.
        contentEdit.setText(content);
        if (!"".equals(content)) {
            ((TextView) findViewById(R.id.tv_content_count)).setText(getString(R.string.tv_left) + content.length()
                    + getString(R.string.tv_right));
        }
        initializing = false;
        String url = diary.getPic_phone_616();
        try {
            // Loads the picture with center crop and 12-pixel rounded corners; any exception is
            // only printed.
            GlideHelper.getRequestManager(getApplicationContext())
                    .load(url)
                    .transform(new CenterCrop(), new RoundedCorners(12))
                    .into(picView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Type "0" hides the video badge and opens the zoom image on tap; any other type shows the
        // badge and opens the video player.
        if ("0".equals(diary.note_type)) {
            findViewById(R.id.icon_video).setVisibility(View.GONE);
            picView.setOnClickListener((v) -> onVideoClick(diary, v));
        } else {
            findViewById(R.id.icon_video).setVisibility(View.VISIBLE);
            picView.setOnClickListener((v) -> onPicClick(diary, v));
        }

        // With an empty location the switch row is hidden and the text invites adding a place
        // through the rl_location row.
        if ("".equals(diary.getLocation())) {
            findViewById(R.id.ll_show_address).setVisibility(View.GONE);
            locationText.setText("该笔记没有位置信息，点击添加");
        } else {
            findViewById(R.id.ll_show_address).setVisibility(View.VISIBLE);
            String location = diary.getLocation();
            locationText.setText(location);
            // The switch mirrors the stored visibility; the listener is detached meanwhile so that
            // loading is not counted as a change.
            showLocationSwitch.setOnCheckedChangeListener(null);
            showLocationSwitch.setChecked(showLocation);
            showLocationSwitch.setOnCheckedChangeListener(this);
        }
        dateText.setText(diary.getCreate_at());
    }

    private final TextWatcher contentWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String newContent = s.toString();
            // 内容有变化
            if (!initializing) {
                // Compares with the untrimmed stored content, so the normal colour returns only
                // when the text matches it exactly.
                if (newContent.equals(diary.getContent())) {
                    // 修改后的内容又恢复原样了
                    highlightContent(false);
                } else {
                    // 内容有变化
                    highlightContent(true);
                }
            }
            ((TextView) findViewById(R.id.tv_content_count)).setText(getString(R.string.tv_left)
                    + s.length() + getString(R.string.tv_right));
            // At 350 or more characters a toast warns on each further change; this watcher does
            // not block input.
            if (s.length() >= 350) {
                Toast.makeText(NoteUpdateActivity.this, "已到达字数最大限制~", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void highlightContent(boolean highlight) {
        if (contentEdit == null)
            return;// 还没有初始化成功

        if (highlight) {
            // note_changed marks edited text; dark_black restores the normal colour.
            contentEdit.setTextColor(getResources().getColor(R.color.note_changed));
        } else {
            contentEdit.setTextColor(getResources().getColor(R.color.dark_black));
        }
    }

    // 标记已经保存，防止在finish()中弹出提示窗口
    private boolean saved = false;

    private void saveAndExit(LkNote note) {
        // Broadcasts the updated note through NoteUtils before closing, and saved keeps finish()
        // from prompting.
        NoteUtils.notifyNoteUpdated(note, this);
        saved = true;
        finish();
    }

    @Override
    public void onNoteDeleted(String did) {
        dismissProgress();
        NoteUtils.notifyNoteDeleted(did, this);
        // saved is set even if other edits are pending, since the note no longer exists.
        saved = true;
        finish();
    }

    @Override
    public void onNoteNotFound(int code, String msg, String detail) {
        Toast.makeText(getApplicationContext(), detail, Toast.LENGTH_SHORT).show();
        // The load failed, so there is nothing to edit. saved makes finish() close at once, and no
        // progress dialog was shown for loading.
        saved = true;
        finish();
    }

    @Override
    public void onNoteUpdated(LkNote note) {
        dismissProgress();
        saveAndExit(note);
        // The toast uses the application context, so it still shows after the activity finishes.
        Toast.makeText(getApplicationContext(), "数据已保存", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNoteError(int code, String msg, String detail) {
        Toast.makeText(getApplicationContext(), detail, Toast.LENGTH_SHORT).show();
        saved = true;
        finish();
    }

    @Override
    public void onDateConfirmed(String dateTime) {
        // The picked value is kept even when it equals the stored date, and buildUpdateFlag makes
        // the final decision.
        newDateTime = dateTime;
        if (isDateChanged(dateTime)) {
            dateText.setText(dateTime);
            dateText.setTextColor(getResources().getColor(R.color.note_changed));
        } else {
            dateText.setTextColor(getResources().getColor(R.color.dark));
        }
    }

    @Override
    public void onNoteUpdateError(int code, String msg, String detail) {
        dismissProgress();
        // The screen stays open with saved still false, so the user can retry or discard.
        Toast.makeText(getApplicationContext(), detail, Toast.LENGTH_LONG).show();
        Log.e("___", "update failed!");
    }

    @Override
    public void finish() {
        // 判断是否做过修改
        String updateFlag = buildUpdateFlag();
        String info = "";
        boolean changed = false;
        if ("".equals(updateFlag)) {
            changed = false;
        } else {
            // Flag letters are single characters, so contains() is enough; e.g. "N,A" lists the
            // text and location labels.
            if (updateFlag.contains("N")) {
                info += "【笔记文字】 ";
            }
            if (updateFlag.contains("D")) {
                info += "【日期】 ";
            }
            if (updateFlag.contains("A")) {
                info += "【位置】 ";
            }
            info += "等信息有更改，退出后这些信息不会保存。";
            changed = true;
        }
        // 修改过
        if (changed && !saved) {
            // The positive button sets saved and calls finish() again, which then reaches
            // super.finish(); the negative button has no handler.
            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(NoteUpdateActivity.this);
            builder.setTitle("是否放弃修改？");
            builder.setContent(info);
            builder.setPositiveButton("确定", (dialogInterface, i) -> onDiscardConfirmed(dialogInterface, i));
            builder.setNegativeButton("取消", null);
            builder.build();
        } else {
            super.finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    // 删除错误
    @Override
    public void onNoteDeleteError(int code, String msg, String detail) {
        dismissProgress();
        Toast.makeText(getApplicationContext(), "操作失败:" + detail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNoteLoaded(DiaryBean diaryBean) {
        // A null bean leaves diary null, so saving reports no change and closing needs no prompt.
        if (diaryBean != null) {
            diary = diaryBean;
            bindDiary(diary);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 400 matches the request code used when the rl_location row opens ChooseAddressActivity.
        if (resultCode == RESULT_OK && requestCode == 400) {
            PoiBean selectPoi = intent.getParcelableExtra("selectPoi");
            if (selectPoi != null) {
                showLocation = true;
                findViewById(R.id.ll_show_address).setVisibility(View.VISIBLE);
                // If the switch was off, this fires onCheckedChanged, which sets hasLocationChange
                // from older tmpNote values. The assignment below runs afterwards and decides the
                // final value.
                showLocationSwitch.setChecked(true);
                double latidute = selectPoi.getLatitude();
                double longitude = selectPoi.getLongitude();
                String address = selectPoi.getPoiName();
                // A place equal to the stored coordinates leaves tmpNote untouched, and only the
                // displayed address changes.
                hasLocationChange = isLocationChanged(longitude, latidute);
                if (hasLocationChange) {
                    Log.e("---", "坐标点有变化");
                    if (tmpNote != null) {
                        tmpNote.setLatitude(latidute);
                        tmpNote.setLongitude(longitude);
                        tmpNote.setAddress(address);
                        tmpNote.setPoiId(selectPoi.getId());
                        locationText.setTextColor(getResources().getColor(R.color.note_changed));
                    }
                }
                locationText.setText(address);
            } else {
                // 返回到了原来的点
                int locationChange = intent.getIntExtra("OriginalLocation", 0);
                if (locationChange == 1) {
                    findViewById(R.id.ll_show_address).setVisibility(View.VISIBLE);
                    locationText.setTextColor(getResources().getColor(R.color.dark));
                    String address = diary.getLocation();
                    locationText.setText(address);
                    hasLocationChange = false;
                    locationClosed = false;
                    // Runs after the flags are reset. If the switch was off, onCheckedChanged
                    // fires and recomputes hasLocationChange.
                    showLocationSwitch.setChecked(true);
                }
            }
        }
    }

    // 点击 switch 显示隐藏地址
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            locationClosed = false;
            showLocation = true;
            // 以前显示的是自己，现在也是显示自己，位置没有变
            if (diary.getShow_location() == 1) {
                // Zero coordinates in tmpNote mean no new place was picked. Otherwise turning the
                // switch on counts as a change only if the picked place differs from the stored
                // one.
                if (tmpNote.getLongitude() != 0 && tmpNote.getLatitude() != 0) {
                    hasLocationChange = isLocationChanged(tmpNote.getLongitude(), tmpNote.getLatitude());
                } else {
                    hasLocationChange = false;
                }
            } else {     //以前显示的是不是自己，现在显示是自己
                hasLocationChange = true;
            }
            // Clearing only the strike-through bit keeps the other paint flags intact.
            locationText.setPaintFlags(locationText.getPaintFlags()
                    & (~Paint.STRIKE_THRU_TEXT_FLAG));
        } else {
            // 提示用户关闭位置之后会不会影响系统后续的处理
            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(NoteUpdateActivity.this);
            builder.setTitle("确定要关闭位置吗？");
            builder.setContent(getResources().getString(R.string.update_note_closelocation_tips));
            builder.setPositiveButton("确定", (dialogInterface, i) -> onCloseLocationConfirmed(dialogInterface, i));
            builder.setNegativeButton("取消", (dialog, which) -> onCloseLocationCancelled(dialog, which));
            builder.setCanceledOnTouchOutside(false);
            builder.build();
        }
    }

    @Override
    public void onClick(View v) {
        if (isFastClick()) {
            return;// 防快速点击
        }
        switch (v.getId()) {
            case R.id.btn_delete_note: {
                CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(NoteUpdateActivity.this);
                builder.setTitle("友情提示");
                builder.setContent("确定要删除这条笔记吗？删除后不可恢复");
                builder.setPositiveButton("删除", (dialogInterface, i) -> onDeleteConfirmed(dialogInterface, i));
                builder.setNegativeButton("取消", null);
                builder.build();
                break;
            }
            case R.id.bt_save:
                saveNote();
                break;
            case R.id.rl_location:
                // Extras are added only once the note has loaded; is_closlocation tells the picker
                // that the location is currently hidden.
                Intent intent = new Intent(getApplicationContext(), ChooseAddressActivity.class);
                if (diary != null) {
                    intent.putExtra("address", diary.getLocation());
                    intent.putExtra("did", diary.getId());
                    if (locationClosed)
                        intent.putExtra("is_closlocation", 1);
                }
                startActivityForResult(intent, 400);
                break;
            // This row is registered only in bindDiary, so diary is already set when the picker
            // opens.
            case R.id.ll_change_date:
                showDatePicker(diary);
                break;
        }
    }

}
