/*
 * Hosts the detail screen of a travel note: comment and liked-user adapters that call back into
 * this activity, and the share and report actions for the current DiaryBean. Most actions return
 * at once while getDiary() is null, so setDiary must run before they do anything. Comment taps
 * open a CommentOperateDialog whose reply, report and delete choices come back through the
 * listener methods here. Reports go through NoteRemoteLoader and deletions through
 * CommentDeleteApi, whose callbacks show toasts and drop the deleted comment from the adapter.
 * Video playback is paused, resumed and released through GSYVideoManager in step with the
 * lifecycle.
 */
package com.belbenex.lvke.activity.note;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;
import app.ui.adapter.CommentListAdapter;
import app.ui.adapter.LikedUserAdapter;
import app.net.api.NoteRemoteLoader;
import app.net.api.comment.CommentDeleteApi;
import app.broadcast.BroadcastActions;
import app.broadcast.LoginStatusReceiver;
import app.listener.CommentActionListener;
import app.listener.CommentClickListener;
import app.listener.RefreshListener;

import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.login.LoginActivity;
import com.belbenex.lvke.activity.message.CommentReplyListActivity;
import com.belbenex.lvke.activity.message.SendCommentActivity;
import com.belbenex.lvke.activity.user.PersonalHomeActivity;
import com.belbenex.lvke.bean.DiaryBean;
import com.belbenex.lvke.bean.base.LkComment;
import com.belbenex.lvke.bean.base.LkNote;
import com.belbenex.lvke.dialog.CommentOperateDialog;
import com.belbenex.lvke.utils.AppConfig;
import com.belbenex.lvke.utils.BitmapUtils;
import com.belbenex.lvke.utils.CustomAlertDialog;
import com.belbenex.lvke.utils.DialogFactory;
import com.belbenex.lvke.utils.ShareUtils;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import mehdi.sakout.fancybuttons.FancyButton;

