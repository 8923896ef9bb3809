/*
 * Shows a topic header followed by a paged list of its comments, and lets logged-in users post a
 * new comment or reply to an existing one. Pull-to-refresh and load-more both go through
 * loadComments, which asks a fresh TopicRepository for one page. The repository's listener
 * callbacks then replace or append to the shared comments list and stop the refresh layout's
 * animation. A new comment is typed in a dialog and sent with sendComment, and success reloads
 * page one. Replies and reply threads open other activities, and a reply result with request code
 * 201 triggers an automatic refresh.
 */
package com.belbenex.lvke.activity.topic;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.broadcast.BroadcastActions;
import app.net.api.TopicRepository;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.login.LoginActivity;
import com.belbenex.lvke.activity.message.SendCommentActivity;
import com.belbenex.lvke.activity.note.ZoomImageActivity;
import com.belbenex.lvke.activity.user.PersonalHomeActivity;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.DetailTopicsBean;
import com.belbenex.lvke.bean.TopicsCommentsBean;
import com.belbenex.lvke.bean.base.LkComment;
import com.belbenex.lvke.bean.base.LkNote;
import com.belbenex.lvke.bean.base.LkUser;
import com.belbenex.lvke.utils.DialogFactory;
import com.belbenex.lvke.utils.GlideHelper;

import java.util.ArrayList;

