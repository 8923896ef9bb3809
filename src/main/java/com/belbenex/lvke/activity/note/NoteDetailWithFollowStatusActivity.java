/*
 * Shows one note, fetched by the id in the "did" extra, with its cover, author, follow buttons, a
 * paged comment list and a row of users who liked it. onCreate sends three separate requests: the
 * note, the first comment page and the liked users. Each reply comes back through a listener
 * method of this class, which binds views and updates the shared state in noteId, authorId,
 * commentCount, the inherited page and the refreshing flag. Two broadcast receivers, registered
 * during setup and unregistered in onDestroy, keep the screen in step with note edits, deletions
 * and follow changes made elsewhere. Like, reply and follow actions send the user to the login
 * screen when no login user id is set.
 */
package com.belbenex.lvke.activity.note;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.api.NoteRemoteLoader;
import app.net.api.TravelApi;
import app.net.api.UserInfoRequest;
import app.broadcast.BroadcastActions;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.login.LoginActivity;
import com.belbenex.lvke.activity.message.NoteLikedUserListActivity;
import com.belbenex.lvke.activity.travel.TravelContentActivity;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.DiaryBean;
import com.belbenex.lvke.bean.base.LkComment;
import com.belbenex.lvke.bean.base.LkLikedItem;
import com.belbenex.lvke.bean.base.LkNote;
import com.belbenex.lvke.utils.GlideHelper;
import com.belbenex.lvke.utils.ImageUrlHelper;
import com.belbenex.lvke.utils.NoteUtils;

import java.util.ArrayList;

/**
 * Builds on NoteDetailActivity2, which supplies commentAdapter, likeAdapter, page,
 * getDiary/setDiary, getCommonParams and getLoginUserId used throughout, and handles the view
 * clicks this class has no case for.
 */
