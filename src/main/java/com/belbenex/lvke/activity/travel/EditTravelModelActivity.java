/*
 * Runs the travel-journal edit screen. It lists the journal's notes page by page in a RecyclerView
 * under a header that shows the title, summary and authorized users, and it sends each edit either
 * to another screen or to a TravelApi request. onCreate builds the views with the header hidden,
 * asks for page 1 and the invited friends, and registers a broadcast receiver. Results come back
 * through the listener callbacks this activity implements. Changes made on other screens arrive as
 * broadcasts that TravelActionReceiver turns into adapter updates or reloads. A date edit needs
 * onNoteDateEdit to set currentNote before onDateConfirmed reads it.
 */
package com.belbenex.lvke.activity.travel;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.travel.note.EditNoteAdapter;
import app.net.api.InvitedFriendsLoader;
import app.net.api.TravelApi;
import app.broadcast.BroadcastActions;
import app.listener.NoteOperationListener;
import app.listener.NoteViewListener;
import app.listener.travel.TravelListener;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.address.AlterNoteAddressActivity;
import com.belbenex.lvke.activity.address.ChooseAddressActivity;
import com.belbenex.lvke.activity.authorize.TravelAuthorizeActivity;
import com.belbenex.lvke.activity.note.AddPrefaceActivity;
import com.belbenex.lvke.activity.note.NoteUpdateActivity;
import com.belbenex.lvke.activity.note.UpdateNoteContentActivity;
import com.belbenex.lvke.activity.publish.DiaryPublishActivity;
import com.belbenex.lvke.bean.AutorizedUser;
import com.belbenex.lvke.bean.TmpNote;
import com.belbenex.lvke.bean.base.LkLocation;
import com.belbenex.lvke.bean.base.LkNote;
import com.belbenex.lvke.bean.base.LkTravel;
import com.belbenex.lvke.dialog.ExportDateDialog;
import com.belbenex.lvke.utils.CustomAlertDialog;
import com.belbenex.lvke.utils.NoteUtils;
import com.belbenex.lvke.utils.SpanUtils;
import com.belbenex.refreshlayout.util.StatusBarUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 游记编辑页面
 * 修改游记日期、地点、文字
 */
