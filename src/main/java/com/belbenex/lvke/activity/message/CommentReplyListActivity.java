/*
 * Lists the replies under one comment of a note, named by the "did" and "cid" extras, in pages
 * loaded through NoteRemoteLoader. loadReplies sends a request, and its result arrives in
 * onRepliesLoaded, onNoReplies or onReplyError. Each treats page 1 as a refresh that replaces the
 * list and later pages as load-more. Tapping a comment can open an operation menu whose choices
 * lead to replying, reporting, deleting or opening the author's profile. When a reply is posted or
 * deleted, replyChanged is set so that leaving the screen returns RESULT_OK to the caller.
 */
package com.belbenex.lvke.activity.message;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.ui.adapter.CommentAdapter;
import app.listener.CommentActionListener;
import app.listener.CommentClickListener;
import app.net.api.NoteRemoteLoader;
import app.net.api.comment.CommentDeleteApi;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.login.LoginActivity;
import com.belbenex.lvke.activity.user.PersonalHomeActivity;
import com.belbenex.lvke.bean.base.LkComment;
import com.belbenex.lvke.bean.base.LkNote;
import com.belbenex.lvke.dialog.CommentOperateDialog;
import com.belbenex.lvke.utils.CustomAlertDialog;
import com.belbenex.lvke.utils.DialogFactory;

import java.util.ArrayList;

