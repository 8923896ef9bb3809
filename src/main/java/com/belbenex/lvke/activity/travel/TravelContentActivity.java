/*
 * Shows one travel journal as a paged list of notes under a collapsing cover header, and lets the
 * user open, like, comment on, collect, share and auto-play them. onCreate builds the views,
 * registers two broadcast receivers and requests page 1 of the notes plus the directory data.
 * Results come back through the TravelListener callbacks, which fill the adapter, advance `page`
 * and clear `loading`. Collect requests are guarded by `collecting` until a collect callback
 * arrives. Broadcasts from other screens patch single notes, reload the list, reload the travel
 * info, or close the screen when this travel is deleted.
 */
package com.belbenex.lvke.activity.travel;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.travel.note.DetailNoteAdapter;
import app.net.api.TravelApi;
import app.broadcast.BroadcastActions;
import app.listener.NoteStateListener;
import app.listener.NoteViewListener;
import app.listener.travel.TravelListener;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.login.LoginActivity;
import com.belbenex.lvke.activity.note.NoteDetailActivity;
import com.belbenex.lvke.activity.publish.DiaryPublishActivity;
import com.belbenex.lvke.activity.user.PersonalHomeActivity;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.TransferDataBean;
import com.belbenex.lvke.bean.base.LkNote;
import com.belbenex.lvke.bean.base.LkNoteExtra;
import com.belbenex.lvke.bean.base.LkTravel;
import com.belbenex.lvke.bean.base.LkUser;
import com.belbenex.lvke.dialog.CommentDialog;
import com.belbenex.lvke.utils.AppConfig;
import com.belbenex.lvke.utils.BitmapUtils;
import com.belbenex.lvke.utils.GlideHelper;
import com.belbenex.lvke.utils.ShareUtils;
import com.belbenex.refreshlayout.util.StatusBarUtil;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

public class TravelContentActivity extends TravelDirectoryBaseActivity implements NoteStateListener, View.OnClickListener, TravelListener, TravelApi.CollectListener, NoteViewListener {
    /**
     * Holds the notes on screen and owns the header view; its data list is what note detail
     * receives, what auto-play counts and what broadcasts patch.
     */
    private DetailNoteAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    Toolbar toolbar;
    /**
     * Last page number that actually loaded; only onTravelNotesLoaded changes it, so after an
     * empty or failed page the next load-more asks for the same page again (page 3 loaded, page 4
     * fails, next request is still 4).
     */
    private int page = 1;
    /**
     * While true, the list's touch listener consumes every touch; each notes callback sets it back
     * to false.
     */
    private boolean loading = false;
    /**
     * Set just before a collect toggle is sent and cleared by onCollected, onCancelCollected or
     * onCollectError; while set, taps on the collect menu item are ignored.
     */
    private boolean collecting = false;
    /**
     * Inflated on the first menu open and then reused, so collect state written by
     * updateCollectButton stays on it between popups.
     */
    private View menuView;
    private UserChangeReceiver noteReceiver;
    private TravelReceiver travelReceiver;
    /**
     * Defaults to an empty string; when it equals "PersonHome" the author avatar is left without a
     * click handler.
     */
    private String fromActivity;
    private ImageView backButton;

    @Override
    public void onTravelInfoLoaded(LkTravel travel, int noteCount) {
        // The travel is stored before loadTravelDetail runs because that method reads the stats
        // from getTravel(), not from its argument.
        this.setTravel(travel);
        this.loadTravelDetail(travel, true);
    }

    @Override
    public void onNoteOpen(final LkNote bean) {
        // Type "2" notes open the directory drawer instead of a detail screen.
        if ("2".equals(bean.getNoteType())) {
            toggleDirectoryDrawer();
        } else {
            // The detail screen gets the travel id, the note key, the current group-date filter,
            // the last loaded page and the adapter's current list passed through convertNotes.
            Intent bundle = new Intent(getApplicationContext(), NoteDetailActivity.class);
            bundle.putExtra("travel_id", getTravelId());
            bundle.putExtra("note_key", bean.getKey());
            bundle.putExtra("filterParams", getGroupDate());
            bundle.putExtra("currentPage", page);
            bundle.putParcelableArrayListExtra("notesList", convertNotes((ArrayList) adapter.getData()));
            startActivity(bundle);
        }
    }

