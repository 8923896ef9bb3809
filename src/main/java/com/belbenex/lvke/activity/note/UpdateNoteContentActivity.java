/*
 * Edits the text of one note: the current text arrives in the "content" extra and the note id in
 * "did". Typing recolours the text and updates a character counter. Saving compares the trimmed
 * text with the original, fills a TmpNote with update flag "N" and sends it through TravelApi.
 * finish is overridden so that leaving with unsaved changes opens a discard dialog; exitConfirmed,
 * set by that dialog or by a successful save, lets the next finish close the screen.
 */
package com.belbenex.lvke.activity.note;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;
import app.net.api.TravelApi;

import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.TmpNote;
import com.belbenex.lvke.bean.base.LkNote;
import com.belbenex.lvke.utils.CustomAlertDialog;
import com.belbenex.lvke.utils.NoteUtils;

import mehdi.sakout.fancybuttons.FancyButton;

public class UpdateNoteContentActivity extends BaseActivity
        implements View.OnClickListener,
        TravelApi.UpdateNoteListener,
        TextWatcher {
    private EditText contentEdit;
    private String originalContent;
    private String noteId;
    /**
     * Reused for every save. syncContent writes the trimmed text into it before the uid, id and
     * flag are set.
     */
    private final TmpNote tmpNote = new TmpNote();
    /**
     * Lets finish skip the unsaved-changes check. It is set only after the user confirms
     * discarding or the server accepts the update.
     */
    private boolean exitConfirmed = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while the editor is open.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.layout_update_note_content);
        originalContent = getIntent().getStringExtra("content");
        noteId = getIntent().getStringExtra("did");
        Toolbar titleBar = findViewById(R.id.toolbar);
        FancyButton saveContent = findViewById(R.id.tv_save_content);
        contentEdit = findViewById(R.id.et_note_content);
        contentEdit.requestFocus();
        TextView wordNumView = findViewById(R.id.tv_number);
        // For empty original content, the field and counter keep their layout defaults.
        if (!originalContent.equals("")) {
            contentEdit.setText(originalContent);
            wordNumView.setText(
                    getString(R.string.tv_left)
                            .concat("" + originalContent.length())
                            .concat(getString(R.string.tv_right)));
        }
        
        setSupportActionBar(titleBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        titleBar.setNavigationOnClickListener(this::onBackClick);
        saveContent.setOnClickListener(this);
        contentEdit.setOnClickListener(this);
        contentEdit.addTextChangedListener(this);
    }
    
    @Override
    public void onClick(View v) {
        // isFastClick drops rapid repeat taps, so one tap on save sends one request.
        if (isFastClick()) {
            return;
        }
        if (v.getId() == R.id.tv_save_content) {
            saveContent();
        }
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    
    private void onDiscardConfirmed(DialogInterface d, int w) {
        exitConfirmed = true;
        finish();
    }
    
    private void setTextChangedColor(boolean isChanged) {
        if (contentEdit == null) return;
        if (isChanged) {
            contentEdit.setTextColor(getResources().getColor(R.color.note_changed));
        } else {
            contentEdit.setTextColor(getResources().getColor(R.color.dark_black));
        }
    }
    
    private void onBackClick(View v) {
        finish();
    }
    
    /**
     * Returns "N" and stores the trimmed text when the trimmed text differs from the trimmed
     * original, else returns an empty flag. Only whitespace at the ends is ignored: original "abc"
     * and text "abc " give "", so save reports no change and finish doesn't prompt, although
     * afterTextChanged has already recoloured the text.
     */
    private String syncContent() {
        String updateFlag = "";
        if (contentEdit != null && tmpNote != null) {
            if (!contentEdit.getText().toString().trim().equals(this.originalContent.trim())) {
                updateFlag = updateFlag.concat("N");
                tmpNote.setText(contentEdit.getText().toString().trim());
            }
        }
        return updateFlag;
    }
    
    private void saveContent() {
        String updateFlag = syncContent();
        if ("".equals(updateFlag)) {
            Toast.makeText(this, "没有修改笔记描述内容", Toast.LENGTH_SHORT).show();
            return;
        }
        tmpNote.setUid(getLoginUserId());
        tmpNote.setId(noteId);
        tmpNote.setUpdateFlag(updateFlag);
        
        showProgress("正在保存数据");
        TravelApi api = new TravelApi();
        api.setExtraParams(getCommonParams());
        api.setOnUpdateNoteListener(this);
        api.updateNote(tmpNote);
    }
    
    @Override
    public void onNoteUpdated(LkNote diary) {
        dismissProgress();
        // Set before finish because the text still differs from originalContent, and finish would
        // otherwise show the discard dialog.
        exitConfirmed = true;
        Toast.makeText(this, "数据已保存", Toast.LENGTH_SHORT).show();
        NoteUtils.notifyNoteUpdated(diary, this);
        finish();
    }
    
    @Override
    public void onNoteUpdateError(int id, String error, String message) {
        // exitConfirmed stays false, so leaving after a failed save still asks whether to discard.
        dismissProgress();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public void afterTextChanged(Editable s) {
        // Compares the untrimmed text, so the colour changes even for whitespace-only edits.
        if (s.toString().equals(originalContent)) {
            setTextChangedColor(false);
        } else {
            setTextChangedColor(true);
        }
        TextView wordNumView = findViewById(R.id.tv_number);
        wordNumView.setText(
                getString(R.string.tv_left)
                        .concat("" + s.length())
                        .concat(getString(R.string.tv_right)));
        // Shows the toast on every change while the length is 350 or more. This method does not
        // cap the length itself.
        if (s.length() >= 350) {
            Toast.makeText(this, "已到达字数最大限制~", Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public void finish() {
        // Runs for back navigation, the discard dialog and a successful save. With no changes, or
        // with exitConfirmed set, it closes at once. Otherwise it builds a dialog whose confirm
        // button sets exitConfirmed and calls finish again; the cancel button has no listener, so
        // the screen stays open.
        boolean needDiscard = false;
        String message = "";
        String updateFlag = syncContent();
        if (!"".equals(updateFlag)) {
            needDiscard = true;
            message = "笔记文字有修改，退出后将不会保存";
        }
        if (!needDiscard || exitConfirmed) {
            super.finish();
            return;
        }
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
        builder.setTitle("是否放弃修改？");
        builder.setContent(message);
        builder.setPositiveButton("确定", (dialog, which) -> onDiscardConfirmed(dialog, which));
        builder.setNegativeButton("取消", null);
        builder.build();
    }
}