public class CommentReplyListActivity extends BaseActivity
		implements NoteRemoteLoader.CommentReplyListListener, CommentClickListener,
		CommentActionListener, CommentDeleteApi.DeleteCommentListener, NoteRemoteLoader.ReportNoteListener {

	private String noteId, commentId;
	private Toolbar toolbar;
	private SmartRefreshLayout refreshLayout;
	private CommentAdapter commentAdapter;

	/**
	 * Set after a reply is posted or removed, and read on both exit paths to report RESULT_OK.
	 */
	private boolean replyChanged = false;
	/**
	 * pageIndex is the last page that loaded and is updated only on success, so a failed load-more
	 * asks for the same next page again. replyCount backs the toolbar title.
	 */
	private int pageIndex = 1, replyCount;


	@Override
	public void onDeleteError(int resultState, String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}


	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 102 is the request code used in onCommentReply; a successful send reloads page 1 without
		// the loading tip.
		if (resultCode == RESULT_OK && requestCode == 102) {
			loadReplies(1, false);
			replyChanged = true;
		}
	}

	private void onRefresh(final RefreshLayout refreshLayout) {
		loadReplies(1, false);
	}


	@Override
	public void onReportError() {
		Toast.makeText(getApplicationContext(), "出错了，与服务器短暂失联", Toast.LENGTH_SHORT).show();
	}

	private void onBackClicked(View v) {
		if (replyChanged) {
			setResult(RESULT_OK);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		if (replyChanged) {
			setResult(RESULT_OK);
		}
		super.onBackPressed();
	}

	private void reportComment(final Dialog dialog, final LkComment comment, AdapterView<?> parent,
		View view, int position, long id) {
		dialog.dismiss();
		NoteRemoteLoader noteRemoteLoader = new NoteRemoteLoader();
		noteRemoteLoader.setCommonParams(getCommonParams());
		noteRemoteLoader.setOnReportNoteListener(this);
		// The report sends an empty first argument, the comment id and the tapped list position,
		// each as a string; position 2 is sent as "2".
		noteRemoteLoader.reportNote("", comment.getId() + "", position + "");
	}

	@Override
	public void onCommentReply(final LkComment comment) {
		// A null or empty user id means no one is logged in, so the login screen opens instead of
		// the reply editor.
		if (getLoginUserId() != null && !"".equals(getLoginUserId())) {
			Intent intent = new Intent(getApplicationContext(), SendCommentActivity.class);
			intent.putExtra("LkComment", comment);
			startActivityForResult(intent, 102);
		} else {
			startActivity(new Intent(getApplicationContext(), LoginActivity.class));
		}
	}

	private void showReportDialog(final LkComment comment) {
		final Dialog alertDialog = DialogFactory.createReportDialog(this, "举报评论");
		ListView listView = alertDialog.findViewById(R.id.lv_content);
		listView.setOnItemClickListener((parent, view, position, id) -> {
			reportComment(alertDialog, comment, parent, view, position, id);
		});
	}

	private void onDeleteConfirmed(final LkComment comment, DialogInterface dialog, int which) {
		deleteComment(comment);
	}

	private void deleteComment(LkComment comment) {
		CommentDeleteApi deleteCommentApi = new CommentDeleteApi();
		deleteCommentApi.setExtraParams(getCommonParams());
		deleteCommentApi.setOnDeleteCommentListener(this);
		deleteCommentApi.deleteComment(comment);
	}


	@Override
	public void onNoteClick(LkNote note) {}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_reply_list);
		Intent intent = getIntent();
		noteId = intent.getStringExtra("did");
		commentId = intent.getStringExtra("cid");
		refreshLayout = findViewById(R.id.srf_reply_comment);
		RecyclerView commentRecycler = findViewById(R.id.rv_reply_comment_list);
		// 评论标题
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDefaultDisplayHomeAsUpEnabled(true);
		}
		toolbar.setTitle("0条回复");
		toolbar.setNavigationOnClickListener(view -> onBackClicked(view));
		refreshLayout.setOnRefreshListener(refreshLayout -> onRefresh(refreshLayout));
		refreshLayout.setOnLoadMoreListener(refreshLayout -> onLoadMore(refreshLayout));
		// 加载评论数据
		loadReplies(1, true);
		// 评论adapter
		commentAdapter = new CommentAdapter(this);
		commentAdapter.setCommentListener(this);

		// 初始化 评论列表
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		commentRecycler.setLayoutManager(layoutManager);
		commentRecycler.setAdapter(commentAdapter);
	}

	private void onLoadMore(RefreshLayout refreshLayout) {
		loadReplies(pageIndex + 1, false);
	}

	/**
	 * The parameter shadows the field, which only onRepliesLoaded updates. showProgress controls
	 * the text tip, and page 1 also shows the progress indicator.
	 */
	private void loadReplies(int pageIndex, boolean showProgress) {
		NoteRemoteLoader noteRemoteLoader = new NoteRemoteLoader();
		noteRemoteLoader.setCommonParams(getCommonParams());
		noteRemoteLoader.setOnGetCommentReplyListListener(this);
		noteRemoteLoader.loadCommentReplies(noteId, commentId, pageIndex);
		if (showProgress) {
			setLoadingTip(true,"正在努力加载数据~");
		}
		if (pageIndex == 1) {
			setProgressVisible(true);
		}
	}

	@Override
	public void onReplyError(int pageIndex, int errorCode, String message) {
		// The tip invites a pull-down reload. Page 1 ends the refresh as failed and hides the
		// indicator; later pages end load-more as failed.
		setLoadingTip(true, "数据加载失败，可下拉重新加载~");
		if (pageIndex == 1) {
			refreshLayout.finishRefresh(false);
			setProgressVisible(false);
		} else {
			refreshLayout.finishLoadMore(false);
		}
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	private void setLoadingTip(boolean show, String message) {
		TextView tvLoadingTip = findViewById(R.id.tv_loading_tip);
		if (show) {
			tvLoadingTip.setVisibility(View.VISIBLE);
			tvLoadingTip.setText(message);
		} else {
			tvLoadingTip.setVisibility(View.GONE);
		}
	}

	@Override
	public void onNoReplies(int pageIndex) {
		// An empty first page empties the list. An empty later page marks that no more data
		// exists, which stops load-more until a page 1 load resets it.
		if (pageIndex == 1) {
			setLoadingTip(false, "");
			commentAdapter.comments.clear();
			commentAdapter.notifyDataSetChanged();
			refreshLayout.finishRefresh();
			setProgressVisible(false);
		} else {
			refreshLayout.finishLoadMore();
			refreshLayout.finishLoadMoreWithNoMoreData();
		}
	}

	@Override
	public void onCommentClick(View view, LkComment comment, boolean isAuthor) {
		showCommentMenu(view, comment, isAuthor);
	}

	private void showCommentMenu(View v, LkComment comment, boolean isAuthor) {
		// Nothing happens for a null comment, and the menu is shown only when the comment has an
		// author.
		if (comment == null) {
			return;
		}
		CommentOperateDialog commentOperateDialog = new CommentOperateDialog(this);
		commentOperateDialog.setOperateListener(this);
		commentOperateDialog.setComment(comment);
		commentOperateDialog.setFullScreen(isAuthor);
		if (comment.getAuthor() != null) {
			commentOperateDialog.showAt(v);
		}
	}

	@Override
	public void onCommentReport(LkComment comment) {
		showReportDialog(comment);
	}

	@Override
	public void onCommentReplyClick(LkComment comment) {
		showReportDialog(comment);
	}

	@Override
	public void onCommentAuthorClick(String userId) {
		Intent intent = new Intent(this, PersonalHomeActivity.class);
		intent.putExtra("uid", userId);
		startActivity(intent);
	}

	@Override
	public void onMoreRepliesClick(LkComment comment) {}

	@Override
	public void onCommentDelete(final LkComment comment) {
		showDeleteDialog(comment);
	}

	private void showDeleteDialog(final LkComment comment) {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
		// Level 1 gets a warning that the replies under it are removed too. Levels 2 and 3 get the
		// reply title, and any other level gets no title.
		if (comment.getLevel() == 1) {
			builder.setTitle("确定要删除评论吗？");
			builder.setContent("删除评论，该评论下的回复也会被删除");
		} else if (comment.getLevel() == 2 || comment.getLevel() == 3) {
			builder.setTitle("确定要删除这条回复吗？");
		}
		builder.setPositiveButton("确定",
			(dialog, which) -> onDeleteConfirmed(comment, dialog, which));
		builder.setNegativeButton("取消", null);
		builder.build();
	}


	@Override
	public void onDeleteSuccess(LkComment comment, String message) {
		// 删除评论
		if (comment.getLevel() == 1) {
			finish();
		} else if (comment.getLevel() == 2 || comment.getLevel() == 3) {
			// 删除回复
			replyChanged = true;
			commentAdapter.removeCommentById(comment.getId());
			// The guard keeps the count from going negative: 5 becomes 4 and the title reads 4
			// replies, while 0 stays 0.
			if (replyCount != 0) {
				replyCount--;
			}
			toolbar.setTitle(
				replyCount + "条回复");
		}
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRepliesLoaded(int pageIndex, int totalCount, ArrayList<LkComment> comments) {
		setLoadingTip(false, "");
		// A first page resets the no-more-data flag, takes totalCount for the title and clears the
		// list before the append below. Later pages only append.
		if (pageIndex == 1) {
			refreshLayout.resetNoMoreData();
			replyCount = totalCount;
			toolbar.setTitle(
				replyCount + "条回复");
			commentAdapter.comments.clear();
			refreshLayout.finishRefresh();
			setProgressVisible(false);
		} else {
			refreshLayout.finishLoadMore();
		}
		// Recording the page lets onLoadMore ask for the next one: after page 3 arrives, the next
		// request is for page 4.
		this.pageIndex = pageIndex;
		commentAdapter.comments.addAll(comments);
		commentAdapter.notifyDataSetChanged();
	}

	@Override
	public void onReportSuccess() {
		Toast.makeText(getApplicationContext(), "操作成功，感谢您与我们一起维护风清气正的互联网氛围。", Toast.LENGTH_LONG).show();
	}
}