public class TopicCommentsActivity extends BaseActivity
        implements View.OnClickListener,
        TopicRepository.LoadTopicCommentsListener,
        TopicRepository.SendCommentListener {
    /**
     * Its refresh and load-more listeners drive paging, and every load callback must finish the
     * matching animation or the spinner stays visible.
     */
    private SmartRefreshLayout refreshLayout;
    private CommentAdapter commentAdapter;
    private CommentReceiver commentReceiver;

    /**
     * Topic id read from the "oid" extra; it is passed to every repository call and copied into
     * the reply and detail intents.
     */
    private String oid;
    /**
     * Supplies the header row's cover, description and counts; read only when position 0 is bound.
     */
    private DetailTopicsBean.TravelBean travelBean;

    /**
     * This and the two view fields below are set in showCommentDialog and cleared by
     * dismissListener, so they are only usable while the dialog is open.
     */
    private Dialog commentDialog;
    private EditText commentEdit;
    private Button sendButton;
    /**
     * Trimmed text taken from the dialog in onClick and read by sendComment.
     */
    private String commentText;

    /**
     * Last page that loaded successfully, taken from the callback rather than the request; after
     * pages 1 and 2 load it is 2, so load-more asks for 3.
     */
    private int pageIndex = 1;
    /**
     * Backing list for the adapter; adapter position p shows comments.get(p - 1) because position
     * 0 is the header.
     */
    private final ArrayList<TopicsCommentsBean.CommentsBean> comments = new ArrayList<>();

    /**
     * Builds the LkComment that SendCommentActivity receives, with only the author's name, the
     * topic id as the note id and the parsed comment id; Integer.parseInt throws
     * NumberFormatException if the id string is not a plain integer.
     */
    private LkComment toLkComment(TopicsCommentsBean.CommentsBean commentsBean){
        LkUser lkUser = new LkUser();
        lkUser.setUsername(commentsBean.user_name);

        LkNote lkNote = new LkNote();
        lkNote.setId(oid);

        LkComment lkComment = new LkComment();
        lkComment.setId(Integer.parseInt(commentsBean.id));
        lkComment.setLkNote(lkNote);
        lkComment.setAuthor(lkUser);
        lkComment.setCommentType(105);
        return lkComment;
    }

    /**
     * Run after a successful send so the new comment appears at the top of a fresh first page.
     */
    private void reloadFirstPage() {
        loadComments(1);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onRefresh(RefreshLayout layout) {
        loadComments(1);
    }

    private void onLoadMore(RefreshLayout layout) {
        loadComments(pageIndex + 1);
    }

    /**
     * The parameter shadows the field, and the field only changes when results arrive, so a failed
     * load-more leaves pageIndex as it was and the next attempt asks for the same page again.
     */
    private void loadComments(int pageIndex) {
        TopicRepository repository = new TopicRepository();
        repository.setExtraParams(getCommonParams());
        repository.setOnLoadTopicCommentsListener(this);
        repository.loadTopicComments(pageIndex, oid);
    }

    /**
     * The progress indicator shown here is dismissed by both onSendCommentSuccess and
     * onSendCommentError.
     */
    private void sendComment() {
        showProgress(getString(R.string.tv_on_sending));
        TopicRepository repository = new TopicRepository();
        repository.setExtraParams(getCommonParams());
        repository.setOnSendCommentListener(this);
        repository.replyComment(oid, commentText);
    }

    /**
     * A dialog is created and shown only when none exists, but the view lookups and listeners are
     * redone on every call.
     */
    private void showCommentDialog() {
        if (commentDialog == null) {
            commentDialog = DialogFactory.createCommentDialog(this);
            commentDialog.show();
        }
        commentEdit = commentDialog.findViewById(R.id.et_content);
        sendButton = commentDialog.findViewById(R.id.bt_send);
        commentEdit.requestFocus();
        commentDialog.setOnDismissListener(dismissListener);
        sendButton.setOnClickListener(this);
    }

    /**
     * Clearing these references makes the next showCommentDialog build a fresh dialog instead of
     * reusing the dismissed one.
     */
    private final DialogInterface.OnDismissListener dismissListener =
            new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    commentDialog = null;
                    commentText = null;
                    commentEdit = null;
                    sendButton = null;
                }
            };

    /**
     * Page 1 replaces the whole list and ends the refresh; any other page is appended and ends
     * load-more.
     */
    @Override
    public void onCommentsLoaded(int pageIndex, ArrayList<TopicsCommentsBean.CommentsBean> results) {
        if (pageIndex == 1) {
            comments.clear();
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
        // Recording the page only here means pageIndex always matches what the list holds.
        this.pageIndex = pageIndex;
        comments.addAll(results);
        commentAdapter.notifyDataSetChanged();
    }

    /**
     * An errorCode of 1 is handled as the refresh case, so the list is emptied and only the header
     * row remains; any other code shows the no-more-data state on load-more.
     */
    @Override
    public void onCommentsEmpty(int errorCode, String message) {
        if (errorCode == 1) {
            comments.clear();
            commentAdapter.notifyDataSetChanged();
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * Only stops the matching animation, leaving the list and pageIndex unchanged so the user can
     * retry.
     */
    @Override
    public void onCommentsError(int errorCode, int stateCode, String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        if (errorCode == 1) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onSendCommentSuccess(String response) {
        dismissProgress();
        // Posting through runOnUiThread keeps the reload on the main thread whatever thread
        // delivers this callback.
        runOnUiThread(this::reloadFirstPage);
    }

    @Override
    public void onSendCommentError(int errorCode, String message) {
        dismissProgress();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 201 is the request code used by replyComment, so a reply that returns RESULT_OK
        // refreshes, and autoRefresh fires onRefresh to load page 1.
        if (requestCode == 201 && resultCode == RESULT_OK){
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_send) {
            // Blank or whitespace-only text shows a toast and leaves the dialog open.
            commentText = commentEdit.getText().toString().trim();
            if (commentText.equals("")) {
                Toast.makeText(this, " 评论内容不能为空", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // sendComment must run before dismiss, because the dismiss listener sets
                // commentText to null.
                sendComment();
                commentDialog.dismiss();
            }
        } else if (id == R.id.iv_comment || id == R.id.rl_write_comment) {
            // A null or empty login user id counts as logged out, and the user is sent to
            // LoginActivity instead.
            if (getLoginUserId() == null || "".equals(getLoginUserId())) {
                Intent intent = new Intent(this.getApplicationContext(), LoginActivity.class);
                startActivity(intent);
            } else {
                showCommentDialog();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_topic_comments);
        Intent intent = getIntent();
        oid = intent.getStringExtra("oid");
        travelBean = intent.getParcelableExtra("travelBean");

        // Both extras are needed: oid for every request and travelBean for the header row.
        if (travelBean == null || oid == null) {
            Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
            finish();
        }

        refreshLayout = findViewById(R.id.refresh_in_topics_comment);
        Toolbar toolbar = findViewById(R.id.toolbar);
        RecyclerView recyclerView = findViewById(R.id.rv_topic_comments);
        RelativeLayout writeCommentLayout = findViewById(R.id.rl_write_comment);
        ImageView writeCommentView = findViewById(R.id.iv_comment);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setTitle("评论");
        toolbar.setNavigationOnClickListener(this::onBackClick);

        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        // The initial load comes from this call, which fires the refresh listener and so loads
        // page 1.
        refreshLayout.autoRefresh();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        commentAdapter = new CommentAdapter();
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(commentAdapter);
        writeCommentLayout.setOnClickListener(this);
        writeCommentView.setOnClickListener(this);

        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        commentReceiver = new CommentReceiver();
        IntentFilter filter = new IntentFilter(BroadcastActions.currentAccountChanged);
        registerReceiver(commentReceiver, filter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(commentReceiver);
    }

    /**
     * Inner class, so it reads the activity's comments, travelBean and oid directly.
     */
    private class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Type 101 marks the header; every other position keeps the default type, which
         * onCreateViewHolder maps to the comment layout.
         */
        @Override
        public int getItemViewType(int position) {
            // Position 0 holds the topic header
            if (position == 0) {
                return 101;
            } else {
                return super.getItemViewType(position);
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the header, so even with no comments the list shows the topic.
            return comments.size() + 1;
        }

        class TopicHeaderViewHolder extends RecyclerView.ViewHolder {
            ImageView coverView;
            TextView summaryView;
            TextView statsView;

            TopicHeaderViewHolder(@NonNull View itemView) {
                super(itemView);
                RelativeLayout topView = itemView.findViewById(R.id.rl_top_view);
                coverView = itemView.findViewById(R.id.iv_topic_cover);
                summaryView = itemView.findViewById(R.id.tv_topic_summery);
                statsView = itemView.findViewById(R.id.tv_read_cnt_and_like_cnt);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof TopicHeaderViewHolder) {
                TopicHeaderViewHolder headerViewHolder = (TopicHeaderViewHolder) holder;
                // Cover height is the screen width divided by 1.5; a 1080-pixel width gives a 1080
                // by 720 cover.
                headerViewHolder.coverView.setLayoutParams(
                        new LinearLayout.LayoutParams((int) App.screenWidth, (int) (App.screenWidth / 1.5)));
                GlideHelper.getRequestManager(getApplicationContext())
                        .load(travelBean.cover)
                        .transform(new RoundedCorners(10))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                        .into(headerViewHolder.coverView);
                headerViewHolder.summaryView.setText(travelBean.travel_des);
                headerViewHolder.statsView.setText(
                        travelBean.read_cnt
                                .concat("阅读")
                                .concat("  ")
                                .concat(travelBean.xihuan_cnt)
                                .concat("点赞"));
                // The bound holder is captured so openZoomImage can reach its coverView.
                headerViewHolder.coverView.setOnClickListener(view -> openZoomImage(holder, view));

            } else if (holder instanceof CommentViewHolder) {
                // Shifts by one to skip the header row.
                TopicsCommentsBean.CommentsBean commentsBean = comments.get(position - 1);
                CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
                commentViewHolder.replyView.setTextColor(Color.rgb(68, 138, 202));
                
                // cmtsCount is recomputed from the cmts list on every bind, and a null list counts
                // as zero.
                if (commentsBean.cmts != null) {
                    commentsBean.cmtsCount = commentsBean.cmts.size();
                } else {
                    commentsBean.cmtsCount = 0;
                }
                // With replies, the reply area shows the count and arrow and opens the thread;
                // without replies it shows a reply label and starts a reply.
                if (commentsBean.cmtsCount != 0) {
                    String cmtsCount = commentsBean.cmtsCount + "条回复";
                    commentViewHolder.replyView.setText(cmtsCount);
                    commentViewHolder.arrowView.setVisibility(View.VISIBLE);
                    commentViewHolder.replyLayout.setOnClickListener(view->openCommentDetail(commentsBean, view));
                } else {
                    commentViewHolder.arrowView.setVisibility(View.GONE);
                    commentViewHolder.replyView.setText("回复");
                    commentViewHolder.replyLayout.setOnClickListener(view -> onReplyClick(commentsBean, view));
                }
                GlideHelper.getRequestManager(getApplicationContext())
                        .load(commentsBean.avatar)
                        .placeholder(R.drawable.bg_default_avatar)
                        .circleCrop()
                        .into(commentViewHolder.avatarView);
                commentViewHolder.userNameView.setText(commentsBean.user_name);
                commentViewHolder.timeView.setText(commentsBean.cmt_date);
                commentViewHolder.contentView.setText(commentsBean.content);
                commentViewHolder.avatarView.setOnClickListener(view -> openUserHome(commentsBean, view));
                // Tapping anywhere else on the row also starts a reply to that comment.
                holder.itemView.setOnClickListener(view -> onCommentClick(commentsBean, view));
            }
        }

        class CommentViewHolder extends RecyclerView.ViewHolder {

            ImageView avatarView;
            TextView userNameView;
            TextView timeView;
            TextView contentView;
            TextView replyView;
            RelativeLayout replyLayout;
            ImageView arrowView;

            CommentViewHolder(@NonNull View itemView) {
                super(itemView);
                avatarView = itemView.findViewById(R.id.iv_avatar);
                userNameView = itemView.findViewById(R.id.tv_user_name);
                timeView = itemView.findViewById(R.id.tv_time);
                contentView = itemView.findViewById(R.id.tv_comment_content);
                replyView = itemView.findViewById(R.id.tv_reply);
                replyLayout = itemView.findViewById(R.id.rl_reply);
                arrowView = itemView.findViewById(R.id.right_arrow);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Must match the value returned by getItemViewType for the header.
            if (viewType == 101) {
                View view = getLayoutInflater().inflate(R.layout.item_topic_comment_first_position, parent, false);
                return new TopicHeaderViewHolder(view);
            } else {
                View view = getLayoutInflater().inflate(R.layout.item_topic_comment, parent, false);
                return new CommentViewHolder(view);
            }
        }

        private void openUserHome(TopicsCommentsBean.CommentsBean comment, View view) {
            Intent intent = new Intent(getApplicationContext(), PersonalHomeActivity.class);
            intent.putExtra("uid", comment.login_uid);
            intent.putExtra("username", comment.user_name);
            startActivity(intent);
        }

        /**
         * Row taps and reply-label taps share replyComment, so both follow the same login check.
         */
        private void onCommentClick(TopicsCommentsBean.CommentsBean comment, View view) {
            replyComment(comment);
        }

        private void onReplyClick(TopicsCommentsBean.CommentsBean comment, View view) {
            replyComment(comment);
        }

        /**
         * Logged-out users go to LoginActivity; otherwise the topic id and the whole comment are
         * passed to the thread screen.
         */
        private void openCommentDetail(TopicsCommentsBean.CommentsBean comment, View view) {
            if (getLoginUserId() == null || "".equals(getLoginUserId())) {
                Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(TopicCommentsActivity.this, TopicCommentDetailActivity.class);
                intent.putExtra("oid", oid);
                intent.putExtra("CommentsBean", comment);
                startActivity(intent);
            }
        }

        /**
         * Started for result with code 201 so that onActivityResult can refresh the list when the
         * reply succeeds.
         */
        private void replyComment(TopicsCommentsBean.CommentsBean comment) {
            if (getLoginUserId() == null || "".equals(getLoginUserId())) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(TopicCommentsActivity.this, SendCommentActivity.class);
                intent.putExtra("LkComment",toLkComment(comment));
                startActivityForResult(intent, 201);
            }
        }

        /**
         * The cover URL travels under the "avatar" key, and the cover view is passed to
         * startSharedActivity with the intent.
         */
        private void openZoomImage(RecyclerView.ViewHolder headerViewHolder, View view) {
            Intent intent = new Intent(TopicCommentsActivity.this, ZoomImageActivity.class);
            intent.putExtra("avatar", travelBean.cover);
            startSharedActivity(intent, ((TopicHeaderViewHolder) headerViewHolder).coverView);
        }
    }

    private class CommentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to the account-changed action that the filter in onCreate registers, and
            // hands the work to loadUser.
            if (BroadcastActions.currentAccountChanged.equals(intent.getAction())) {
                loadUser();
            }
        }
    }
}
