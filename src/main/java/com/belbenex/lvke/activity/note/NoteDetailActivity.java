/*
 * Shows travel notes in detail: a swipeable pager of note pages passed in through the intent, plus
 * the selected note's text, location, like state, liker avatars and paged comments. Selecting a
 * pager page calls loadNoteFull for that page's note key. onNoteLoaded then binds the note and
 * starts the comment and liker loads, and their callbacks fill the two lists. Reaching the last
 * page requests the next page of notes for the same travel, and the loading flag makes selections
 * skip loading until a notes callback clears it. The partialRefresh flag, set by whichever note
 * load ran last, decides whether a loaded note rebinds everything or only its address and content.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.net.api.TravelApi;
import app.net.api.NoteRemoteLoader;
import app.broadcast.BroadcastActions;
import app.listener.ImageTurnListener;
import app.listener.travel.TravelListener;
import app.travel.note.NotePicPagerAdapter;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.login.LoginActivity;
import com.belbenex.lvke.activity.message.NoteLikedUserListActivity;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.DiaryBean;
import com.belbenex.lvke.bean.TransactionForPageTurnBean;
import com.belbenex.lvke.bean.base.LkComment;
import com.belbenex.lvke.bean.base.LkLikedItem;
import com.belbenex.lvke.bean.base.LkNote;
import com.belbenex.lvke.bean.base.LkPicture;
import com.belbenex.lvke.bean.base.LkTravel;
import com.belbenex.lvke.bean.base.LkVideo;
import com.belbenex.lvke.utils.NoteUtils;

import java.util.ArrayList;

/**
 * Implements the loader listener interfaces, so every network request started here reports its
 * result back to this activity instance.
 */