public class NoteDetailActivity2 extends BaseActivity
        implements
        View.OnClickListener,
        NoteRemoteLoader.ReportNoteListener,
        RefreshListener,
        CommentClickListener,
        CommentActionListener,
        CommentDeleteApi.DeleteCommentListener {
    /**
     * Built in onCreate with this activity as its comment-click listener, and used by
     * onDeleteSuccess to drop deleted rows.
     */
    public CommentListAdapter commentAdapter;
    public LikedUserAdapter likeAdapter;
    /**
     * Public and never changed in this class, starting at the first page.
     */
    public int page = 1;

    private LoginStatusReceiver loginReceiver;
    /**
     * Set only through setDiary; while null, onClick and both reply handlers do nothing.
     */
    private DiaryBean diary;
    /**
     * Built lazily on the first share tap and reused on later taps.
     */
    private Dialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both adapters are handed this activity as listener, so their click events come to the
        // handlers below.
        commentAdapter = new CommentListAdapter(R.layout.item_comment_list, this);
        commentAdapter.setOnCommentClickListener(this);

        likeAdapter = new LikedUserAdapter(this);
        likeAdapter.setOnUserClickListener(this);

        loginReceiver = new LoginStatusReceiver();
        loginReceiver.setListener(this);
        // The receiver is registered here and unregistered in onDestroy; the two calls must stay
        // paired, or the receiver leaks or unregistering throws.
        this.registerReceiver(loginReceiver, new IntentFilter(BroadcastActions.currentAccountChanged));
    }


    @Override
    protected void onDestroy() {
        this.unregisterReceiver(loginReceiver);
        // Releases every player before the activity goes away, so no video keeps playing.
        GSYVideoManager.releaseAllVideos();
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
        GSYVideoManager.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        GSYVideoManager.onResume();

    }


    /**
     * Writes the like count into the liked-users header and toggles the "more" button. Example:
     * "120" shows "99+" and shows the button; "5" shows "5" and hides it. count must parse as an
     * integer, because parseInt runs on it twice. A null count, or a missing header or count view,
     * leaves the screen as it was.
     */
    public void setLikedUsersCount(String count) {
        if (count == null) return;
        if (findViewById(R.id.rl_liked_users) == null) return;
        TextView tvCount = findViewById(R.id.tv_liked_users_cnt);
        if (tvCount == null) return;
        tvCount.setText(
                Integer.parseInt(count) > 99 ? "99+" : count
        );

        //点赞列表最多显示7个人
        if (Integer.parseInt(count) > 7) {
            findViewById(R.id.btn_more_liked_users).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_more_liked_users).setVisibility(View.GONE);
        }
    }


    /**
     * The comment section stays visible either way; show only switches between the comment list
     * and the empty placeholder. If any of the three views is missing, nothing changes.
     */
    public void showCommentList(boolean show) {
        if (findViewById(R.id.ll_comment_list) == null
                || findViewById(R.id.rv_comment_list) == null
                || findViewById(R.id.rl_none) == null
        ) return;

        if (show) {
            findViewById(R.id.ll_comment_list).setVisibility(View.VISIBLE);
            findViewById(R.id.rv_comment_list).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_none).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_comment_list).setVisibility(View.VISIBLE);
            findViewById(R.id.rv_comment_list).setVisibility(View.GONE);
            findViewById(R.id.rl_none).setVisibility(View.VISIBLE);
        }
    }


    public void showLikedUsers(boolean show) {
        RelativeLayout rlLikedUsers = findViewById(R.id.rl_liked_users);
        if (rlLikedUsers != null) {
            rlLikedUsers.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }


    public DiaryBean getDiary() {
        return diary;
    }


    public void setDiary(DiaryBean diary) {
        this.diary = diary;
    }


    @Override
    public void onCommentReplyClick(LkComment comment) {
        if (getDiary() == null) return;
        if (getLoginUserId() == null || "".equals(getLoginUserId())) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }

        Intent intent = new Intent(this, SendCommentActivity.class);
        LkNote lkNote = new LkNote();
        lkNote.setId(getDiary().getId());
        // This changes the caller's comment object itself, not a copy.
        comment.setLkNote(lkNote);
        intent.putExtra("LkComment", comment);
        startActivityForResult(intent, 201);
    }


    @Override
    public void onCommentReply(LkComment comment) {
        if (getDiary() == null) {
            return;
        }
        // The same login check and flow as onCommentReplyClick, under request code 201.
        if (getLoginUserId() == null || "".equals(getLoginUserId())) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }

        Intent intent = new Intent(this, SendCommentActivity.class);
        LkNote lkNote = new LkNote();
        lkNote.setId(getDiary().getId());
        comment.setLkNote(lkNote);
        intent.putExtra("LkComment", comment);
        startActivityForResult(intent, 201);
    }


    @Override
    public void onBackPressed() {
        // A video in full-window mode takes the back press first and returns to its normal size;
        // only otherwise does the activity handle back.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }


    @Override
    public void onClick(View v) {
        if (getDiary() == null) return;

        switch (v.getId()) {
            // Title, description, link and picture are read from the current diary on each tap,
            // and the button listeners are set again each time, so a reused dialog always shares
            // the current note.
            case R.id.ll_note_share:
                String mTitle = getDiary().travelname;
                String mDescription = getDiary().content;
                String mLinkUrl = "http://travel-notes.example/home_travel_diary-" + getDiary().did + "-1.html";
                String mPicUrl = getDiary().pic_phone_616;

                // Creates the WeChat API object again on every share tap and stores it in the
                // static BitmapUtils.wxApi field, where the share code can reach it.
                BitmapUtils.wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), AppConfig.wxAppId, true);
                BitmapUtils.wxApi.registerApp(AppConfig.wxAppId);

                if (shareDialog == null) {
                    shareDialog = DialogFactory.createShareDialog(this);
                }

                shareDialog.show();

                // The buttons are looked up after show(), on the dialog's own view tree.
                FancyButton btnShareWechat = shareDialog.findViewById(R.id.share_wechat);
                FancyButton btnShareTimeline = shareDialog.findViewById(R.id.share_timeline);

                btnShareWechat.setOnClickListener(v1 -> shareToWechat(mLinkUrl, mPicUrl, mTitle, mDescription, v1));
                btnShareTimeline.setOnClickListener(v12 -> shareToTimeline(mLinkUrl, mPicUrl, mTitle, mDescription, v12));
                break;
            case R.id.ll_note_report:
                showReportNoteDialog(getDiary().getId());
                break;
        }
    }

    public void shareLink(
            final int shareMode,
            final String linkUrl,
            final String picUrl,
            final String title,
            final String description
    ) {
        ShareUtils.share(shareMode, linkUrl, picUrl, title, description);
    }


    private void shareToWechat(final String linkUrl, final String imgUrl, final String title, final String description, View view) {
        // Mode 0 shares to a chat; shareToTimeline uses mode 1 for the timeline. ShareUtils.share
        // tells them apart by this number.
        int WECHAT_LINK_MODE = 0;
        shareLink(WECHAT_LINK_MODE, linkUrl, imgUrl, title, description);
    }

    private void shareToTimeline(final String linkUrl, final String imgUrl, final String title, final String description, View view) {
        int TIMELINE_LINK_MODE = 1;
        shareLink(TIMELINE_LINK_MODE, linkUrl, imgUrl, title, description);
    }


    @Override
    public void onCommentAuthorClick(String uid) {
        Intent intent = new Intent(this, PersonalHomeActivity.class);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }


    @Override
    public void onRefresh() {
        loadUser();
    }


    @Override
    public void onNoteClick(LkNote lkNote) {
    }


    @Override
    public void onCommentReport(LkComment comment) {
        if (comment == null) return;
        showReportCommentDialog(comment);
    }


    @Override
    public void onMoreRepliesClick(LkComment comment) {
        Intent intent = new Intent(this, CommentReplyListActivity.class);
        intent.putExtra("did", comment.getLkNote().getId());
        intent.putExtra("cid", comment.getId()+"");
        startActivity(intent);
    }


    @Override
    public void onCommentDelete(LkComment comment) {
        if (comment == null) return;
        showDeleteCommentDialog(comment);
    }


    public void openZoomImage(String avatar, ImageView ivAvatar) {
        Intent intent = new Intent(this, ZoomImageActivity.class);
        intent.putExtra("avatar", avatar);
        // Starts ZoomImageActivity as a shared-element transition from the tapped avatar, then
        // sets a fade as the pending transition.
        startSharedActivity(intent, ivAvatar);
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }


    @Override
    public void onCommentClick(View view, LkComment comment, boolean fullScreen) {
        if (comment == null) return;
        showCommentMenu(view, comment, fullScreen);
    }


    /**
     * Sends a report through a new NoteRemoteLoader, whose callbacks go to onReportSuccess and
     * onReportError. Note reports pass an empty cid; comment reports pass an empty nid.
     */
    private void showReportDialog(String nid, String cid, String type) {
        NoteRemoteLoader noteLoader = new NoteRemoteLoader();
        noteLoader.setCommonParams(getCommonParams());
        noteLoader.setOnReportNoteListener(this);
        noteLoader.reportNote(nid, cid, type);
    }


    private void deleteComment(LkComment comment) {
        // Each deletion uses a fresh API object with this activity as listener, so the result
        // arrives at onDeleteSuccess or onDeleteError.
        CommentDeleteApi commentDeleteApi = new CommentDeleteApi();
        commentDeleteApi.setExtraParams(getCommonParams());
        commentDeleteApi.setOnDeleteCommentListener(this);
        commentDeleteApi.deleteComment(comment);
    }

    private void showCommentMenu(View view, LkComment comment, boolean fullScreen) {
        if (comment == null) {
            return;
        }

        CommentOperateDialog dialog = new CommentOperateDialog(this);
        dialog.setOperateListener(this);
        dialog.setComment(comment);
        dialog.setFullScreen(fullScreen);

        // The menu is shown only for comments that have an author; otherwise the dialog is built
        // but never shown.
        if (comment.getAuthor() != null) {
            dialog.showAt(view);
        }
    }


    @Override
    public void onReportSuccess() {
        Toast.makeText(getApplicationContext(), "操作成功，感谢您与我们一起维护风清气正的互联网氛围。", Toast.LENGTH_LONG).show();
    }


    @Override
    public void onReportError() {
        Toast.makeText(getApplicationContext(), "出错了，与服务器短暂失联", Toast.LENGTH_SHORT).show();
    }


    /**
     * The report reason is the position of the tapped row, so tapping the third reason sends type
     * "2".
     */
    private void showReportCommentDialog(final LkComment comment) {
        Dialog dialog = DialogFactory.createReportDialog(this, "举报评论");
        final ListView listView = dialog.findViewById(R.id.lv_content);
        listView.setOnItemClickListener((parent, view, position, id) -> onReportCommentChosen(dialog, comment, parent, view, position, id));
    }


    private void showReportNoteDialog(String nid) {
        Dialog dialog = DialogFactory.createReportDialog(this, "举报笔记");
        ListView listView = dialog.findViewById(R.id.lv_content);

        listView.setOnItemClickListener((parent, view, position, id) -> onReportNoteChosen(dialog, nid, parent, view, position, id));
    }

    private void showDeleteCommentDialog(LkComment comment) {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
        // Level 1 is a top-level comment, and its dialog also warns that the replies below it are
        // deleted too. Levels 2 and 3 get a reply title; any other level gets neither title nor
        // content.
        if (comment.getLevel() == 1) {
            builder.setTitle("确定要删除评论吗？");
            builder.setContent("删除评论，该评论下的回复也会被删除");
        } else if (comment.getLevel() == 2 || comment.getLevel() == 3) {
            builder.setTitle("确定要删除这条回复吗？");
        }

        builder.setPositiveButton("确定", (dialog, which) -> confirmDeleteComment(comment, dialog, which));
        builder.setNegativeButton("取消", null);
        builder.build();
    }


    @Override
    public void onDeleteSuccess(LkComment comment, String hint) {
        // Removes the row by comment id, then shows the hint text from the server.
        commentAdapter.removeComment(comment.getId());
        Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onDeleteError(int errorCode, String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    private void onReportNoteChosen(Dialog dialog, String nid, AdapterView<?> parent, View view, int position, long id) {
        // The reason dialog closes before the report request starts.
        dialog.dismiss();
        showReportDialog(nid, "", position + "");
    }


    private void onReportCommentChosen(Dialog dialog, LkComment comment, AdapterView<?> parent, View view, int position, long id) {
        dialog.dismiss();
        showReportDialog("", comment.getId() + "", position + "");
    }


    private void confirmDeleteComment(LkComment comment, DialogInterface dialog, int which) {
        // The dialog and which arguments are unused; a confirm tap simply starts the delete
        // request.
        deleteComment(comment);
    }

}
