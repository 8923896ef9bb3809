/*
 * Shows the current user's comment messages in a paged list backed by MessageAdapter and handles
 * actions on each comment. MessageLoader results reach the adapter's comment list through
 * onCommentsLoaded, onEmpty and onFailure, which also end the refresh layout and, on page 1, hide
 * the loading view. Tapping a comment opens CommentOperateDialog, and its reply, delete and report
 * actions come back to this fragment. Delete asks for confirmation and then calls
 * CommentDeleteApi; report picks an entry from a list dialog and sends it through
 * NoteRemoteLoader.
 */
package app.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.net.api.DynamicMessageApi;
import app.net.api.MessageLoader;
import app.net.api.NoteRemoteLoader;
import app.net.api.comment.CommentDeleteApi;
import app.dynamic.adapter.MessageAdapter;
import app.listener.CommentActionListener;
import app.listener.CommentClickListener;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.message.SendCommentActivity;
import com.belbenex.lvke.activity.note.NoteDetailWithFollowStatusActivity;
import com.belbenex.lvke.activity.user.PersonalHomeActivity;
import com.belbenex.lvke.bean.base.LkComment;
import com.belbenex.lvke.bean.base.LkNote;
import com.belbenex.lvke.dialog.CommentOperateDialog;
import com.belbenex.lvke.utils.CustomAlertDialog;
import com.belbenex.lvke.utils.DialogFactory;

import java.util.ArrayList;

/**
 * 动态消息页面的Fragment
 */