public class EditTravelModelActivity extends TravelDirectoryBaseActivity
        implements TravelListener,
        NoteOperationListener,
        ExportDateDialog.DateConfirmListener,
        TravelApi.DeleteNoteListener,
        TravelApi.UpdateNoteListener,
        View.OnClickListener,
        TravelApi.DeleteTravelListener,
        InvitedFriendsLoader.InvitedFriendsListener, NoteViewListener {
    private SmartRefreshLayout refreshLayout;
    private EditNoteAdapter adapter;
    /**
     * Holds the last page that loaded successfully and is set only in onTravelNotesLoaded. After
     * page 1 loads, a load-more asks for page 2; if page 2 fails or is empty, pageIndex stays 1,
     * so the next load-more asks for page 2 again.
     */
    private int pageIndex = 1;
    /**
     * Cleared by each notes-list callback; while it is true, onListTouched consumes touches on the
     * list.
     */
    private boolean isLoading = false;
    /**
     * Holds the note whose date dialog is open; onNoteDateEdit sets it, and checkNoteDateChanged
     * and onDateConfirmed read it.
     */
    private LkNote currentNote;
    /**
     * One instance, made in onCreate and reused for every date update; its date, uid, id and flag
     * are overwritten before each updateNote request.
     */
    private TmpNote tmpNote;
    private View loadingView;
    private TravelActionReceiver actionReceiver; // 接收另开的更新相关页面传递的广播信息，根据标记进行更新


    /**
     * 检查笔记日期是否被修改，返回修改标记，未修改时返回空字符串
     */
    private String checkNoteDateChanged(String newNoteDate) {
        // Without a note picked in onNoteDateEdit and the TmpNote built in onCreate, no flag is
        // returned. The caller then shows the "unchanged" toast instead of updating.
        if (currentNote == null || tmpNote == null) {
            return "";
        }
        // The stored create time is parsed and formatted again with this minute-level pattern.
        // parse reads only the prefix it needs, so trailing seconds in the stored value are
        // dropped and do not count as a change.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        try {
            String currentNoteTime = sdf.format(sdf.parse(currentNote.getCreateTime()));
            // An empty selection, or one equal to the stored time at minute precision, means
            // nothing changed.
            if ("".equals(newNoteDate) || currentNoteTime.equals(newNoteDate)) {
                return "";
            }

            // 有更新
            String prefix = "";

            // 笔记时间更新
            prefix += "D,";
            // Storing the new time on tmpNote is a side effect of the check. The returned "D,"
            // marks the date as the changed field, and onDateConfirmed passes it on through
            // setUpdateFlag.
            tmpNote.setNewNoteDateTime(newNoteDate);
            return prefix;

        } catch (ParseException e) {
            // A create time that does not fit the pattern ends here and yields "", which the
            // caller treats as unchanged.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 删除笔记
     */
    private void deleteNote(String did) {
        // Makes a new TravelApi for each request with this activity as listener; onNoteDeleted or
        // onNoteDeleteError then dismisses the progress shown here.
        showProgress("正在删除笔记");
        TravelApi travelApi = new TravelApi();
        travelApi.setOnDeleteNoteListener(this);
        travelApi.setExtraParams(getCommonParams());
        travelApi.deleteDiary(did);
    }

    /**
     * 笔记删除的结果
     */
    @Override
    public void onNoteDeleted(String did) {
        dismissProgress();
        // The adapter is not changed in this callback; rows are removed in the receiver's "delete"
        // case.
        NoteUtils.notifyNoteDeleted(did, this);

    }

    /**
     * 笔记删除的错误
     */
    @Override
    public void onNoteDeleteError(int code, String did, String msg) {
        dismissProgress();
        Toast.makeText(getApplicationContext(), "操作失败:" + msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示删除游记确认窗口
     */
    private void showDeleteTravelDialog() {
        // Confirming runs onDeleteTravelConfirmed, which closes the dialog and then calls
        // deleteTravel. Cancelling, or touching outside the dialog, deletes nothing.
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
        builder.setIconResource(R.drawable.src_warning);
        builder.setTitle("你确定要删除这篇游记吗？");
        builder.setContent("游记一旦删除，包括其内的笔记图片都无法恢复。");
        builder.setCanceledOnTouchOutside(true);
        builder.setPositiveButton("确定", (dialogInterface, i) -> onDeleteTravelConfirmed(dialogInterface, i));
        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        builder.build();
    }

    /**
     * 游记删除请求
     */
    private void deleteTravel() {
        // Deletes the journal given by getTravelId. Success reaches onTravelDeleted, which closes
        // this screen, and failure reaches onDeleteTravelError, which only shows the message.
        showProgress("正在删除游记");
        TravelApi travelApi = new TravelApi();
        travelApi.setExtraParams(getCommonParams());
        travelApi.setOnDeleteTravelListener(this);
        travelApi.deleteTravel(getTravelId());
    }

    /**
     * 游记删除操作
     */
    private void onDeleteTravelConfirmed(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        deleteTravel();
    }

    /**
     * 游记删除确认
     */
    @Override
    public void onTravelDeleted(String tid) {
        dismissProgress();
        showShortToast("游记已经删除");
        // Finishing after the notify closes the editor once the journal no longer exists.
        NoteUtils.notifyTravelDeleted(tid, this);
        finish();
    }

    /**
     * 删除当前游记错误
     */
    @Override
    public void onDeleteTravelError(String travelId, int errorCode, String msg) {
        dismissProgress();
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Clicks are ignored until getTravel is non-null, which onTravelInfoLoaded arranges, and
     * isFastClick drops rapid repeats. The listeners are bound in loadTravelDetail.
     */
    @Override
    public void onClick(View v) {
        if (getTravel() == null) return;
        if (!isFastClick()) {
            switch (v.getId()) {
                // 添加照片
                case R.id.bt_travel_add_image:
                    Intent intent = new Intent(this, DiaryPublishActivity.class);
                    // Passes the whole travel object under the key "tb".
                    intent.putExtra("tb", getTravel());
                    startActivity(intent);
                    break;
                // 游记设置
                case R.id.bt_travel_setting:
                    openTravelSettings();
                    break;
                // 打开授权用户界面
                case R.id.ll_edit_model_authorized_users:
                    Intent authorizeIntent = new Intent(this, TravelAuthorizeActivity.class);
                    // Integer.valueOf needs the travel id string to be a decimal integer; any
                    // other text throws NumberFormatException.
                    authorizeIntent.putExtra("oid", Integer.valueOf(getTravelId()));
                    authorizeIntent.putExtra("travelName", getTravel().getTitle());
                    startActivity(authorizeIntent);
                    break;
                // 删除游记
                case R.id.bt_travel_delete:
                    showDeleteTravelDialog();
                    break;
            }
        }
    }

    /**
     * ==================================== 页面初始化 ===========================================
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The adapter and its header are set up before page 1 is requested, because the load
        // callbacks and loadTravelDetail use adapter.getHeaderLayout().
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_travel);

        Toolbar toolbar = findViewById(R.id.toolbar_edit_travel);
        toolbar.setNavigationOnClickListener(v -> onBackClicked(v));
        refreshLayout = findViewById(R.id.srf_edit_travel);
        RecyclerView rv = findViewById(R.id.rv_edit_travel);

        loadingView = findViewById(R.id.pg_edit_loading);
        // bringToFront draws the loading view above its sibling views, so the list does not cover
        // it.
        loadingView.bringToFront();

        // Created before any date dialog can open, so checkNoteDateChanged finds it.
        tmpNote = new TmpNote();

        setupDirectory(R.id.layout_drawer_edit_travel, R.id.ll_travel_directory);
        // A filter change in the directory drawer comes back through onDirectoryFilterChanged.
        getDirectoryAdapter().setOnTravelDirectoryFilterListener(this);


        // 初始化数据适配器
        adapter = new EditNoteAdapter(R.layout.item_edit_travel_note);
        adapter.setPresenter(this);
        adapter.setOnLkNoteItemClickListener(this);
        rv.setAdapter(adapter);


        // 设置笔记列表
        setupDirectoryList(rv);

        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setPaddingTop(EditTravelModelActivity.this, toolbar);

        // 添加头部
        View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.edit_travel_detail_header, rv, false);
        adapter.addHeaderView(v);
        setHeaderView(v);
        // The view from getHeaderLayout() stays hidden until onTravelInfoLoaded shows it. The loading
        // view is hidden again by loadTravelDetail, or by onTravelNotesError for page 1.
        adapter.getHeaderLayout().setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        // 加载第一页
        loadDirectoryPage(1);
        // 加载授权用户
        loadInvitedFriends();

        refreshLayout.setOnLoadMoreListener(this::loadNextPage);
        // Only load-more is active; pull-to-refresh is turned off.
        refreshLayout.setEnableRefresh(false);


        // onListTouched decides on each touch whether the list sees it.
        rv.setOnTouchListener(this::onListTouched);


        actionReceiver = new TravelActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.updateDiarybean);
        intentFilter.addAction(BroadcastActions.deleteTravelbean);
        intentFilter.addAction(BroadcastActions.updateTravelbean);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(actionReceiver, intentFilter);

        // 加载目录数据
        loadDirectoryData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(actionReceiver);
    }

    private void onBackClicked(View v) {
        finish();
    }


    /**
     * 下一页
     */
    private void loadNextPage(RefreshLayout refreshLayout) {
        // Asks for the page after the last one that loaded, for example page 3 when pageIndex is
        // 2.
        loadDirectoryPage(pageIndex + 1);
    }

    /**
     * 如果是正在加载，拦截touch事件
     */
    private boolean onListTouched(View view, MotionEvent motionEvent) {
        // Returning true consumes the touch event, so the list does not scroll or react while
        // isLoading is set.
        return isLoading;
    }

    /**
     * 删除笔记确认
     */
    @Override
    public void onNoteDelete(String did) {
        // Ignores rapid repeat taps before any dialog is built.
        if (isFastClick()) return;

        // 删除笔记
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
        builder.setTitle("确定要删除吗？");
        builder.setContent("笔记一旦删除，不可恢复");
        builder.setPositiveButton("确定", (dialogInterface, i) -> onDeleteNoteConfirmed(did, dialogInterface, i));
        builder.setNegativeButton("取消", null);
        builder.build();
    }

    private void onDeleteNoteConfirmed(String did, DialogInterface dialogInterface, int i) {
        // Confirming only starts the request; the result comes through onNoteDeleted or
        // onNoteDeleteError.
        deleteNote(did);
    }

    /**
     * 加载授权用户
     */
    private void loadInvitedFriends() {
        InvitedFriendsLoader loader = new InvitedFriendsLoader();
        loader.setExtraParams(getCommonParams());
        loader.setOnGetInvitedFriendsListener(this);
        // The travel id is handed to the loader as a string, so the result reaches
        // onFriendsLoaded, onNoData or onLoadError.
        loader.loadInvitedFriends(getTravelId() + "");
    }

    /**
     * 授权用户加载完成
     */
    @Override
    public void onFriendsLoaded(ArrayList<AutorizedUser> friends) {
        // A null list leaves the header text as it is.
        if (friends == null) return;
        SpannableString s = SpanUtils.buildAuthorizedUsersText(friends);
        showAuthorizedUsers(s);
    }

    /**
     * 没有作者授权信息
     */
    @Override
    public void onNoData(String msg) {
        // Sets placeholder text for a private journal without anyone authorized, and leaves the
        // view's visibility unchanged.
        TextView tv = adapter.getHeaderLayout().findViewById(R.id.edit_model_authorized_users);
        tv.setText("私密游记，可点击授权给好友。");
    }

    /**
     * 无法读取作者信息
     */
    @Override
    public void onLoadError(int code, String msg) {
        // On error the authorized-users text view is hidden.
        showAuthorizedUsers(null);
    }

    /**
     * A null span hides the text view; any other span sets the text and shows the view.
     */
    private void showAuthorizedUsers(SpannableString xs) {
        TextView tv = adapter.getHeaderLayout().findViewById(R.id.edit_model_authorized_users);
        if (xs == null) {
            tv.setVisibility(View.GONE);
            return;
        }
        tv.setText(xs);
        tv.setVisibility(View.VISIBLE);
    }

    /**
     * 点击笔记详情，修改日期，弹出日期窗口
     */
    @Override
    public void onNoteDateEdit(LkNote note) {
        if (isFastClick()) return;
        // Remembers the note for onDateConfirmed; the dialog opens on the note's current create
        // time.
        currentNote = note;
        showAlterTimeDialog(note);
    }

    private void showAlterTimeDialog(LkNote note) {
        ExportDateDialog myNoteTimeUpdateDialog = new ExportDateDialog();
        // The chosen time comes back through onDateConfirmed.
        myNoteTimeUpdateDialog.setCallback(this);
        myNoteTimeUpdateDialog.setDefaultTime(note.getCreateTime());
        myNoteTimeUpdateDialog.setTitle("选择其他时间");
        myNoteTimeUpdateDialog.show(getSupportFragmentManager(), "alterNoteTime");
    }


    /**
     * 点击游记信息设置按钮，打开设置界面
     */
    private void openTravelSettings() {
        // 点击游记信息设置按钮，直接打开设置界面
        Intent intent = new Intent(EditTravelModelActivity.this, AlterTravelBaseInfoActivity.class);
        intent.putExtra("travelId", getTravel().getId());
        // Opens the settings screen with request code 100.
        startActivityForResult(intent, 100);
    }

    /**
     * 笔记列表加载出错
     */
    @Override
    public void onTravelNotesError(int page, int errCode, String msg) {
        // Only page 1 hides the loading view. Other pages leave it showing, and only the toast
        // and load flags change.
        if (page == 1) {
            loadingView.setVisibility(View.GONE);
        }
        // Ends the footer's load-more animation and clears isLoading, so the list accepts touches
        // again.
        refreshLayout.finishLoadMore();
        isLoading = false;
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示游记头部信息
     */
    @Override
    public void loadTravelDetail(LkTravel travelBean, boolean isFromUser) {
        // Journal info has arrived, so the spinner is no longer needed.
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }

        View headerView = adapter.getHeaderLayout();
        TextView titleView = headerView.findViewById(R.id.tv_travel_title);
        TextView descView = headerView.findViewById(R.id.tv_travel_description);
        LinearLayout authorizedUsersLayout = headerView.findViewById(R.id.ll_edit_model_authorized_users);

        // These click listeners are bound only once journal info is known, which matches the null
        // guard in onClick.
        authorizedUsersLayout.setOnClickListener(this);
        // 游记设置
        findViewById(R.id.bt_travel_setting).setOnClickListener(this);
        // 添加新图片标签
        findViewById(R.id.bt_travel_add_image).setOnClickListener(this);
        // 删除游记标签
        findViewById(R.id.bt_travel_delete).setOnClickListener(this);


        // 设置游记描述
        if (travelBean.getSummary() == null || "".equals(travelBean.getSummary())) {
            // A null or empty summary hides the description line.
            descView.setVisibility(View.GONE);
        } else {
            descView.setVisibility(View.VISIBLE);
            descView.setText(travelBean.getSummary());
        }
        // 标题、描述信息
        titleView.setText(travelBean.getTitle());

        // 是否显示授权信息
        if (getTravel().getIsPrivate().equals("1")) {
            // A value of "1" from getIsPrivate shows the authorized-users row. It reads getTravel,
            // which onTravelInfoLoaded sets to this same object first.
            authorizedUsersLayout.setVisibility(View.VISIBLE);
        } else {
            authorizedUsersLayout.setVisibility(View.GONE);
        }

    }

    /**
     * 笔记更新完成
     */
    @Override
    public void onNoteUpdated(LkNote note) {
        // 笔记更新完成
        dismissProgress();
        // Tells the app about the saved note through NoteUtils, then confirms to the user.
        NoteUtils.notifyNoteUpdated(note, this);
        // 显示结果
        Toast.makeText(this, "数据已保存", Toast.LENGTH_SHORT).show();
    }

    /**
     * 笔记更新出错
     */
    @Override
    public void onNoteUpdateError(int code, String message, String noteId) {
        // 笔记更新完成
        dismissProgress();
        // 显示结果
        Toast.makeText(this, noteId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 具体加载某一页
     */
    @Override
    public void loadDirectoryPage(int page) {
        // This is the TravelApi from app.net.api.travel, not the imported app.net.api.TravelApi.
        // Passing getGroupDate with the page lets the chosen date group filter the list.
        app.net.api.travel.TravelApi notesApi = new app.net.api.travel.TravelApi();
        notesApi.setExtraParams(getCommonParams());
        notesApi.setOnGetNotesListener(this);
        notesApi.getTravelDetailForUpdate(getTravelId(), page, getGroupDate());
    }

    /**
     * 根据是否选择了日期分组显示筛选状态
     */
    @Override
    public void onDirectoryFilterChanged() {
        // The base class handles the change first; a non-empty group date then shows the filter
        // indicator.
        super.onDirectoryFilterChanged();
        if (getGroupDate() != null && !"".equals(getGroupDate())) {
            setFilterVisible(true);
        } else {
            setFilterVisible(false);
        }
    }

    // 笔记列表加载结果
    @Override
    public void onTravelNotesLoaded(int page, ArrayList<LkNote> notes) {
        // Page 1 replaces the list and later pages are appended. resetNoMoreData turns load-more
        // back on after an earlier empty page.
        isLoading = false;
        if (page == 1) {
            adapter.setList(notes);
        } else {
            adapter.addData(notes);
        }
        pageIndex = page;
        refreshLayout.resetNoMoreData();
        refreshLayout.finishLoadMore();
    }

    @Override
    public void onNoteContentEdit(LkNote note) {
        if (isFastClick()) return;
        // Passes the current text and the note id to the content editor.
        Intent intent = new Intent(this, UpdateNoteContentActivity.class);
        intent.putExtra("content", note.getContent());
        intent.putExtra("did", note.getId());
        startActivity(intent);
    }

    /**
     * 设置笔记文字
     */
    @Override
    public void onNoteOpen(String did) {
        if (isFastClick()) return;
        // Opens the note screen with a fade transition.
        Intent intent = new Intent(this, NoteUpdateActivity.class);
        intent.putExtra("did", did);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onNoteAddressEdit(LkNote note) {
        // 查看和修改位置信息
        if (isFastClick()) return;
        LkLocation location = note.getLocation();
        // A note without a location opens nothing.
        if (location == null) return;
        Intent intent;
        // An empty or null address opens the address picker. A known address opens the address
        // editor with the coordinate key and op_type 2.
        if ("".equals(location.getAddress()) || location.getAddress() == null) {
            intent = new Intent(this, ChooseAddressActivity.class);
            intent.putExtra("from", "editTravelPage");
        } else {
            intent = new Intent(this, AlterNoteAddressActivity.class);
            intent.putExtra("lnglat", location.getLnglatKey());
            intent.putExtra("op_type", 2);
        }
        // Both screens get the address, the note id and the note key.
        intent.putExtra("address", location.getAddress());
        intent.putExtra("did", note.getId());
        intent.putExtra("note_key", note.getKey());
        startActivity(intent);
    }

    /**
     * 选择时间
     */
    @Override
    public void onDateConfirmed(String selectedDate) {
        // An unchanged or unreadable time stops here with a toast, so no request is sent.
        String result = checkNoteDateChanged(selectedDate);
        if ("".equals(result)) {
            Toast.makeText(this, "笔记日期未被修改", Toast.LENGTH_SHORT).show();
            return;
        }// 说明笔记日期已经被修改，准备上传

        // The uid, id and flag are set only once a change is confirmed; checkNoteDateChanged has
        // already stored the new time.
        tmpNote.setUid(getLoginUserId());
        tmpNote.setId(currentNote.getId());
        tmpNote.setUpdateFlag(result); // 笔记修改标记

        showProgress("正在保存数据~");

        TravelApi travelApi = new TravelApi();
        travelApi.setExtraParams(getCommonParams());
        travelApi.setOnUpdateNoteListener(this);
        // The result reaches onNoteUpdated or onNoteUpdateError, and both dismiss the progress
        // shown above.
        travelApi.updateNote(tmpNote);

    }

    @Override
    public void onTravelNotesEmpty(int page) {
        // Only an empty first page shows a toast; later empty pages mean the end of the list.
        if (page == 1) {
            Toast.makeText(this, "还没有添加笔记", Toast.LENGTH_SHORT).show();
        }
        refreshLayout.finishLoadMore();
        // Load-more stays off until a later page-1 or next-page load calls resetNoMoreData.
        refreshLayout.finishLoadMoreWithNoMoreData();
        isLoading = false;
    }


    @Override
    public void onTravelInfoLoaded(LkTravel travelBean, int noteCount) {
        // The header hidden in onCreate is shown on the first info load. setTravel runs before
        // loadTravelDetail because that method reads getTravel.
        if (adapter.getHeaderLayout().getVisibility() == View.GONE) {
            adapter.getHeaderLayout().setVisibility(View.VISIBLE);
        }
        setTravel(travelBean);
        loadTravelDetail(travelBean, true);
    }

    @Override
    public void onDayPrefaceEdit(int dayIdx, String dateDirectory, String groupDate, String notePreface) {
        // The preface screen gets the day index, the travel id string, the group date and the
        // current preface.
        Bundle bundle = new Bundle();
        bundle.putInt("day_idx", dayIdx);
        bundle.putString("travel_id", getTravelId());
        bundle.putString("group_date", groupDate);
        bundle.putString("preface", notePreface);
        // 修改引言标题，相当于添加引言
        Intent intent = new Intent(getApplicationContext(), AddPrefaceActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * 不做任何操作
     */
    @Override
    public void onNoteViewClick(View view, LkNote note) {

    }

    /**
     * 长按笔记
     */
    @Override
    public void onNoteVideoClick(View view, LkNote note) {
        // Hands the tapped view and its note to openVideo.
        openVideo(view, note);
    }

    /**
     * 接收游记更新
     */
    private class TravelActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 更新游记集合的信息
            if (BroadcastActions.updateDiarybean.equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) return;
                String did = bundle.getString("note_id");
                String type = bundle.getString("type");
                if (type == null || "".equals(type)) return;
                switch (type) {
                    // 添加新笔记，重新加载第一页
                    case "add":
                        Log.e("~~~", "有新照片添加～～～～～～～～～～～～～～～～～～～～～～～～～");
                        // A new note reloads page 1, which replaces the list, and then refreshes
                        // the directory data.
                        loadDirectoryPage(1);
                        loadDirectoryData();
                        break;
                    // 删除笔记
                    case "delete":
                        // 直接更新adapter中的数据，并且更新界面显示
                        adapter.removeNoteById(did);
                        // The row is removed locally by id without a network reload; only the
                        // directory data is fetched again.
                        loadDirectoryData();
                        break;
                    // Updates the group's preface and title in place from the broadcast extras.
                    case "update_date_group":
                        // 修改分组信息
                        String groupDate = bundle.getString("group_date");
                        String preface = bundle.getString("preface");
                        String title = bundle.getString("preface_title");
                        // 更新笔记组信息
                        adapter.updateDiaryNote(groupDate, preface, title);
                        loadDirectoryData();
                        break;
                    case "update":
                        // A note sent under "note" replaces the matching row; a missing note is
                        // ignored.
                        LkNote note = bundle.getParcelable("note");
                        if (note != null) {
                            // 更新笔记信息
                            adapter.replaceNote(note);
                            loadDirectoryData();
                        }
                        break;
                    // Authorization changed elsewhere, so the authorized-users line is loaded
                    // again.
                    case "authorize":
                        // 加载被授权用户信息
                        loadInvitedFriends();
                        break;
                }
            } else if (BroadcastActions.updateTravelbean.equals(intent.getAction())) {
                // 重新加载游记基本信息
                loadTravelBasicInfo(getTravelId());
            }
        }
    }
}