public class NoteDetailWithFollowStatusActivity extends NoteDetailActivity2
        implements
        TravelApi.NoteListener, NoteRemoteLoader.CommentsListener, TravelApi.LikeListener, NoteRemoteLoader.LikeUserListener,
        UserInfoRequest.FollowListener, View.OnClickListener {
    /**
     * Starts as the intent's id and is replaced by the loaded bean's id in onNoteLoaded; comment
     * paging, like reloads and broadcast refreshes all use it.
     */
    private String noteId;
    /**
     * Null until onNoteLoaded sets it, which happens before bindDetails calls equals on it; follow
     * taps before the note loads pass null.
     */
    private String authorId;
    private SmartRefreshLayout refreshLayout;
    /**
     * Set from onCommentCountLoaded only for non-"0" counts, reduced in onDeleteSuccess and
     * clamped at 0; onActivityResult reports it plus one.
     */
    private int commentCount;
    private TextView commentCountView;
    private LinearLayout reportLayout;
    private FollowStatusReceiver followReceiver;
    private NoteChangeReceiver noteReceiver;
    /**
     * True only for reloads started by NoteChangeReceiver; onNoteLoaded then rebinds the details
     * alone instead of running the full first-time bind.
     */
    private boolean refreshing = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_detail_with_follow_status);
        // A missing extra becomes "", so it takes the same path as an empty id: a toast and finish
        // before any view or receiver is set up.
        String id = getIntent().getStringExtra("did");
        id = id == null ? "" : id;
        noteId = id;
        if (id.equals("")) {
            Toast.makeText(getApplicationContext(), "数据出错，无法正常显示(id='')", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Must run before the loads, because their callbacks use refreshLayout, commentCountView
        // and the adapters attached here.
        bindPageEvents();

        // The three requests are independent, so their callbacks may arrive in any order.
        loadNote(id, false);
        loadComments(id, 1);
        loadLikes(id);
    }

    //绑定事件
    private void bindPageEvents() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(this::closePage);
        // The content stays hidden behind the progress layer until onNoteLoaded's first bind swaps
        // them.
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setVisibility(View.GONE);
        findViewById(R.id.progress_layer).setVisibility(View.VISIBLE);
        RecyclerView commentRecyclerView = findViewById(R.id.rv_comment_list);
        commentCountView = findViewById(R.id.tv_comment);
        commentCountView.setOnClickListener(this);
        findViewById(R.id.rl_none).setOnClickListener(this);
        findViewById(R.id.btn_followed).setOnClickListener(this);
        findViewById(R.id.btn_unfollow).setOnClickListener(this);
        commentRecyclerView.setItemAnimator(new DefaultItemAnimator());
        commentRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        commentRecyclerView.setFocusableInTouchMode(false);
        commentRecyclerView.setNestedScrollingEnabled(false);
        commentRecyclerView.setAdapter(commentAdapter);
        RecyclerView likeRv = findViewById(R.id.rv_like_list);
        // Liked users' avatars run in one horizontal row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        likeRv.setLayoutManager(layoutManager);
        likeRv.setNestedScrollingEnabled(false);
        likeRv.setAdapter(likeAdapter);
        findViewById(R.id.btn_more_liked_users).setOnClickListener(this);
        findViewById(R.id.ll_note_like).setOnClickListener(this);
        findViewById(R.id.ll_note_reply).setOnClickListener(this);
        findViewById(R.id.ll_note_share).setOnClickListener(this);
        findViewById(R.id.ll_note_report).setOnClickListener(this);
        reportLayout = findViewById(R.id.ll_note_report);

        // Both receivers are created only on this path, which is why onDestroy checks them for
        // null.
        noteReceiver = new NoteChangeReceiver();
        followReceiver = new FollowStatusReceiver();
        registerReceiver(noteReceiver, new IntentFilter(BroadcastActions.updateDiarybean));
        registerReceiver(followReceiver, new IntentFilter(BroadcastActions.followerStatus));
        // Pull-down refresh is off; only the load-more gesture is active, and it asks for the next
        // comment page.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(refreshLayout -> loadNextPage(refreshLayout));
    }

    //绑定笔记
    private void bindNote(DiaryBean diaryBean) {
        // Own notes hide the report entry and show an edit entry instead; uid must be non-null
        // here.
        if (diaryBean.uid.equals(getLoginUserId())) {
            reportLayout.setVisibility(View.GONE);
            LinearLayout editButton = findViewById(R.id.ll_note_edit);
            editButton.setVisibility(View.VISIBLE);
            editButton.setOnClickListener(view -> openEditor(diaryBean,view));
        }
        // Only isliked == 1 changes the like button; any other value leaves the layout's default
        // not-liked look.
        if(diaryBean.isliked==1){
            ImageView likeButton = findViewById(R.id.ib_like);
            TextView likeText = findViewById(R.id.tv_note_like);
            likeButton.setImageResource(R.mipmap.src_like_already);
            likeText.setText("已赞");
        }
        //放大封面并绑定控制事件
        bindCover(diaryBean);
        //绑定用户头像
        ImageView avatarImage = findViewById(R.id.iv_avatar);
        GlideHelper.getRequestManager(getApplicationContext())
                .load(diaryBean.avatar_url)
                .placeholder(R.drawable.bg_default_avatar)
                .circleCrop()
                .into(avatarImage);
        //用户头像点击事件
        avatarImage.setOnClickListener(view -> openAuthorProfile(diaryBean,view));

        //绑定其他细节(日期、在哪里、标题)
        bindDetails(diaryBean);
    }

    //按屏幕宽度缩放封面，图片笔记点击预览，视频笔记点击播放
    private void bindCover(DiaryBean diaryBean) {
        ImageView coverImage = findViewById(R.id.iv_cover);
        coverImage.setVisibility(View.VISIBLE);
        // The cover keeps the picture's aspect ratio at full screen width, e.g. screen 1080 with
        // pic 720x960 gives 1080 / 720 * 960 = 1440 px; width and height are parsed as floats.
        int screenWidth = (int) App.screenWidth;
        String picWidth = diaryBean.pic_w;
        if (picWidth != null && diaryBean.pic_h != null) {
            int coverHeight = (int) (screenWidth / Float.parseFloat(picWidth) * Float.parseFloat(diaryBean.pic_h));
            coverImage.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, coverHeight));
        } else {
            // Without both dimensions the height wraps the loaded image.
            coverImage.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
        GlideHelper.getRequestManager(getApplicationContext())
                .load(diaryBean.pic_phone_616)
                .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade(300))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(coverImage);
        // Only note_type "0" is treated as a picture note opening a zoom preview; every other
        // value, null included, shows the play overlay and opens the video player.
        if ("0".equals(diaryBean.note_type)) {
            findViewById(R.id.video_button_note_detail).setVisibility(View.GONE);
            coverImage.setOnClickListener(view -> previewCover(diaryBean, coverImage, view));
        } else {
            ImageView playButton = findViewById(R.id.video_button_note_detail);
            playButton.setImageResource(R.drawable.icon_video_play_big);
            playButton.setVisibility(View.VISIBLE);
            coverImage.setOnClickListener(view -> playVideo(coverImage, diaryBean, view));
        }
    }

    //绑定细节
    private void bindDetails(DiaryBean diaryBean){
        LinearLayout addressLayout = findViewById(R.id.ll_note_address);
        TextView addressView = findViewById(R.id.tv_note_address);
        String addressText = diaryBean.location;
        //绑定拍摄位置
        if (addressText!=null && !addressText.equals("")){
            addressLayout.setVisibility(View.VISIBLE);
            addressView.setText(diaryBean.location);
            addressLayout.setOnClickListener(view -> openMap(diaryBean,view));
        }else addressLayout.setVisibility(View.GONE);
        //绑定关联的旅程
        if (!"".equals(diaryBean.travelname)){
            TextView travelView = findViewById(R.id.tv_travel_name);
            String travelId = diaryBean.oid;
            if ("0".equals(travelId)) {
                travelView.setVisibility(View.GONE);
            }else {
                travelView.setVisibility(View.VISIBLE);
                travelView.setText("《"+diaryBean.travelname+"》");
                travelView.setOnClickListener(view -> openTravel(travelId,view));
            }
        }
        //绑定关注按钮
        if (authorId.equals(getLoginUserId())) {
            findViewById(R.id.btn_unfollow).setVisibility(View.GONE);
            findViewById(R.id.btn_followed).setVisibility(View.GONE);
        }else {
            switch (diaryBean.is_followed){
                case 0:
                    showUnfollowed();
                    break;
                case 1:
                    showFollowed();
                    break;
            }
        }
        //绑定纯文本的细节
        ((TextView) findViewById(R.id.tv_create_date)).setText(diaryBean.create_at);
        ((TextView) findViewById(R.id.tv_username)).setText(diaryBean.username);
        TextView content = findViewById(R.id.tv_content);
        content.setText(diaryBean.content);
        // Empty content hides the text view so it leaves no gap.
        if ("".equals(diaryBean.content))content.setVisibility(View.GONE);
        else content.setVisibility(View.VISIBLE);

    }

    //加载下一页评论
    private void loadNextPage(RefreshLayout refreshLayout) {
        // page only advances in onCommentsLoaded, so after an error or an empty page the
        // same next page is requested again.
        loadComments(noteId, page + 1);
    }

    //加载评论
    private void loadComments(String noteId, int page) {
        // Each call uses a new loader; the reply arrives in onCommentsLoaded, onNoComments or
        // onCommentsError with the page number requested.
        NoteRemoteLoader loader = new NoteRemoteLoader();
        loader.setCommonParams(getCommonParams());
        loader.setOnGetCommentsListener(this);
        loader.loadComments(noteId, page);
    }

    //加载点赞用户
    private void loadLikes(String noteId) {
        NoteRemoteLoader remoteLoader = new NoteRemoteLoader();
        remoteLoader.setCommonParams(getCommonParams());
        remoteLoader.setOnGetLikeUserListener(this);
        // Also called after a successful like, so the avatar row picks up the new liker.
        remoteLoader.loadLikeUsers(noteId, 1, 6);
    }

    //加载笔记
    private void loadNote(String noteId, boolean isRefresh) {
        TravelApi api = new TravelApi();
        api.setOnGetNoteListener(this);
        api.setExtraParams(getCommonParams());
        api.loadDiary(noteId);
        // Set after the request is sent; onNoteLoaded reads it to choose between a full bind and a
        // details-only rebind.
        refreshing = isRefresh;
    }

    private void previewCover(DiaryBean bean, ImageView imageView, View view) {
        // The preview opens the same URL already loaded into the cover.
        openZoomImage(bean.pic_phone_616, imageView);
    }

    private void playVideo(ImageView imageView, DiaryBean diaryBean, View view) {
        // The inherited video opener takes an LkNote, so the bean is converted first.
        openVideo(imageView, ImageUrlHelper.toLkNote(diaryBean));
    }

    //进入编辑模式
    private void openEditor(DiaryBean bean,View view){
        // The editor receives only the note id and loads the rest itself.
        Intent intent = new Intent(getApplicationContext(), NoteUpdateActivity.class);
        intent.putExtra("did", bean.did);
        startActivity(intent);
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    //打开作者信息页
    private void openAuthorProfile(DiaryBean bean,View view) {
        // Reuses the comment-author handler with the note author's uid, so both lead to the same
        // profile screen.
        onCommentAuthorClick(bean.uid);
    }

    //进入地图
    private void openMap(DiaryBean bean,View view) {
        // The toast shows only when both coordinates are empty; if just one is empty the map still
        // opens and NoteMapActivity leaves that coordinate at 0.
        if ("".equals(bean.latitude)&&"".equals(bean.longitude)){
            Toast.makeText(this,"定位出错",Toast.LENGTH_SHORT).show();
        }else {
            Intent mapIntent = new Intent(getApplicationContext(), NoteMapActivity.class);
            // The key "DiaryBean" must match the one NoteMapActivity reads with
            // getParcelableExtra.
            mapIntent.putExtra("DiaryBean", bean);
            startActivity(mapIntent);
        }

    }

    private void openTravel(String oid,View view) {
        Intent intent = new Intent(getApplicationContext(), TravelContentActivity.class);
        intent.putExtra("oid", oid);
        startActivity(intent);
    }

    //关闭页面
    private void closePage(View view) {
        finish();
    }

    private LkComment buildReplyComment() {
        // Returns null before the note has loaded, and onCommentReplyClick then receives null.
        if (getDiary() == null) {
            return null;
        }
        DiaryBean diary = getDiary();
        LkComment replyComment = new LkComment();
        LkNote note = new LkNote();
        note.setId(diary.getId());
        replyComment.setLkNote(note);
        // A reply built here carries only the note id and type code 104, so it addresses the note
        // itself rather than another comment.
        replyComment.setCommentType(104);
        return replyComment;
    }

    private void followAuthor(String authorId) {
        // Without a login user id this opens the login screen and sends no request.
        if (getLoginUserId() == null || getLoginUserId().equals("")) {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        } else {
            //发送请求
            UserInfoRequest request = new UserInfoRequest(authorId, getCommonParams());
            request.setAction("follow");
            request.setOnFollowListener(this);
            request.requestUser();
            //锁定按钮
            findViewById(R.id.btn_unfollow).setEnabled(false);
        }
    }

    private void unfollowAuthor(String authorId) {
        if (getLoginUserId() == null || getLoginUserId().equals("")) {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        } else {
            //发送请求
            UserInfoRequest request = new UserInfoRequest(authorId, getCommonParams());
            request.setAction("unfollow");
            request.setOnFollowListener(this);
            request.requestUser();
            // Blocks repeated taps while the request runs; onUnfollowFailed enables it again.
            findViewById(R.id.btn_followed).setEnabled(false);
        }
    }

    /**
     * The two follow helpers always leave exactly one of the two buttons visible.
     */
    private void showFollowed() {
        findViewById(R.id.btn_unfollow).setVisibility(View.GONE);
        findViewById(R.id.btn_followed).setVisibility(View.VISIBLE);
    }

    private void showUnfollowed() {
        findViewById(R.id.btn_followed).setVisibility(View.GONE);
        findViewById(R.id.btn_unfollow).setVisibility(View.VISIBLE);
    }

    private void likeNote() {
        // Does nothing until the note has loaded; the result comes back in onLiked or onLikeError.
        if (getDiary() == null) {
            return;
        }
        DiaryBean diary = getDiary();
        TravelApi api = new TravelApi();
        api.setExtraParams(getCommonParams());
        api.setOnLikeListener(this);
        api.likeDiary(diary.getId());
    }

    //广播接收器
    private class NoteChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A "delete" type closes the page; any other type reloads the note in refresh mode,
            // and a broadcast with no extras is ignored.
            if (BroadcastActions.updateDiarybean.equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String id = bundle.getString("note_id");
                    if ("delete".equals(bundle.getString("type"))) {
                        Log.e("接受广播NoteDetail:::", "删除笔记" + id);
                        finish();
                    } else {
                        Log.e("接受广播NoteDetail:::", "刷新笔记" + id);
                        // The broadcast's id is only logged; the reload always uses this page's
                        // noteId.
                        loadNote(noteId, true);
                    }
                }
            }
        }
    }

    //广播接收器
    private class FollowStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // No user id is read, so any follow or unfollow broadcast updates this page's bean and
            // buttons; types other than the two cases are ignored.
            if (BroadcastActions.followerStatus.equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle == null)return;
                String action = bundle.getString("type");
                action = action==null?"":action;
                switch (action) {
                    case "follow":
                        if (getDiary()!=null)getDiary().setIs_followed(1);
                        showFollowed();
                        break;
                    case "unfollow":
                        if (getDiary()!=null)getDiary().setIs_followed(0);
                        showUnfollowed();
                        break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 201 reloads the first comment page; any OK result, once the note is loaded,
        // reports the count plus one, e.g. 5 becomes 6.
        if (resultCode == RESULT_OK) {
            if (requestCode == 201) {
                loadComments(noteId, 1);
            }
            if (getDiary() != null) {
                NoteUtils.updateCommentCount(noteId, commentCount + 1,this);
            }
        }
    }

    @Override
    public void onCommentsLoaded(int page, ArrayList<LkComment> comments) {
        showCommentList(true);
        // page moves forward only here, so a failed or empty load-more request leaves it
        // unchanged.
        this.page = page;
        // The first page replaces the list and clears the no-more-data state so load-more works
        // again; later pages append and stop the load-more spinner.
        if (page == 1) {
            commentAdapter.setComments(comments);
            refreshLayout.resetNoMoreData();
        } else {
            commentAdapter.addComments(comments);
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onLikeUsersLoaded(int page, ArrayList<LkLikedItem> items) {
        showLikedUsers(true);
        if (page == 1) {
            // The first page clears the existing avatars before adding, so reloads after a like do
            // not duplicate them.
            likeAdapter.getLikedItems().clear();
        }
        likeAdapter.getLikedItems().addAll(items);
        likeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLiked(String count, String message) {
        // Reloads the liked users and switches the button to the liked state; count must be a
        // decimal integer, because parseInt throws otherwise.
        loadLikes(noteId);
        ImageView likeButton = findViewById(R.id.ib_like);
        TextView likeText = findViewById(R.id.tv_note_like);
        likeButton.setImageResource(R.mipmap.src_like_already);
        likeText.setText("已赞");
        setLikedUsersCount(count);
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        NoteUtils.updateLikeCount(noteId, Integer.parseInt(count), this);
    }

    @Override
    public void onCommentCountLoaded(String commentCount, String likeCount) {
        String text="评论 ";
        // "0" leaves the label as "评论 " and commentCount at its old value; "12" gives "评论 12" and
        // commentCount 12.
        if (!commentCount.equals("0")){
            text += commentCount;
            this.commentCount = Integer.parseInt(commentCount);
        }
        commentCountView.setText(text);
        setLikedUsersCount(likeCount);
    }

    @Override
    public void onNoteClick(LkNote note) {
        
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_more_liked_users:
                Intent intent = new Intent(getApplicationContext(), NoteLikedUserListActivity.class);
                intent.putExtra("noteId", noteId);
                startActivity(intent);
                break;
            case R.id.ll_note_like:
                // Liking needs a login; otherwise the login screen opens.
                if (getLoginUserId()==null||"".equals(getLoginUserId())){
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                }else {
                    likeNote();
                }
                break;
            case R.id.ll_note_reply:
                // The bottom reply entry and the empty-comments area both start a reply to the
                // note itself.
                onCommentReplyClick(buildReplyComment());
                break;
            case R.id.rl_none:
                onCommentReplyClick(buildReplyComment());
                break;
            case R.id.btn_unfollow:
                followAuthor(authorId);
                break;
            case R.id.btn_followed:
                unfollowAuthor(authorId);
                break;
            // tv_comment, ll_note_share and ll_note_report are registered in setup but have no
            // case here, so their taps go to the superclass.
            default:
                super.onClick(view);
        }
    }

    @Override
    public void onLikeUsersError(int code, int extra, String message) {
        Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
        showLikedUsers(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The checks cover the early finish in onCreate, where neither receiver was registered.
        if (noteReceiver != null) unregisterReceiver(noteReceiver);
        if (followReceiver != null) unregisterReceiver(followReceiver);
    }

    @Override
    public void onLikeError(int code, String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCommentsError(int code, int extra, String message) {
        // Only stops the load-more spinner; page is unchanged, so the next load-more retries the
        // same page.
        refreshLayout.finishLoadMore();
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNoComments(int page) {
        // An empty first page shows the no-comments view; an empty later page marks the end so
        // load-more stops asking.
        if (page == 1) {
            showCommentList(false);
        } else {
            refreshLayout.finishLoadMore();
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    @Override
    public void onDeleteSuccess(LkComment comment, String message) {
        super.onDeleteSuccess(comment, message);
        //连根节点也删除的话要去减掉回复数
        if (comment.getLevel() == 1) {
            commentCount -= (comment.getRepliesCount() + 1);
        } else if (comment.getLevel() != 2) {
            comment.getLevel();
        }
        if (commentCount<1)commentCount = 0;
        //如果删除了最后一条评论就切换到无评论显示方式并且置零计数
        String text = "评论 ";
        // At zero the label drops its number, and the list stays visible only while the adapter
        // still holds items.
        if (commentCount == 0) {
            if (commentAdapter.getComments().size() > 0) {
                showCommentList(true);
            } else showCommentList(false);
        } else {
            text += commentCount;
            commentCountView.setText(text);
        }
        commentCountView.setText(text);
    }

    @Override
    public void onFollowFailed(int code, String message) {
        // Enables the follow button again so the user can retry.
        findViewById(R.id.btn_unfollow).setEnabled(true);
        Toast.makeText(this, "关注失败:" + message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onUnfollowFailed(int code, String message) {
        // Enables the unfollow button again so the user can retry.
        findViewById(R.id.btn_followed).setEnabled(true);
        Toast.makeText(this, "取消关注失败:" + message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNoLikeUsers(int isSuccess) {
        showLikedUsers(false);
    }

    @Override
    public void onNoteLoaded(DiaryBean diaryBean) {
        // A null bean is ignored, so on the first load the progress layer stays up.
        if (diaryBean != null) {
            setDiary(diaryBean);
            // Later comment, like and refresh requests use the id from the server.
            noteId = diaryBean.getId();
            authorId = diaryBean.uid;
            // A refresh rebinds only the details, so cover, avatar and click handlers from the
            // first bind stay in place.
            if (refreshing) {
                bindDetails(diaryBean);
            } else {
                bindNote(diaryBean);
                refreshLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.progress_layer).setVisibility(View.GONE);
                findViewById(R.id.ll_author_info).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onUnfollowSucceeded(int code, String message, String authorId) {
        // Updates the cached bean, shows the follow button, enables it and stores follow state 0
        // through NoteUtils.
        if (getDiary()!=null)getDiary().setIs_followed(0);
        showUnfollowed();
        findViewById(R.id.btn_unfollow).setEnabled(true);
        NoteUtils.setFollowState(0,this);
        Toast.makeText(this, "已取消关注", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFollowSucceeded(int code, String message, String id, int result) {
        // Updates the cached bean, shows the unfollow button, enables it and stores follow state 1
        // through NoteUtils.
        if (getDiary()!=null)getDiary().setIs_followed(1);
        showFollowed();
        findViewById(R.id.btn_followed).setEnabled(true);
        NoteUtils.setFollowState(1,this);
        Toast.makeText(this, "成功关注用户", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNoteError(int code, String message, String noteId) {
        // The page has nothing to show without the note, so it closes.
        Toast.makeText(this, "加载笔记数据失败", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onNoteNotFound(int code, String message, String id) {
        Toast.makeText(this, "笔记不存在", Toast.LENGTH_SHORT).show();
        finish();
    }


}
