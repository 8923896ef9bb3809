/*
 * Collects comment text from one input box and posts it through one of two network clients, chosen
 * by the comment type of the LkComment passed in. The activity registers itself as the listener of
 * both clients, so either success callback funnels into onSent and either error callback into
 * onSendFailed. A progress dialog is shown before sending and dismissed on both outcomes. On
 * failure the activity stays open with the typed text, so the user can send again.
 */
package com.belbenex.lvke.activity.message;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;
import app.net.api.TopicRepository;
import app.net.api.TravelApi;

import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.base.LkComment;

import java.util.HashMap;

/**
 * 发表评论 / 回复评论。
 * 启动时传入 "LkComment"：其 LkNote 的 id 是所属笔记（专题评论时为专题 oid），其 id 是被回复的评论
 * （id 为 0 时是直接评论笔记）。commentType 为 105 的是专题评论，走 comment_virtual_organize；
 * 其余是笔记评论，走 commentDiary_v3 并带上 upper_cid。发表成功后以 RESULT_OK 结束。
 */
public class SendCommentActivity extends BaseActivity implements View.OnClickListener,
        TravelApi.CommentNoteListener, TopicRepository.ReplyCommentListener {
    // 专题评论的类型，见 TopicCommentsActivity
    private static final int TYPE_TOPIC_COMMENT = 105;

    /**
     * Read from the intent in onCreate and used by every later step. It is dereferenced without a
     * null check, so a launch without the extra fails at the first getId call.
     */
    private LkComment comment;
    private EditText contentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_comment);
        comment = getIntent().getParcelableExtra("LkComment");

        Toolbar toolbar = findViewById(R.id.toolbar);
        // 回复某条评论时标题和提示里带上对方的名字
        boolean isReply = comment.getId() != 0 && comment.getAuthor() != null;
        toolbar.setTitle(isReply ? "回复评论" : "发表评论");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(this::onBackClick);

        contentEdit = findViewById(R.id.et_content);
        contentEdit.setHint(isReply ? "回复 " + comment.getAuthor().getUsername() + "：" : "写评论...");
        contentEdit.requestFocus();
        Button sendButton = findViewById(R.id.bt_send);
        sendButton.setOnClickListener(this);
    }

    private void onBackClick(View v) {
        toggleSoftInput(contentEdit, false);
        finish();
    }

    @Override
    public void onClick(View v) {
        // A tap on any other view, or one rejected by isFastClick, is ignored before the text is
        // read.
        if (v.getId() != R.id.bt_send || isFastClick()) return;
        // 只有空白字符的内容同样视为空
        String content = contentEdit.getText().toString().trim();
        if (content.equals("")) {
            Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        showProgress("正在发表评论...");
        // Only the exact value 105 takes the topic route; every other type, including 0, is sent
        // as a note comment.
        if (comment.getCommentType() == TYPE_TOPIC_COMMENT) {
            sendTopicComment(content);
        } else {
            sendNoteComment(content);
        }
    }

    private void sendNoteComment(String content) {
        HashMap<String, String> params = getCommonParams();
        // 直接评论笔记时为 "0"
        params.put("upper_cid", comment.getId() + "");
        TravelApi api = new TravelApi();
        api.setExtraParams(params);
        api.setOnCommentNoteListener(this);
        // The note id is the target of the request; which comment is being answered travels only
        // in upper_cid.
        api.commentDiary(comment.getLkNote().getId(), content);
    }

    private void sendTopicComment(String content) {
        TopicRepository repository = new TopicRepository();
        repository.setExtraParams(getCommonParams());
        repository.setOnReplyCommentListener(this);
        // The topic client takes the replied comment id as its own string argument instead of an
        // extra parameter.
        repository.sendComment(comment.getLkNote().getId(), comment.getId() + "", content);
    }

    private void onSent() {
        dismissProgress();
        Toast.makeText(getApplicationContext(), "成功评论", Toast.LENGTH_SHORT).show();
        // The keyboard is hidden before finish so it does not stay over the screen the user
        // returns to.
        toggleSoftInput(contentEdit, false);
        // 调用方收到 RESULT_OK 后刷新评论列表
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The status code from either error callback is ignored. Only the message is shown, and the
     * input keeps its text.
     */
    private void onSendFailed(String msg) {
        dismissProgress();
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCommentPosted(String msg) {
        onSent();
    }

    @Override
    public void onCommentError(int statusCode, String msg) {
        onSendFailed(msg);
    }

    @Override
    public void onReplySuccess(String msg) {
        onSent();
    }

    @Override
    public void onReplyError(int code, String msg) {
        onSendFailed(msg);
    }
}