    @Override
    public void onNoteViewClick(View view, LkNote bean) {

    }

    @Override
    public void onNoteVideoClick(View view, LkNote bean) {
        openVideo(view, bean);
    }

    @Override
    public void onNoteLike(LkNote bean) {
        // A null or empty login user id counts as logged out and goes to the login screen instead.
        if (getLoginUserId() == null || "".equals(getLoginUserId())) {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        } else {
            likeNote(bean);
        }
    }

    /**
     * Sends a like for the note; on success the count string is parsed with Integer.parseInt, so a
     * non-numeric count throws NumberFormatException, and the row is refreshed even when the note
     * has no extra.
     */
    private void likeNote(LkNote bean) {
        TravelApi api = new TravelApi();
        api.setExtraParams(getCommonParams());
        api.setOnLikeListener(new TravelApi.LikeListener() {
            @Override
            public void onLiked(String count, String attitude) {
                LkNoteExtra extra = bean.getNoteExtra();
                if (extra != null) {
                    extra.setLikedCnt(Integer.parseInt(count));
                    extra.setIsLiked(1);
                }
                adapter.refreshNote(bean);
            }

            @Override
            public void onLikeError(int errorCode, String errorMsg) {
                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();

            }
        });
        api.likeDiary(bean.getId());
    }

    @Override
    public void onTravelNotesEmpty(int page) {
        // Stops the footer and marks that no more data exists, which blocks further load-more
        // until onTravelNotesLoaded calls resetNoMoreData.
        refreshLayout.finishLoadMore();
        refreshLayout.finishLoadMoreWithNoMoreData();
        loading = false;
        // Only an empty first page means the travel has no notes; an empty later page just ends
        // paging.
        if (page == 1) {
            setProgressVisible(false);
            LkUser author = getTravel() != null ? getTravel().getAuthor() : null;
            // The author of the travel, matched by uid against the login user, gets a clickable
            // prompt to add photos; everyone else gets a plain message.
            if (getTravel() != null && author != null && getLoginUserId() != null && getLoginUserId().equals(author.getUid())) {
                showDetailTips(true, "没有照片，点击添加>>", view -> onAddPhotoClicked(view));
            } else {
                showDetailTips(true, "这篇游记还没有上传照片哦~~", null);
            }
        }
    }

    private void onAddPhotoClicked(View view) {
        publishDiary();
    }