public class NoteDetailActivity extends NoteDetailActivity2 implements TravelApi.NoteListener,
        NoteRemoteLoader.CommentsListener, TravelApi.LikeListener, NoteRemoteLoader.LikeUserListener,
        TravelListener, ImageTurnListener {
    /**
     * Set by onCommentCountLoaded and reduced in onDeleteSuccess, where it is clamped at zero;
     * onActivityResult passes one more than this value to NoteUtils.
     */
    private int commentCount;   // 评论数
    private ViewPager pager;
    private NotePicPagerAdapter pagerAdapter;

    /**
     * Taken from the "note_key" extra; it picks the first pager page shown and is used for the
     * first full load.
     */
    private String noteKey;
    /**
     * The did of the most recently loaded DiaryBean, used for comments, likes, the liker list and
     * broadcast refreshes; it is null until the first onNoteLoaded.
     */
    private String noteId;

    /**
     * Passed unchanged to getTravelDetail, together with travelId, whenever more notes are
     * requested.
     */
    private String filterParams;
    private String travelId;
    private LinearLayout reportLayout;

    // 已加载的帖子页码
    private int currentPage = 1;
    /**
     * True from loadNotes until one of the travel-notes callbacks clears it; while set,
     * onPageSelected does not load the selected note; currentPage holds the last page merged into
     * the pager, and the next request is currentPage + 1.
     */
    private boolean loading = false;

    // 如果只要加载部分数据
    private boolean partialRefresh;

    /**
     * Kept in a field so that onDestroy can unregister the same instance.
     */
    private NoteBroadcastReceiver receiver;
    private SmartRefreshLayout refreshLayout;
    private TextView commentCountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 处理传递过来的旅程动态数据
        ArrayList<TransactionForPageTurnBean> travelNotes = getIntent().getParcelableArrayListExtra("notesList");
        // Type "2" entries are removed before the list reaches the adapter, so pager positions and
        // the indices used in selectCurrentNote both refer to the filtered list.
        removeUnsupportedNotes(travelNotes);
        currentPage = getIntent().getIntExtra("currentPage", 1);
        filterParams = getIntent().getStringExtra("filterParams");
        travelId = getIntent().getStringExtra("travel_id");

        // 如果点击查看图片的时候，给定了具体的帖子key，则直接到达
        noteKey = getIntent().getStringExtra("note_key");
        // A missing extra becomes "", which is treated as an error with a toast and finish();
        // finish() does not return from onCreate, so the rest of the setup still runs.
        if (noteKey == null) noteKey = "";
        if (noteKey.equals("")) {
            Toast.makeText(getApplicationContext(), "数据出错，无法正常显示(id='')", Toast.LENGTH_SHORT).show();
            finish();
        }

        setContentView(R.layout.activity_note_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // 点击左上角返回按钮，返回上一层
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));

        pager = findViewById(R.id.pager_view);
        pagerAdapter = new NotePicPagerAdapter(this);
        // The adapter keeps the same order as travelNotes, so index i found in selectCurrentNote
        // is pager position i.
        pagerAdapter.pages.addAll(travelNotes);
        pagerAdapter.setListener(this);
        pager.setAdapter(pagerAdapter);

        refreshLayout = findViewById(R.id.refreshLayout);
        // The main content stays hidden behind the progress layer until the first full load
        // completes in onNoteLoaded.
        refreshLayout.setVisibility(View.GONE);
        findViewById(R.id.progress_layer).setVisibility(View.VISIBLE);

        RecyclerView commentListView = findViewById(R.id.rv_comment_list);
        // 设置添加或删除item时的动画
        // 这里使用默认动画
        commentListView.setItemAnimator(new DefaultItemAnimator());
        // 设置布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        commentListView.setLayoutManager(linearLayoutManager);
        // Nested scrolling is off, so the list scrolls with its parent layout, and paging through
        // comments is driven by the refresh layout's load-more.
        commentListView.setFocusableInTouchMode(false);
        commentListView.setNestedScrollingEnabled(false);

        // 设置适配器
        commentListView.setAdapter(commentAdapter);

        // 点赞用户头像列表部分
        RecyclerView likeUsersListView = findViewById(R.id.rv_like_list);
        LinearLayoutManager ms = new LinearLayoutManager(this);
        // Liker avatars are laid out as a single horizontal row.
        ms.setOrientation(LinearLayoutManager.HORIZONTAL);
        likeUsersListView.setLayoutManager(ms);
        likeUsersListView.setNestedScrollingEnabled(false);
        likeUsersListView.setAdapter(likeAdapter);

        commentCountView = findViewById(R.id.tv_comment);
        // Each of these views sends its clicks to onClick, which handles some ids itself and
        // passes the rest to the superclass.
        findViewById(R.id.rl_none).setOnClickListener(this);
        findViewById(R.id.btn_more_liked_users).setOnClickListener(this);
        findViewById(R.id.ll_note_like).setOnClickListener(this);
        findViewById(R.id.ll_note_reply).setOnClickListener(this);
        findViewById(R.id.ll_note_share).setOnClickListener(this);
        findViewById(R.id.ll_note_report).setOnClickListener(this);

        // 自己的帖子不能举报，在bindDiary中隐藏
        reportLayout = findViewById(R.id.ll_note_report);

        receiver = new NoteBroadcastReceiver();
        // 笔记被删除或更新时会收到广播
        registerReceiver(receiver, new IntentFilter(BroadcastActions.updateDiarybean));

        // Pull-down refresh is disabled; only pull-up load-more is active, and it fetches the next
        // comment page.
        refreshLayout.setEnableRefresh(false);
        // 上拉加载评论
        refreshLayout.setOnLoadMoreListener(layout -> onLoadMore(layout));

        // The full load for the initial key starts before the pager is moved; setCurrentItem in
        // selectCurrentNote runs before the page listener is attached, so it does not start a
        // second load.
        loadNoteFull(noteKey);
        selectCurrentNote(travelNotes);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The last page has no next bean, so its own height is used; otherwise the height
                // blends toward the next page, e.g. heights 600 and 900 at offset 0.5 give 750.
                if (position == pagerAdapter.pages.size() - 1) {
                    setPagerHeight(calculatePageHeight(pagerAdapter.pages.get(position)));
                } else {
                    // 找到当前的和下一个bean
                    TransactionForPageTurnBean thisBean = pagerAdapter.pages.get(position);
                    TransactionForPageTurnBean nextBean = pagerAdapter.pages.get(position + 1);
                    interpolatePagerHeight(thisBean, nextBean, positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // While a notes request is pending, the selection shows a toast and returns, so
                // neither the selected note nor another notes page is loaded for it.
                if (loading) {
                    Toast.makeText(NoteDetailActivity.this, "正在加载数据，请稍候~", Toast.LENGTH_SHORT).show();
                    return;
                }
                TransactionForPageTurnBean onePageBean = pagerAdapter.pages.get(position);
                if (onePageBean != null) {
                    loadNoteFull(onePageBean.getNoteKey());
                }
                // 到最后一个item的时候开始加载更多的帖子
                if (position == pagerAdapter.pages.size() - 1) {
                    loadNotes(currentPage + 1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private void interpolatePagerHeight(TransactionForPageTurnBean thisBean, TransactionForPageTurnBean nextBean, float progress) {
        int thisHeight = calculatePageHeight(thisBean);
        int nextHeight = calculatePageHeight(nextBean);
        // Linear blend: progress 0 gives thisHeight and 1 gives nextHeight; e.g. 600 and 900 at
        // progress 0.25 give 675.
        int realHeight = (int) (thisHeight * (1.f - progress)  + nextHeight * progress);
        setPagerHeight(realHeight);
    }

    /**
     * Full rebind: the toolbar title, edit or report visibility by ownership, the like icon and
     * text, then the address and content.
     */
    private void bindDiary(DiaryBean diaryBean) {
        setToolbarTitle(diaryBean);

        // 设置编辑按钮，如果是自己，则可以编辑
        LinearLayout editBtn = findViewById(R.id.ll_note_edit);
        // equals is called on the note's uid, so uid must not be null; the owner gets the edit
        // button wired to openEditor, and the report button is hidden.
        if (diaryBean.uid.equals(getLoginUserId())) {
            reportLayout.setVisibility(View.GONE);
            editBtn.setVisibility(View.VISIBLE);
            editBtn.setOnClickListener(v -> openEditor(diaryBean, v));
        } else {
            reportLayout.setVisibility(View.VISIBLE);
            editBtn.setVisibility(View.GONE);
        }

        // 已赞与否的图标
        ImageView isLikeImage = findViewById(R.id.ib_like);
        // 已赞与否的文字提示
        TextView isLikeView = findViewById(R.id.tv_note_like);
        // Only isliked == 1 shows the liked state; any other value shows the unliked icon and
        // text.
        if (diaryBean.isliked == 1) {
            isLikeImage.setImageResource(R.mipmap.src_like_already);
            isLikeView.setText("已赞");
        } else {
            isLikeImage.setImageResource(R.mipmap.src_note_like);
            isLikeView.setText("点赞");
        }

        bindAddressAndContent(diaryBean);
    }

    /**
     * Also called on its own when partialRefresh is set, so a refresh leaves title, buttons and
     * like state as they were.
     */
    private void bindAddressAndContent(DiaryBean diaryBean) {
        LinearLayout addressLayout = findViewById(R.id.ll_note_address);
        TextView addressText = findViewById(R.id.tv_note_address);
        // A null or empty location hides the whole address row, including its map click.
        if (diaryBean.location != null && !diaryBean.location.equals("")) {
            addressLayout.setVisibility(View.VISIBLE);
            addressText.setText(diaryBean.location);
            // 点击坐标的时候，弹出地图并将该点可视化
            addressLayout.setOnClickListener(v -> openMap(diaryBean, v));
        } else {
            addressLayout.setVisibility(View.GONE);
        }
        // 发布日期、文字内容
        TextView createDate = findViewById(R.id.tv_create_date);
        createDate.setText(diaryBean.create_at);
        TextView content = findViewById(R.id.tv_content);
        content.setText(diaryBean.content);
        // Only an exactly empty content hides the text view; null content is not equal to "", so
        // the view stays visible.
        if ("".equals(diaryBean.content)) content.setVisibility(View.GONE);
        else content.setVisibility(View.VISIBLE);
    }

    private void setToolbarTitle(DiaryBean diaryBean) {
        // 动态所属的旅程名称
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(diaryBean.travelname);
    }

    /**
     * Returns null when no note is bound; otherwise a comment carrying only the note id and
     * comment type 104, which onClick hands to onCommentReplyClick.
     */
    private LkComment buildReplyComment() {
        // 如果当前视图没有关联帖子的话，直接返回空
        if (getDiary() == null) return null;
        DiaryBean diary = getDiary();
        LkComment comment = new LkComment();
        LkNote lkNote = new LkNote();
        lkNote.setId(diary.getId());
        comment.setLkNote(lkNote);
        comment.setCommentType(104);
        return comment;
    }

    // 按屏幕宽度等比例计算页面高度
    private int calculatePageHeight(TransactionForPageTurnBean pageView) {
        if (pageView == null) return 0;
        // 等比例缩放，此处测量视图宽度为屏幕宽度
        int width = (int) App.screenWidth;
        // 如果给定的数值为空，直接返回
        if (pageView.getWidth() == 0 || pageView.getHeight() == 0) return 0;
        return (int) ((float) width / pageView.getWidth() * pageView.getHeight());
    }

    /**
     * Used by the broadcast receiver: loadDiary fetches by note id, and partialRefresh is set
     * right after the request starts; onNoteLoaded reads the flag when the response arrives.
     */
    private void loadNoteDetailOnly(String noteKey) {
        TravelApi api = new TravelApi();
        api.setOnGetNoteListener(this);
        api.setExtraParams(getCommonParams());
        api.loadDiary(noteKey);
        partialRefresh = true;
    }

    /**
     * loadDiaryByNoteKey fetches by note key and clears partialRefresh, so onNoteLoaded rebinds
     * everything and reloads comments and likers.
     */
    private void loadNoteFull(String noteKey) {
        TravelApi api = new TravelApi();
        api.setOnGetNoteListener(this);
        api.setExtraParams(getCommonParams());
        api.loadDiaryByNoteKey(noteKey);
        partialRefresh = false;
    }

    private void openEditor(DiaryBean diaryBean, View view) {
        Intent intentEdit = new Intent(getApplicationContext(), NoteUpdateActivity.class);
        // The editor receives only the note's did.
        intentEdit.putExtra("did", diaryBean.did);
        startActivity(intentEdit);
        // 界面切换的淡入淡出动画
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void openMap(DiaryBean diaryBean, View view) {
        // The map opens unless both latitude and longitude are exactly ""; the whole DiaryBean
        // travels as the "DiaryBean" extra.
        if (!"".equals(diaryBean.latitude) || !"".equals(diaryBean.longitude)) {
            Intent intent = new Intent(getApplicationContext(), NoteMapActivity.class);
            intent.putExtra("DiaryBean", diaryBean);
            startActivity(intent);
        } else {
            Toast.makeText(this, "定位出错", Toast.LENGTH_SHORT).show();
        }
    }

    private void onNavigationClick(View v) {
        finish();
    }

    private void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // page is the last comment page recorded by onCommentsLoaded, so load-more asks for the
        // page after it.
        loadComments(noteId, page + 1);
    }

    // 加载指定页的评论
    private void loadComments(String noteid, int p) {
        // Clears any earlier no-more-data state, so load-more works again, for example after page
        // 1 is reloaded for a newly selected note.
        this.refreshLayout.resetNoMoreData();
        NoteRemoteLoader n = new NoteRemoteLoader();
        n.setCommonParams(getCommonParams());
        n.setOnGetCommentsListener(this);
        n.loadComments(noteid, p);
    }

    private void loadLikeUsers(String noteId) {
        // 加载点赞用户头像列表数据
        NoteRemoteLoader n = new NoteRemoteLoader();
        n.setCommonParams(getCommonParams());
        n.setOnGetLikeUserListener(this);
        // Requests page 1 with a size argument of 6 for the avatar row.
        n.loadLikeUsers(noteId, 1, 6);
    }

    private void loadNotes(int pageNo) {
        // 加载更多动态
        app.net.api.travel.TravelApi travelApi = new app.net.api.travel.TravelApi();
        travelApi.setExtraParams(getCommonParams());
        travelApi.setOnGetNotesListener(this);
        travelApi.getTravelDetail(travelId, pageNo, filterParams);
        // Stays true, with the progress shown, until onTravelNotesLoaded, onTravelNotesEmpty,
        // onTravelNotesError or onTravelInfoLoaded clears it.
        loading = true;
        setProgressVisible(true);
    }

    /**
     * 移除类型为"2"的帖子
     *
     * @param travelNotes 旅程动态列表数据
     */
    private void removeUnsupportedNotes(ArrayList<TransactionForPageTurnBean> travelNotes) {
        // The list is changed in place; null entries are kept.
        for (int i = 0; i < travelNotes.size(); i++) {
            TransactionForPageTurnBean bean = travelNotes.get(i);
            if (bean == null) continue;
            if ("2".equals(bean.getNoteType())){
                travelNotes.remove(bean);
                // Stepping back after a removal re-checks the element that shifted into index i,
                // e.g. types ["2","2","1"] lose both "2" entries.
                i--;
            }
        }
    }

    // 设置pager的高度
    private void setPagerHeight(int h) {
        // The cast requires the pager's layout params to be LinearLayout.LayoutParams, otherwise
        // it throws ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pager.getLayoutParams();
        params.height = h;
        pager.setLayoutParams(params);
    }

    /**
     * Selects the first bean whose key equals noteKey; with no match the pager stays at position
     * 0.
     */
    private void selectCurrentNote(ArrayList<TransactionForPageTurnBean> notes) {
        for (int i = 0; i < notes.size(); i++) {
            TransactionForPageTurnBean bean = notes.get(i);
            if (bean == null) continue;
            if (this.noteKey.equals(bean.getNoteKey())) {
                // 直接置为选择状态
                pager.setCurrentItem(i, false);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_more_liked_users:
                // 进入点赞用户列表
                Intent intent = new Intent(getApplicationContext(), NoteLikedUserListActivity.class);
                intent.putExtra("noteId", noteId);
                startActivity(intent);
                break;
            case R.id.ll_note_like:
                // 点赞，如果没有登陆，则需要跳转至登陆界面
                if (getLoginUserId() == null || "".equals(getLoginUserId())) {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    break;
                }
                likeNote();
                break;
            case R.id.ll_note_reply:
            // Both the reply button and rl_none open the reply flow; buildReplyComment gives null
            // when no note is bound yet.
            case R.id.rl_none:
                // 回复帖子
                onCommentReplyClick(buildReplyComment());
                break;
            default:
                // Every other id, including share and report, is handled by the superclass.
                super.onClick(v);
        }
    }

    private void likeNote() {
        // 如果当前视图没有关联帖子的话，直接返回
        if (getDiary() == null) return;
        TravelApi api = new TravelApi();
        api.setExtraParams(getCommonParams());
        api.setOnLikeListener(this);
        api.likeDiary(getDiary().getId());
    }

    /**
     * Reloads the avatar row, shows the liked state, updates the liked count and the server
     * message, then passes the count to NoteUtils; likeCount must be a decimal integer, or
     * Integer.parseInt throws NumberFormatException.
     */
    @Override
    public void onLiked(String likeCount, String message) {
        // 当点赞完成后，更新头像列表
        loadLikeUsers(noteId);
        // 已赞与否的图标
        ImageView isLikedImage = findViewById(R.id.ib_like);
        TextView isLikedView = findViewById(R.id.tv_note_like);
        isLikedImage.setImageResource(R.mipmap.src_like_already);
        isLikedView.setText("已赞");
        setLikedUsersCount(likeCount);
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        NoteUtils.updateLikeCount(noteId,
                Integer.parseInt(likeCount),
                this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK counts; request code 201 reloads comment page 1, and for any OK result
        // with a bound note NoteUtils receives commentCount + 1, while the field itself stays
        // unchanged.
        if (resultCode == RESULT_OK) {
            // 首先应该检查评论的情况
            if (requestCode == 201) loadComments(noteId, 1);
            // 其次就是更新评论数
            if (getDiary() == null) return;
            int commentcount = commentCount + 1;
            NoteUtils.updateCommentCount(noteId,
                    commentcount,
                    this);
        }
    }

    @Override
    public void onTravelNotesError(int currentPage, int errCode, String errorMessage) {
        setProgressVisible(false);
        loading = false;
    }

    @Override
    public void onTravelNotesLoaded(int page, ArrayList<LkNote> notes) {
        loading = false;
        ArrayList<TransactionForPageTurnBean> pages = convertNotes(notes);
        removeUnsupportedNotes(pages);
        pagerAdapter.pages.addAll(pages);
        pagerAdapter.notifyDataSetChanged();
        currentPage = page;
        setProgressVisible(false);
    }

    @Override
    public void onNoteNotFound(int code, String errorMessage, String url) {
        Toast.makeText(getApplicationContext(), "笔记不存在", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onNoteError(int code, String errorMessage, String requestUrl) {
        Toast.makeText(getApplicationContext(), "加载笔记数据失败", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onNoteLoaded(DiaryBean diaryBean) {
        // A null note is ignored; otherwise it is stored as the current diary and its did becomes
        // noteId for the later loads.
        if (diaryBean == null) return;
        this.setDiary(diaryBean);
        this.noteId = diaryBean.did;
        // A partial refresh only rebinds address and content; a full load rebinds everything,
        // reloads comments and likers, and reveals the content.
        if (partialRefresh) {
            bindAddressAndContent(diaryBean);
        } else {
            bindDiary(diaryBean);
            // 加载评论列表
            loadComments(noteId, 1);
            // 加载点赞用户的列表
            loadLikeUsers(noteId);
            // 加载完成之后显示主界面
            findViewById(R.id.progress_layer).setVisibility(View.GONE);
            findViewById(R.id.refreshLayout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLikeError(int code, String errorMessage) {
        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNoComments(int p) {
        // No comments on page 1 hides the list; on a later page it marks no more data, and
        // loadComments clears that mark on its next call.
        if (p == 1) showCommentList(false);
        else refreshLayout.finishLoadMoreWithNoMoreData();
    }

    @Override
    public void onCommentsLoaded(int p, ArrayList<LkComment> list) {
        // 加载到了评论数据，则显示出来
        showCommentList(true);
        // Recorded so onLoadMore can request the next page.
        page = p;
        // 如果是第一页数据
        if (p == 1) {
            // Page 1 replaces the list, later pages append and end the load-more animation.
            commentAdapter.setComments(list);
        } else {
            commentAdapter.addComments(list);
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onCommentCountLoaded(String count, String likeCount) {
        // 总评论数为0 则显示为评论
        String temp = "评论 ";
        // When the count is "0", commentCount is reset to zero. Any other value must parse
        // as an integer.
        if (!count.equals("0")) {
            temp = "评论 " + count;
            // 首先要设置评论数
            commentCount = Integer.parseInt(count);
        } else {
            commentCount = 0;
        }
        // 更新评论的总数
        commentCountView.setText(temp);
        // The like count from the same response updates the liked users count.
        setLikedUsersCount(likeCount);
    }

    @Override
    public void onCommentsError(int page, int code, String errorMessage) {
        // Ends the load-more animation even when the failed request was for page 1.
        refreshLayout.finishLoadMore();
        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDeleteSuccess(LkComment comment, String replyContent) {
        super.onDeleteSuccess(comment, replyContent);
        // Deleting a level 1 comment removes it and its replies, e.g. 10 with 3 replies becomes 6;
        // levels 0 and 2 leave the count unchanged.
        if (comment.getLevel() == 1) {
            commentCount -= (comment.getRepliesCount() + 1);
        } else if (comment.getLevel() == 2) {
            // 无需调整计数
        } else if (comment.getLevel() == 0) {
            // 无需调整计数
        }
        // 计数可能出现负数，故需要调整
        if (commentCount < 1) commentCount = 0;
        String temp = "评论 ";
        // At zero the label has no number, and the list stays visible while the adapter still
        // holds comments.
        if (commentCount == 0) {
            // 如果计数器为空，如果相应的带评论列表不空，依旧显示
            if (commentAdapter.getComments().size() > 0) {
                showCommentList(true);
            } else {
                showCommentList(false);
            }
        } else {
            temp = "评论 " + commentCount;
            commentCountView.setText(temp);
        }
        commentCountView.setText(temp);
    }

    @Override
    public void onLikeUsersLoaded(int p, ArrayList<LkLikedItem> list) {
        showLikedUsers(true);
        // Page 1 clears the row first, so the reload after a like replaces the avatars instead of
        // duplicating them.
        if (p == 1) {
            likeAdapter.getLikedItems().clear();
        }
        likeAdapter.getLikedItems().addAll(list);
        likeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNoLikeUsers(int p) {
        // No likers hides the avatar row.
        showLikedUsers(false);
    }

    @Override
    public void onLikeUsersError(int type, int code, String errorMessage) {
        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
        showLikedUsers(false);
    }

    @Override
    public void onPageVideoClick(ImageView imageView, TransactionForPageTurnBean bean) {
        // The pager bean is turned into a minimal note so openVideo can use it.
        LkNote note = buildNoteFromBean(bean);
        openVideo(imageView, note);
    }

    /**
     * Only the picture size, picture URL and video URL are set; the note has no id.
     */
    private LkNote buildNoteFromBean(TransactionForPageTurnBean bean) {
        LkNote lkNote = new LkNote();
        LkPicture picture = new LkPicture();
        LkVideo video = new LkVideo();
        picture.setWidth(bean.getWidth());
        picture.setHeight(bean.getHeight());
        picture.setUrl(bean.getImageUrl());
        video.setUrl(bean.getVideoUrl());
        lkNote.setImage(picture);
        lkNote.setVideo(video);
        return lkNote;
    }

    @Override
    public void onPagePictureClick(ImageView imageView, TransactionForPageTurnBean bean) {
        String url = bean.getImageUrl();
        // A null or empty image URL opens nothing.
        if (url == null || "".equals(url)) return;
        openZoomImage(url, imageView);
    }

    @Override
    public void onTravelInfoLoaded(LkTravel travel, int totalNumberOfNotes) {
        // Clears loading and progress like the other notes callbacks.
        setProgressVisible(false);
        loading = false;
    }

    @Override
    public void onTravelNotesEmpty(int page) {
        // currentPage is left unchanged, so selecting the last page again asks for the same page.
        setProgressVisible(false);
        loading = false;
        Toast.makeText(this , "到结尾了~", Toast.LENGTH_SHORT).show();
    }

    /**
     * On an update broadcast, type "delete" closes the screen and any other type partially reloads
     * the displayed note.
     */
    private class NoteBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadcastActions.updateDiarybean.equals(action)) {
                Bundle bundle = intent.getExtras();
                // A broadcast without extras is ignored.
                if (bundle == null) return;
                String id = bundle.getString("note_id");
                String type = bundle.getString("type");
                if ("delete".equals(type)) {
                    Log.e("__接受广播NoteDetail_", "删除笔记" + id);
                    // 笔记已删除，直接结束当前页面
                    finish();
                } else {
                    // 自动刷新数据项
                    Log.e("__接受广播NoteDetail_", "刷新笔记" + id);
                    // The reload uses noteId of the displayed note, not the broadcast id, so any
                    // update broadcast refreshes the current note.
                    loadNoteDetailOnly(noteId);
                }
            }
        }
    }
}
