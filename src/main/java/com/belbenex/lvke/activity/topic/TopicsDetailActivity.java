/*
 * Shows one topic: its notes in a paged, pull-to-refresh list, plus comment and like counts and
 * collect, like, comment and share actions. The topic id arrives in the "oid" extra and is sent
 * with every request. TopicDetailApi calls back with pages of notes and with the topic's travel
 * record, which is kept in travelBean and gates the collect, like and comment-list actions. Like,
 * collect and comment first pass the login check, then go through TopicRepository, and their
 * callbacks update the bottom bar. A receiver for account changes is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.belbenex.lvke.activity.topic;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.net.api.TopicDetailApi;
import app.net.api.TopicRepository;
import app.broadcast.BroadcastActions;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.login.LoginActivity;
import com.belbenex.lvke.activity.note.ZoomImageActivity;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.DetailTopicsBean;
import com.belbenex.lvke.bean.base.LkNote;
import com.belbenex.lvke.utils.AppConfig;
import com.belbenex.lvke.utils.BitmapUtils;
import com.belbenex.lvke.utils.DialogFactory;
import com.belbenex.lvke.utils.GlideHelper;
import com.belbenex.lvke.utils.ShareUtils;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

/**
 * @description 专题详情
 */
public class TopicsDetailActivity extends BaseActivity implements
        View.OnClickListener, TopicDetailApi.TopicDetailListener,
        TopicRepository.CollectTopicsListener, TopicRepository.SendCommentListener,
        TopicRepository.TopicLikeListener {
    private String topicId;
    private TextView commentCountView;
    private TextView likeCountView;
    private ImageView likeIcon;
    private ImageButton collectButton;
    private SmartRefreshLayout refreshLayout;
    private RefreshReceiver refreshReceiver;
    private Dialog commentDialog;
    private EditText commentEditText;
    private Button sendButton;

    private NoteAdapter noteAdapter;
    /**
     * Last page that loaded successfully; load-more asks for pageIndex + 1, so a failed page is
     * requested again on the next pull.
     */
    private int pageIndex = 1;
    private DetailTopicsBean.TravelBean travelBean;
    /**
     * These three hold string values from the travel record; updateCounts compares them with "0"
     * and parses them with Integer.parseInt.
     */
    private String isLiked;
    private String commentCount;
    private String likeCount;

    /**
     * Trimmed text of the comment being sent; it is set on the send tap and cleared when the
     * dialog is dismissed.
     */
    private String commentText;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.layout_topics_detail);
        topicId = getIntent().getStringExtra("oid");
        String topicName = getIntent().getStringExtra("topicName");
        Toolbar toolbar = findViewById(R.id.toolbar);
        collectButton = findViewById(R.id.ib_collect_topic);
        ImageButton shareButton = findViewById(R.id.ib_share_topic);
        refreshLayout = findViewById(R.id.refresh_in_topics_detail);
        RecyclerView recyclerView = findViewById(R.id.rv_in_topics_detail);
        RelativeLayout commentLayout = findViewById(R.id.rl_write_comment);
        RelativeLayout commentCntLayout = findViewById(R.id.rl_comment);
        RelativeLayout likeLayout = findViewById(R.id.rl_like);
        likeIcon = findViewById(R.id.iv_like);
        commentCountView = findViewById(R.id.tv_topics_comments_cnt);
        likeCountView = findViewById(R.id.tv_topics_like_cnt);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setTitle(topicName);
        toolbar.setNavigationOnClickListener(this::goBack);
        collectButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        commentCntLayout.setOnClickListener(this);
        noteAdapter = new NoteAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(noteAdapter);
        // Pulling down reloads page 1; pulling up requests the page after pageIndex.
        refreshLayout.setOnRefreshListener(this::loadFirstPage);
        refreshLayout.setOnLoadMoreListener(this::loadNextPage);
        // The first load is page 1, and the progress shown next stays up until one of the detail
        // callbacks hides it.
        loadDetail(1);
        setProgressVisible(true);
        refreshReceiver = new RefreshReceiver();
        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        registerReceiver(refreshReceiver, new IntentFilter(BroadcastActions.currentAccountChanged));
    }

    private void loadFirstPage(RefreshLayout refresh) {
        loadDetail(1);
        // Page 1 replaces the list, so any no-more-data state left by an earlier empty page is
        // cleared.
        refresh.resetNoMoreData();
    }

    private void loadNextPage(RefreshLayout refresh) {
        loadDetail(pageIndex + 1);
    }

    @Override
    public void onTopicNotesLoaded(int page, ArrayList<LkNote> notes) {
        setProgressVisible(false);
        // Recorded before the notes are added, so the next load-more continues from this page.
        pageIndex = page;
        // Page 1 replaces the list and later pages are appended; for example, 10 notes on page 1
        // and then 10 on page 2 give 20 rows.
        if (page == 1) {
            refreshLayout.finishRefresh();
            noteAdapter.notes.clear();
        } else {
            refreshLayout.finishLoadMore();
        }
        noteAdapter.notes.addAll(notes);
        noteAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTopicTravelLoaded(DetailTopicsBean.TravelBean travelBean) {
        this.travelBean = travelBean;
        if ("1".equals(travelBean.is_collect)) {
            collectButton.setImageResource(R.mipmap.icon_collect_already);
        } else {
            collectButton.setImageResource(R.mipmap.icon_collect_topic);
        }
        commentCount = travelBean.cmt_cnt;
        likeCount = travelBean.xihuan_cnt;
        isLiked = travelBean.is_like;
        // updateCounts touches views, so it is run through runOnUiThread.
        runOnUiThread(this::updateCounts);
    }

    @Override
    public void onTopicEmpty(int page, int code, String msg) {
        setProgressVisible(false);
        if (page == 1) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
            // An empty later page marks the end of the list, which disables load-more until
            // loadFirstPage resets it.
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    @Override
    public void onTopicError(int page, int code, String msg) {
        setProgressVisible(false);
        if (page == 1) {
            // Passing false reports the refresh or load-more to SmartRefreshLayout as failed.
            refreshLayout.finishRefresh(false);
        } else {
            refreshLayout.finishLoadMore(false);
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSendCommentSuccess(String msg) {
        dismissProgress();
        commentCountView.setVisibility(View.VISIBLE);
        // Shows the count from the last travel record plus one, capped as text: "41" becomes "42",
        // and "99" becomes "99+".
        if (Integer.parseInt(commentCount) + 1 > 99) {
            commentCountView.setText("99+");
        } else {
            commentCountView.setText("" + (Integer.parseInt(commentCount) + 1));
        }
    }

    @Override
    public void onSendCommentError(int code, String msg) {
        dismissProgress();
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCollectSuccess(String msg) {
        collectButton.setImageResource(R.mipmap.icon_collect_already);
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCollectError(int code, String msg) {
        collectButton.setImageResource(R.drawable.menu_collect);
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLikeSuccess(String msg) {
        likeCountView.setVisibility(View.VISIBLE);
        likeIcon.setImageResource(R.mipmap.icon_topics_like_already);
        // Uses the same rule as comments: the stored like count plus one, shown as "99+" once the
        // sum passes 99.
        if (Integer.parseInt(likeCount) + 1 > 99) {
            likeCountView.setText("99+");
        } else {
            likeCountView.setText("" + (Integer.parseInt(likeCount) + 1));
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLikeError(int code, String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Drops Glide's memory cache when leaving, as onPause and onDestroy also do.
        GlideHelper.getGlide(this).clearMemory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GlideHelper.getGlide(this).clearMemory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
        GlideHelper.getGlide(this).clearMemory();
    }

    private void goBack(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_share_topic:
                showShareMenu((ImageButton) findViewById(R.id.ib_share_topic));
                break;
            case R.id.ib_collect_topic:
                // Collect, comment and like require a login; when the user id is null or empty,
                // the login screen opens instead.
                if (getLoginUserId() == null || "".equals(getLoginUserId())) {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    break;
                }
                collectTopic();
                break;
            case R.id.rl_write_comment:
                if (getLoginUserId() == null || "".equals(getLoginUserId())) {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    break;
                }
                showCommentDialog();
                break;
            case R.id.rl_like:
                if (getLoginUserId() == null || "".equals(getLoginUserId())) {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    break;
                }
                likeTopic();
                break;
            case R.id.rl_comment:
                openComments();
                break;
            case R.id.bt_send:
                commentText = commentEditText.getText().toString().trim();
                // If the text is empty after trimming, a toast is shown and the method returns,
                // leaving the dialog open for editing.
                if (commentText.equals("")) {
                    Toast.makeText(this, " 评论内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // sendComment reads commentText, which the dismiss listener clears, so the request
                // is started before the dialog is dismissed.
                sendComment();
                commentDialog.dismiss();
                break;
        }
    }

    private void loadDetail(int page) {
        TopicDetailApi topicDetailApi = new TopicDetailApi();
        topicDetailApi.setCommonParams(getCommonParams());
        topicDetailApi.setOnTopicDetailListener(this);
        topicDetailApi.loadTopicDetail(page, topicId);
    }

    private void updateCounts() {
        // Each count is hidden at "0", shown as-is up to 99 and as "99+" above that (for example,
        // "150" shows "99+"); isLiked "0" picks the unliked icon, and any other value picks the
        // liked one.
        if (commentCount.equals("0")) {
            commentCountView.setVisibility(View.GONE);
        } else {
            commentCountView.setVisibility(View.VISIBLE);
            if (Integer.parseInt(commentCount) > 99) {
                commentCountView.setText("99+");
            } else {
                commentCountView.setText(commentCount);
            }
        }
        if (likeCount.equals("0")) {
            likeCountView.setVisibility(View.GONE);
        } else {
            likeCountView.setVisibility(View.VISIBLE);
            if (Integer.parseInt(likeCount) > 99) {
                likeCountView.setText("99+");
            } else {
                likeCountView.setText(likeCount);
            }
        }
        if (isLiked.equals("0")) {
            likeIcon.setImageResource(R.mipmap.icon_like_topic);
        } else {
            likeIcon.setImageResource(R.mipmap.icon_topics_like_already);
        }
    }

    private void likeTopic() {
        // Needs both the topic id and a loaded travel record, so a tap before the detail callback
        // arrives does nothing.
        if (topicId == null) {
            return;
        }
        if (travelBean == null) {
            return;
        }
        TopicRepository topicRepository = new TopicRepository();
        topicRepository.setExtraParams(getCommonParams());
        topicRepository.setOnTopicLikeListener(this);
        topicRepository.likeTopic(topicId);
    }

    private void openComments() {
        if (travelBean == null) {
            return;
        }
        Intent intent = new Intent(this, TopicCommentsActivity.class);
        intent.putExtra("oid", topicId);
        // The comments screen receives the same "oid" key together with the travel record.
        intent.putExtra("travelBean", travelBean);
        startActivity(intent);
    }

    private void collectTopic() {
        if (travelBean == null || topicId == null) {
            return;
        }
        TopicRepository topicRepository = new TopicRepository();
        topicRepository.setExtraParams(getCommonParams());
        topicRepository.setOnCollectTopicsListener(this);
        topicRepository.collectTopic(travelBean, topicId);
    }

    private void sendComment() {
        // The progress stays up until onSendCommentSuccess or onSendCommentError dismisses it.
        showProgress(getString(R.string.tv_on_sending));
        TopicRepository topicRepository = new TopicRepository();
        topicRepository.setExtraParams(getCommonParams());
        topicRepository.setOnSendCommentListener(this);
        topicRepository.replyComment(topicId, commentText);
    }

    private void showCommentDialog() {
        // A dialog is created and shown only when none exists; the dismiss listener sets it to
        // null, so the next open builds a fresh one.
        if (commentDialog == null) {
            commentDialog = DialogFactory.createCommentDialog(this);
            commentDialog.show();
        }
        // The views and the send listener are looked up from the current dialog on each call,
        // which routes bt_send taps to onClick.
        commentEditText = commentDialog.findViewById(R.id.et_content);
        commentEditText.requestFocus();
        sendButton = commentDialog.findViewById(R.id.bt_send);
        sendButton.setOnClickListener(this);
        commentDialog.setOnDismissListener(dismissListener);
    }

    /**
     * Clears all dialog state so that a later showCommentDialog starts from scratch.
     */
    private final DialogInterface.OnDismissListener dismissListener = dialogInterface -> {
        commentDialog = null;
        commentText = null;
        commentEditText = null;
        sendButton = null;
    };

    /**
     * Both share entries pass travelBean to ShareUtils: 0 for the chat entry and 1 for the moments
     * entry.
     */
    private void shareToWechat(PopupWindow menu, View view) {
        ShareUtils.shareTopic(0, travelBean);
        menu.dismiss();
    }

    private void shareToMoments(PopupWindow menu, View view) {
        ShareUtils.shareTopic(1, travelBean);
        menu.dismiss();
    }

    private void showShareMenu(View view) {
        // The WeChat API is created before the menu is shown, so BitmapUtils.wxApi is set when a
        // share handler runs.
        registerWechat();
        View popupView = View.inflate(getApplicationContext(), R.layout.layout_travel_detail_menu, null);
        // The menu layout is shared with travel detail; collect, auto-play and their dividers are
        // hidden here, leaving the two share rows.
        popupView.findViewById(R.id.ll_collect).setVisibility(View.GONE);
        popupView.findViewById(R.id.ll_auto_play).setVisibility(View.GONE);
        popupView.findViewById(R.id.line_divider_one).setVisibility(View.GONE);
        popupView.findViewById(R.id.line_divider_two).setVisibility(View.GONE);
        LinearLayout momentsLayout = popupView.findViewById(R.id.ll_share_wx_moments);
        LinearLayout wechatLayout = popupView.findViewById(R.id.ll_share_wx);
        // The listeners are set after showPopup so that each one can dismiss the returned window.
        PopupWindow menu = showPopup(popupView, view);
        momentsLayout.setOnClickListener(view1 -> shareToMoments(menu, view1));
        wechatLayout.setOnClickListener(view12 -> shareToWechat(menu, view12));
    }

    private void registerWechat() {
        try {
            // Stores the API in the static BitmapUtils.wxApi; any exception is printed and
            // swallowed, so the share menu still opens.
            BitmapUtils.wxApi = WXAPIFactory.createWXAPI(this, AppConfig.wxAppId, true);
            BitmapUtils.wxApi.registerApp(AppConfig.wxAppId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the notes of all loaded pages; the activity's load callbacks clear and append to notes
     * directly, then call notify.
     */
    private class NoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final ArrayList<LkNote> notes;

        private NoteAdapter() {
            this.notes = new ArrayList<>();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(TopicsDetailActivity.this).inflate(R.layout.item_topics_detail, parent, false);
            return new NoteViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LkNote lkNote = notes.get(position);
            // The text view is hidden when the content is null or empty, so a picture-only note
            // shows no blank line.
            if (lkNote.getContent() == null || "".equals(lkNote.getContent())) {
                ((NoteViewHolder) holder).content.setVisibility(View.GONE);
            } else {
                ((NoteViewHolder) holder).content.setVisibility(View.VISIBLE);
                ((NoteViewHolder) holder).content.setText(lkNote.getContent());
            }
            ((NoteViewHolder) holder).cover.setLayoutParams(new RelativeLayout.LayoutParams((int) App.contentWidth, (int) App.cardWidth));
            // The cover is sized from App.contentWidth by App.cardWidth, and the picture is
            // center-cropped with 12px rounded corners.
            GlideHelper.getRequestManager(TopicsDetailActivity.this)
                    .load(lkNote.getPic())
                    .transform(new CenterCrop(), new RoundedCorners(12))
                    .into(((NoteViewHolder) holder).cover);
            ((NoteViewHolder) holder).cover.setOnClickListener(view -> openZoomImage(lkNote, holder, view));
        }

        @Override
        public int getItemCount() {
            return notes.size();
        }

        /**
         * Passes the picture under the "avatar" key and uses the cover as the shared element for
         * the transition.
         */
        private void openZoomImage(LkNote lkNote, RecyclerView.ViewHolder holder, View view) {
            Intent intent = new Intent(TopicsDetailActivity.this, ZoomImageActivity.class);
            intent.putExtra("avatar", lkNote.getPic());
            startSharedActivity(intent, ((NoteViewHolder) holder).cover);
        }

        class NoteViewHolder extends RecyclerView.ViewHolder {
            private final ImageView cover;

            private final TextView content;

            private NoteViewHolder(View view) {
                super(view);
                cover = view.findViewById(R.id.iv_detail_cover);
                content = view.findViewById(R.id.tv_content);
            }
        }
    }

    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the account-changed action, the one action registered in onCreate, triggers
            // loadUser.
            if (BroadcastActions.currentAccountChanged.equals(intent.getAction())) {
                loadUser();
            }
        }
    }
}