    @Override
    public void onNoteComment(LkNote bean) {
        if (getLoginUserId() == null || "".equals(getLoginUserId())) {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        } else {
            // The dialog receives the note id and the common request params so it can post the
            // comment itself.
            TransferDataBean data = new TransferDataBean();
            data.setDid(bean.getId());
            data.setCommonParams(getCommonParams());
            final CommentDialog dialog = new CommentDialog();
            dialog.setTransferData(data);
            // Runs only after the dialog reports a successful send; the dialog is passed along so
            // its input text can still be read.
            dialog.setOnSendSuccessListener(() -> onCommentSent(bean, dialog));
            dialog.show(getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Updates the note locally after a comment: the count goes up by one, and when the logged-in
     * user is the travel's author and the note has no content yet, the comment text becomes its
     * content.
     */
    private void onCommentSent(LkNote item, CommentDialog dialog) {
        LkNoteExtra extra = item.getNoteExtra();
        extra.setCommentCnt(extra.getCommentCnt() + 1);
        String content = dialog.getInputText();
        if (getTravel() != null) {
            LkUser author = getTravel().getAuthor();
            if (author != null && getLoginUserId().equals(author.getUid())) {
                if (item.getContent() == null || "".equals(item.getContent()))
                    item.setContent(content);
            }
        }
        // Only type "0" notes have their row redrawn here.
        if (item.getNoteType().equals("0"))
            adapter.refreshNote(item);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_detail);
        toolbar = findViewById(R.id.toolbar);
        backButton = findViewById(R.id.bt_back);
        // 获取其他Activity传递过来的数据
        Intent intent = getIntent();
        // A missing extra becomes an empty string.
        fromActivity = intent.getStringExtra("from_activity");
        if (fromActivity == null) {
            fromActivity = "";
        }
        //设置toolbar属性
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            //设置返回键启用
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        backButton.setOnClickListener(view -> onBackClicked(view));

        // Wires the directory drawer to its drawer layout and list container.
        setupDirectory(R.id.layout_drawer, R.id.ll_travel_directory);

        //找到各组建对应的id
        refreshLayout = findViewById(R.id.refreshLayout);
        // This activity is both the adapter's presenter and its item listener, so the note
        // callbacks above are called from adapter rows.
        adapter = new DetailNoteAdapter(R.layout.travel_detail_note);
        adapter.setPresenter(this);
        adapter.setOnLkNoteItemClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setAdapter(adapter);
        //加载中时拦截列表的触摸事件
        recyclerView.setOnTouchListener((view, motionEvent) -> shouldInterceptTouch(view, motionEvent));
        setupDirectoryList(recyclerView);

        //设置header
        View header = LayoutInflater.from(getApplicationContext()).inflate(R.layout.travel_detail_header, recyclerView, false);
        // The header is added to the adapter and also handed to setHeaderView; loadTravelDetail
        // later finds it again through adapter.getHeaderLayout().
        adapter.addHeaderView(header);
        setHeaderView(header);
        //加载更多功能的代码
        refreshLayout.setOnLoadMoreListener(refreshLayout -> onLoadMore(refreshLayout));
        // Pull-to-refresh is off; the layout is used only for load-more at the bottom.
        refreshLayout.setEnableRefresh(false);
        //注册广播
        noteReceiver = new UserChangeReceiver();
        // Both receivers are registered here and unregistered in onDestroy, so they only act while
        // this activity exists.
        registerReceiver(noteReceiver, new IntentFilter(BroadcastActions.currentAccountChanged));
        travelReceiver = new TravelReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.updateDiarybean);
        intentFilter.addAction(BroadcastActions.deleteTravelbean);
        intentFilter.addAction(BroadcastActions.updateTravelbean);
        registerReceiver(travelReceiver, intentFilter);
        // The status bar is made transparent first, then the toolbar is padded so it is not drawn
        // under it.
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setPaddingTop(this, toolbar);
        ImageView operationButton = findViewById(R.id.img_travel_operation);
        ImageView editModeButton = findViewById(R.id.iv_travel_edit_mode);
        operationButton.setOnClickListener(this);
        editModeButton.setOnClickListener(this);
        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Remembers the last applied state so icons and the FAB switch only on a transition,
            // not on every offset event.
            boolean isExtend = true;
            final View fab = findViewById(R.id.fab);

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int scrollRange = appBarLayout.getTotalScrollRange();
                // verticalOffset runs from 0 when fully expanded to -scrollRange when fully
                // collapsed, so offset runs from 1 down to 0; with range 600 and offset -570 the
                // value is 0.05, and with -60 it is 0.9. With a range of 0 the float division
                // gives NaN and neither branch runs.
                double offset = (scrollRange + verticalOffset) * 1.0f / scrollRange;
                // Below 0.1 the header counts as collapsed: the FAB shrinks and is disabled, the
                // back-to-top view appears and gray icons replace the white ones.
                if (offset < 0.1) {
                    if (isExtend) {
                        isExtend = false;
                        fab.animate().scaleX(0.0f).scaleY(0.0f);
                        fab.setEnabled(false);
                        getBackTopView().setVisibility(View.VISIBLE);
                        backButton.setImageResource(R.drawable.src_back_gray_new);
                        operationButton.setImageResource(R.drawable.src_travel_opertaion_gray);
                        editModeButton.setImageResource(R.drawable.src_travel_edit_gray);
                    }
                }
                // Above 0.8 the expanded look is restored; values between 0.1 and 0.8 change
                // nothing, which keeps the icons from flickering near one threshold.
                if (offset > 0.8) {
                    if (!isExtend) {
                        isExtend = true;
                        fab.animate().scaleX(1.0f).scaleY(1.0f);
                        fab.setEnabled(true);
                        getBackTopView().setVisibility(View.GONE);
                        backButton.setImageResource(R.mipmap.icon_back_background);
                        operationButton.setImageResource(R.drawable.src_travel_opertaion_white);
                        editModeButton.setImageResource(R.drawable.src_travel_edit_white);
                    }
                }
            }
        });

        //获取游记数据
        loadDirectoryPage(1);
        // The notes and the directory are loaded as two separate requests.
        loadDirectoryData();
    }

    @Override
    public void onTravelNotesError(int page, int errCode, String message) {
        // Only page 1 hides the full-screen progress. The toast is shown for every page.
        if (page == 1) {
            setProgressVisible(false);
        }
        // `page` is not changed, so the next load-more retries the page that failed.
        refreshLayout.finishLoadMore();
        loading = false;
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTravelNotesLoaded(int currentPage, ArrayList<LkNote> notes) {
        // Page 1 replaces the whole list and clears the progress and empty tips; later pages are
        // appended.
        if (currentPage == 1) {
            adapter.setList(notes);
            setProgressVisible(false);
            showDetailTips(false, "", null);
        } else {
            adapter.addData(notes);
        }
        page = currentPage;
        // Re-enables load-more in case an earlier empty page had set the no-more-data state.
        refreshLayout.resetNoMoreData();
        refreshLayout.finishLoadMore();
        loading = false;
    }

    @Override
    public void onCollectError(int errorCode, String errorMsg) {
        collecting = false;
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Fills the header and collapsing toolbar from the travel. When includeStats is true the date,
     * view and like figures come from getTravel(), so the travel must be stored first, as
     * onTravelInfoLoaded does.
     */
    @Override
    public void loadTravelDetail(LkTravel bean, boolean includeStats) {
        setProgressVisible(false);
        View header = adapter.getHeaderLayout();
        TextView summary = header.findViewById(R.id.tv_summary);
        TextView creater = header.findViewById(R.id.tv_travel_creater);
        TextView dateRange = header.findViewById(R.id.tv_date_range);
        // An empty or null summary hides the summary view entirely.
        if (bean.getSummary() != null && !"".equals(bean.getSummary())) {
            summary.setVisibility(View.VISIBLE);
            summary.setText(bean.getSummary());
        } else {
            summary.setVisibility(View.GONE);
        }
        LkUser author = bean.getAuthor();
        if (author != null) {
            creater.setText(author.getUsername());
            ImageView mHeadView = header.findViewById(R.id.iv_avatar);
            // The signature is the current time, so each call uses a new cache key and the avatar
            // is fetched again instead of reused from the cache.
            GlideHelper.getRequestManager(getApplicationContext()).load(author.getAvatar())
                    .apply(new RequestOptions().signature(new com.bumptech.glide.signature.ObjectKey(System.currentTimeMillis())))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.bg_default_avatar).circleCrop()
                    .into(mHeadView);
            if (!"PersonHome".equals(fromActivity)) {
                mHeadView.setOnClickListener(view -> onAuthorAvatarClicked(author, view));
            }

            ImageView travelEditIconView = this.findViewById(R.id.iv_travel_edit_mode);
            String uid = this.getLoginUserId();
            // The edit-mode icon shows only when the author's uid equals the login user id.
            if (author.getUid().equals(uid)) {
                travelEditIconView.setVisibility(View.VISIBLE);
            } else {
                travelEditIconView.setVisibility(View.GONE);
            }
        }

        header.setBackgroundColor(getResources().getColor(R.color.white));
        ImageView coverView = findViewById(R.id.travel_cover);
        coverView.setOnClickListener(this);
        // The cover is screen-wide with a 3:2 ratio, e.g. width 1080 gives height 720.
        float width = App.screenWidth;
        CollapsingToolbarLayout.LayoutParams coverParams = new CollapsingToolbarLayout.LayoutParams((int) width, (int) (width * 2.0f / 3.0f));
        coverView.setLayoutParams(coverParams);
        // A thumbnail at a tenth of the size is shown first and cross-fades into the full cover.
        GlideHelper.getRequestManager(getApplicationContext()).load(bean.getCover())
                .thumbnail(0.1f).transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(coverView);
        if (includeStats) {
            // Shows the start date, a slash, the notes count and "图文".
            dateRange.setText(getTravel().getStartDate() + "/" + bean.getNotesCount() + "图文");
            LinearLayout statsLayout = findViewById(R.id.tv_read_and_like_cnt);
            statsLayout.setVisibility(View.VISIBLE);
            TextView viewCount = findViewById(R.id.tv_travel_view_cnt);
            viewCount.setText("" + getTravel().getViewedCount());
            TextView likeCount = findViewById(R.id.tv_travel_like_cnt);
            likeCount.setText("" + getTravel().getLikeCnt());
        }
        CollapsingToolbarLayout toolbarLayout = findViewById(R.id.toolbarLayout);
        toolbarLayout.setTitle(bean.getTitle());
        View fabView = findViewById(R.id.fab);
        // The FAB and the operation button are only made visible once a travel has been rendered.
        fabView.setVisibility(View.VISIBLE);
        fabView.setOnClickListener(view -> onFabClicked(view));
        findViewById(R.id.btn_travel_operation).setVisibility(View.VISIBLE);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onAuthorAvatarClicked(LkUser author, View view) {
        openPersonalHome(author.getUid());
    }

    private void onFabClicked(View view) {
        openTravelLine(getTravel());
    }

    /**
     * 跳到个人主页
     *
     * @param authId 个人主页id
     */
    private void openPersonalHome(String authId) {
        Intent intent = new Intent(getApplicationContext(), PersonalHomeActivity.class);
        intent.putExtra("uid", authId);
        startActivity(intent);
    }

    @Override
    public void loadDirectoryPage(int currentPage) {
        // Uses the TravelApi from the travel subpackage, not the one imported at the top.
        app.net.api.travel.TravelApi api = new app.net.api.travel.TravelApi();
        api.setExtraParams(getCommonParams());
        api.setOnGetNotesListener(this);
        api.getTravelDetail(getTravelId(), currentPage, getGroupDate());
        if (currentPage == 1) {
            setProgressVisible(true);
        }
    }

    @Override
    public void toggleDirectoryDrawer() {
        super.toggleDirectoryDrawer();
        if (getGroupDate() != null && !"".equals(getGroupDate())) {
            setShowAllVisible(true);
        } else {
            setShowAllVisible(false);
        }
    }

    private boolean shouldInterceptTouch(View view, MotionEvent motionEvent) {
        return loading;
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        // Asks for the page after the last one that loaded.
        loadDirectoryPage(page + 1);
    }

    /**
     * Opens the route screen for a travel; a logged-out user goes to login, and a null travel does
     * nothing.
     */
    public void openTravelLine(LkTravel tb) {
        if (getLoginUserId() == null || "".equals(getLoginUserId())) {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        } else {
            if (tb == null) {
                return;
            }
            Intent intent = new Intent(getApplicationContext(), TravelLineActivity.class);
            intent.putExtra("travel_id", Integer.valueOf(tb.getId()));
            intent.putExtra("travel_name", tb.getTitle());
            intent.putExtra("TravelBean", tb);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_travel_operation:
                // The menu needs a loaded travel, and quick repeated taps are dropped.
                if (getTravel() == null) {
                    return;
                }
                if (isFastClick()) {
                    return;
                }
                showMoreMenu(findViewById(R.id.img_travel_operation));
                break;

            case R.id.iv_travel_edit_mode:
                Intent intent = new Intent(this, EditTravelModelActivity.class);
                intent.putExtra("oid", getTravelId());
                startActivity(intent);
                break;

            case R.id.travel_cover:
                // A cover tap does nothing when adapter.getData() is empty.
                if (adapter.getData().size() == 0) {
                    return;
                }
                // After auto-play this case falls through to default, which only breaks.
                startAutoPlay();
            default:
                break;
        }
    }

    /**
     * Opens the popup menu under the anchor. Listeners are set again on each open because each
     * open creates a new PopupWindow; the collect item is only switched to "collected" here,
     * otherwise it keeps whatever the reused view last showed.
     */
    private void showMoreMenu(View anchor) {
        // WeChat is registered before the share items can be tapped.
        registerWeChat();
        if (menuView == null) {
            menuView = View.inflate(getApplicationContext(), R.layout.layout_travel_detail_menu, null);
        }
        LinearLayout shareWx = menuView.findViewById(R.id.ll_share_wx);
        LinearLayout shareWxMoments = menuView.findViewById(R.id.ll_share_wx_moments);
        LinearLayout collect = menuView.findViewById(R.id.ll_collect);
        LinearLayout autoPlay = menuView.findViewById(R.id.ll_auto_play);

        ImageView collectImg = menuView.findViewById(R.id.iv_collect);
        TextView collectText = menuView.findViewById(R.id.tv_collect);

        PopupWindow window = showPopup(menuView, anchor);

        shareWx.setOnClickListener(view -> onShareWeChatClicked(window, view));
        shareWxMoments.setOnClickListener(view -> onShareMomentsClicked(window, view));
        autoPlay.setOnClickListener(view -> onAutoPlayMenuClicked(window, view));
        collect.setOnClickListener(view -> onCollectMenuClicked(view));

        if (getTravel() != null && getTravel().getCollected() == 1) {
            collectImg.setImageResource(R.drawable.icon_travel_collected);
            collectText.setText("取消收藏");
        }

    }

    /**
     * The two share handlers differ only in the first argument they pass to
     * ShareUtils.shareTravel.
     */
    private void onShareWeChatClicked(PopupWindow window, View view) {
        ShareUtils.shareTravel(0, getTravel());
        window.dismiss();
    }

    private void onShareMomentsClicked(PopupWindow window, View view) {
        ShareUtils.shareTravel(1, getTravel());
        window.dismiss();
    }

    private void onAutoPlayMenuClicked(PopupWindow window, View view) {
        startAutoPlay();
        window.dismiss();
    }

    /**
     * Auto-play needs more than five notes in the adapter: five shows a toast, six opens
     * AutoPageTurnActivity.
     */
    private void startAutoPlay() {
        if (adapter.getData().size() <= 5) {
            Toast.makeText(this, "您的游记照片数量有点少哦~", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(TravelContentActivity.this, AutoPageTurnActivity.class);
            intent.putExtra("oid", getTravelId());
            startActivity(intent);
        }
    }

    private void onCollectMenuClicked(View view) {
        if (collecting) {
            return;
        }
        collectTravel();
    }

    @Override
    public void onCollected(String oid) {
        collecting = false;
        updateCollectButton(R.drawable.icon_travel_collected, "取消收藏");
    }

    @Override
    public void onCancelCollected(String oid) {
        collecting = false;
        updateCollectButton(R.drawable.icon_travel_collect, "收藏游记");
    }

    /**
     * Does nothing if the menu was never opened; each view is updated only when found.
     */
    private void updateCollectButton(int icon, String text) {
        if (menuView == null) {
            return;
        }
        ImageView collectImg = menuView.findViewById(R.id.iv_collect);
        TextView collectText = menuView.findViewById(R.id.tv_collect);
        if (collectImg != null) {
            collectImg.setImageResource(icon);
        }
        if (collectText != null) {
            collectText.setText(text);
        }
    }

    /**
     * Sends the collect toggle for the travel and user; `collecting` stays true until one of the
     * collect callbacks clears it.
     */
    private void collectTravel() {
        if (getLoginUserId() == null || "".equals(getLoginUserId())) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            collecting = true;
            TravelApi api = new TravelApi();
            api.setExtraParams(getCommonParams());
            api.setOnCollectListener(this);
            api.toggleCollect(getTravel(), getLoginUserId());
        }
    }

    /**
     * Creates the WeChat API object, keeps it in the static BitmapUtils.wxApi field and registers
     * the app id; any exception is only printed.
     */
    private void registerWeChat() {
        try {
            BitmapUtils.wxApi = WXAPIFactory.createWXAPI(this, AppConfig.wxAppId, true);
            BitmapUtils.wxApi.registerApp(AppConfig.wxAppId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void publishDiary() {
        Intent intent = new Intent(getApplicationContext(), DiaryPublishActivity.class);
        // The travel is passed under the key "tb".
        intent.putExtra("tb", getTravel());
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the two registerReceiver calls in onCreate.
        unregisterReceiver(noteReceiver);
        unregisterReceiver(travelReceiver);
    }

    /**
     * Handles three actions: note updates patch or reload the list, deleting this travel closes
     * the screen, and travel updates reload the basic info.
     */
    private class TravelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BroadcastActions.updateDiarybean.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    String noteId = extras.getString("note_id");
                    String actionType = extras.getString("type");
                    // A null type would make the switch throw NullPointerException, so it is
                    // turned into an empty string, which matches no case.
                    if (actionType == null) {
                        actionType = "";
                    }
                    LkNote note = null;
                    if (extras.getParcelable("note") != null) {
                        note = extras.getParcelable("note");
                    }
                    String groupDate;
                    String preface;
                    String prefaceTitle;
                    switch (actionType) {
                        case "update":
                            // An update replaces the matching note in the adapter and reloads the
                            // directory, since a note's date or title may change.
                            if (note != null) {
                                adapter.updateNote(note);
                                TravelContentActivity.this.loadDirectoryData();
                            }
                            break;
                        case "update_date_group":
                            groupDate = extras.getString("group_date");
                            preface = extras.getString("preface");
                            prefaceTitle = extras.getString("preface_title");
                            // Applies a new group date and preface to the adapter, then reloads
                            // the directory.
                            adapter.updateDiaryNote(groupDate, preface, prefaceTitle);
                            TravelContentActivity.this.loadDirectoryData();
                            break;
                        case "add":
                            // A new note reloads page 1, which replaces the whole list through
                            // onTravelNotesLoaded.
                            TravelContentActivity.this.loadDirectoryPage(1);
                            TravelContentActivity.this.loadDirectoryData();
                            break;
                        case "like":
                            // A missing count reads as 0.
                            int likeCnt = extras.getInt("likedCnt");
                            // Notes not in the loaded pages are ignored.
                            LkNote existed = adapter.findNoteById(noteId);
                            if (existed != null) {
                                LkNoteExtra extra = existed.getNoteExtra();
                                extra.setIsLiked(1);
                                extra.setLikedCnt(likeCnt);
                                adapter.refreshNote(existed);
                            }
                            break;
                        case "comment":
                            int commentCnt = extras.getInt("commentCnt");
                            existed = adapter.findNoteById(noteId);
                            if (existed != null) {
                                existed.getNoteExtra().setCommentCnt(commentCnt);
                                adapter.refreshNote(existed);
                            }
                            break;
                        case "delete":
                            // The note is removed by id without reloading any page, then the
                            // directory is refreshed.
                            adapter.removeNoteById(noteId);
                            TravelContentActivity.this.loadDirectoryData();
                            break;
                    }
                }
            } else if (BroadcastActions.deleteTravelbean.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    String travel_id = extras.getString("travel_id");
                    // Only a delete for this activity's travel id closes it.
                    if (travel_id != null && travel_id.equals(getTravelId())) {
                        Log.i("_lvke", "travel has been deleted!");
                        TravelContentActivity.this.finish();
                    }
                }
            } else if (BroadcastActions.updateTravelbean.equals(intent.getAction())) {
                // Reloads the travel's basic info for the current travel id.
                TravelContentActivity.this.loadTravelBasicInfo(getTravelId());
            }
        }
    }
}