public class MessageFragment extends BaseFragment implements MessageLoader.CommentListener, CommentClickListener,
        CommentActionListener, CommentDeleteApi.DeleteCommentListener,NoteRemoteLoader.ReportNoteListener{

    private SmartRefreshLayout refreshLayout;
    private MessageAdapter adapter;
    private TextView none;
    private RelativeLayout loadingView;
    /**
     * The last page loaded successfully; load-more asks for currPage + 1, and an empty or failed
     * load leaves it unchanged.
     */
    private int currPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view and adapter are made on every call, so a recreated view starts again from
        // page 1 with the loading view shown.
        View rootView = inflater.inflate(R.layout.message_fragment,container,false);
        RecyclerView rv = rootView.findViewById(R.id.rv_in_message);
        refreshLayout = rootView.findViewById(R.id.refresh_in_message);
        none = rootView.findViewById(R.id.tv_none_message);
        loadingView = rootView.findViewById(R.id.loading_progress);
        // 设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        adapter = new MessageAdapter(getContext());
        adapter.setListener(this);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(adapter);
        // 设置刷新动作
        refreshLayout.setOnRefreshListener(f -> onRefresh(f));
        refreshLayout.setOnLoadMoreListener(f -> onLoadMore(f));
        loadMessages(1);
        setLoadingVisible(true);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**************************************************************************************
     *********************************私有方法********************************************
     */

    /**
     * 刷新动作
     */
    private void onRefresh(RefreshLayout layout) {
        loadMessages(1);
        // resetNoMoreData undoes the end-of-data state that onEmpty sets on a later page, so
        // load-more works again after a refresh.
        refreshLayout.resetNoMoreData();
    }

    /**
     * 加载更多
     */
    private void onLoadMore(RefreshLayout layout) {
        loadMessages(currPage+1);
    }

    /**
     * 确认删除评论
     */
    private void onDeleteConfirmed(LkComment comment, DialogInterface dialogInterface, int i) {
        // 删除评论
        deleteComment(comment);
    }
    /**************************************************************************************
     **************************请求相关********************************************
     */
    /**
     * 请求动态消息
     */
    private void loadMessages(int page){
        // Each call builds a new loader with the common request params, and its results come back
        // through this fragment's CommentListener methods.
        MessageLoader loader = new MessageLoader();
        loader.setParams(getCommonParams());
        loader.setOnLoadMessageListener(this);
        loader.loadComments(page);
    }

    private void deleteComment(LkComment comment) {
        CommentDeleteApi deleteApi = new CommentDeleteApi();
        deleteApi.setExtraParams(getCommonParams());
        deleteApi.setOnDeleteCommentListener(this);
        deleteApi.deleteComment(comment);
    }

    @Override
    public void onReportSuccess() {
        Toast.makeText(getContext(), "操作成功，感谢您与我们一起维护风清气正的互联网氛围。", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onReportError() {
        Toast.makeText(getContext(), "出错了，与服务器短暂失联", Toast.LENGTH_SHORT).show();
    }
    /**************************************************************************************
     *****************************************回调处理******************************************/
    @Override
    public void onCommentsLoaded(int page, ArrayList<LkComment> messages) {
        none.setVisibility(View.GONE);
        // Page 1 replaces the adapter's list and hides the full loading view, while any other page
        // is appended. For example, receiving page 3 makes the next load-more ask for 4.
        currPage = page;
        if (currPage==1){
            adapter.getComments().clear();
            refreshLayout.finishRefresh();
            setLoadingVisible(false);
        }else {
            refreshLayout.finishLoadMore();
        }

        adapter.getComments().addAll(messages);
        adapter.notifyDataSetChanged();
        // 消息加载成功，更新消息状态
        DynamicMessageApi api = new DynamicMessageApi(getCommonParams());
        // Every successful load, first page or later, sends the "comment" message status through
        // DynamicMessageApi.
        api.setMessageStatus("comment");
    }

    @Override
    public void onEmpty(int page, int requestCode) {
        // An empty page 1 shows the no-message text; an empty later page marks load-more as having
        // no more data.
        if (page==1){
            none.setVisibility(View.VISIBLE);
            none.setText("没有任何消息~");
            refreshLayout.finishRefresh();
            setLoadingVisible(false);
        }else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }


    @Override
    public void onFailure(int page, int requestCode, String msg) {
        if (page==1){
            // Passing false marks the refresh or load-more as failed. Page 1 shows a network
            // message in the list area, and later pages toast the server message instead.
            refreshLayout.finishRefresh(false);
            none.setVisibility(View.VISIBLE);
            none.setText("网络连接有误，请重试~");
            setLoadingVisible(false);
        }else {
            refreshLayout.finishLoadMore(false);
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCommentClick(View view, LkComment comment, boolean shouldShowMenu) {
        showCommentMenu(view, comment, shouldShowMenu);
    }

    @Override
    public void onDeleteSuccess(LkComment comment, String msg) {
        // The comment is removed from the adapter by id, so the list updates without reloading
        // from the server.
        adapter.removeComment(comment.getId());
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDeleteError(int responseCode, String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCommentReply(LkComment comment) {
        // Both reply paths open SendCommentActivity with the comment as the "LkComment" extra;
        // only this one returns early on null.
        if (comment==null){
            return;
        }
        // 进入发送评论Activity
        Intent intent = new Intent(getContext(), SendCommentActivity.class);
        intent.putExtra("LkComment",comment);
        startActivity(intent);
    }
    
    @Override
    public void onCommentReplyClick(LkComment comment) {
        Intent intent = new Intent(getContext(), SendCommentActivity.class);
        intent.putExtra("LkComment",comment);
        startActivity(intent);
    }

    @Override
    public void onCommentDelete(LkComment comment) {
        if (comment==null){
            return;
        }
        // 提示删除
        showDeleteDialog(comment);
    }

    @Override
    public void onCommentReport(LkComment comment) {
        if (comment==null){
            return;
        }
        showReportDialog(comment);
    }

    @Override
    public void onMoreRepliesClick(LkComment comment) {

    }
    /**
     * 跳转用户个人主页
     */
    @Override
    public void onCommentAuthorClick(String uid) {
        // 进入个人主页
        Intent intent = new Intent(getContext(), PersonalHomeActivity.class);
        intent.putExtra("uid",uid);
        startActivity(intent);
    }

    @Override
    public void onNoteClick(LkNote note) {
        Intent intent = new Intent(getContext(), NoteDetailWithFollowStatusActivity.class);
        intent.putExtra("did",note.getId());
        startActivity(intent);
    }

    /**
     * 显示举报信息的对话框
     */
    private void showReportDialog(LkComment comment) {
        Dialog reportDialog = DialogFactory.createReportDialog(getContext(), "举报评论");
        ListView lv = reportDialog.findViewById(R.id.lv_content);
        // The dialog is captured so that the item listener can dismiss it before sending the
        // report for the tapped row.
        lv.setOnItemClickListener((parent, v, p, id) ->
                onReportItemClick(reportDialog, comment, parent, v, p, id));
    }
    private void onReportItemClick(Dialog dialog, LkComment comment, AdapterView<?> parent, View v, int p, long id) {
        dialog.dismiss();
        NoteRemoteLoader loader = new NoteRemoteLoader();
        loader.setCommonParams(getCommonParams());
        loader.setOnReportNoteListener(this);
        // The comment id and the tapped list position are both sent as strings.
        loader.reportNote("",""+comment.getId(),""+p);
    }

    /**
     * 显示删除对话框
     */
    private void showDeleteDialog(LkComment comment) {
        // Returns while detached, since the dialog builder needs a Context.
        if (getContext() == null) {
            return;
        }
        CustomAlertDialog.Builder dialog = new CustomAlertDialog.Builder(getContext());
        // Level 1 gets a title and a warning that its replies are deleted too, and levels 2 and 3
        // get only a title. Any other level gets neither, but keeps the same buttons.
        if (comment.getLevel() == 1) {
            dialog.setTitle("确定要删除评论吗？");
            dialog.setContent("删除评论，该评论下的回复也会被删除");
        } else if (comment.getLevel() == 2 || comment.getLevel()==3) {
            dialog.setTitle("确定要删除这条回复吗？");
        }
        // Only the positive button deletes; the negative button has no listener.
        dialog.setPositiveButton("确定", (d, w) -> onDeleteConfirmed(comment, d, w));
        dialog.setNegativeButton("取消", null);
        dialog.build();
    }
    /**
     * 显示comment菜单
     */
    private void showCommentMenu(View view, LkComment comment, boolean shouldShowMenu) {
        if (comment == null) {
            return;
        }
        CommentOperateDialog menu = new CommentOperateDialog(getContext());
        menu.setOperateListener(this);
        menu.setComment(comment);
        menu.setFullScreen(shouldShowMenu);
        // The menu is set up for every non-null comment but shown only when the comment has an
        // author; shouldShowMenu only sets its full-screen mode.
        if (comment.getAuthor() != null) {
            menu.showAt(view);
        }
    }


    /**
     * 设置加载视图是否显示
     */
    private void setLoadingVisible(boolean b){
        // loadingView comes from findViewById in onCreateView, which returns null when the layout
        // lacks that id; the check keeps this method from throwing in that case.
        if (loadingView!=null){
            loadingView.setVisibility(b?View.VISIBLE:View.GONE);
        }
    }
}
