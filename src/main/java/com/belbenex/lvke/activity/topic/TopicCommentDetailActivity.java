/*
 * Shows one topic comment with its replies below, loaded a page at a time with pull-to-refresh and
 * load-more. The comment and its "oid" come from Intent extras; without them the screen closes at
 * once. loadComments asks TopicRepository for a page, and one of three callbacks (loaded, empty,
 * error) updates the shared comments list and currentPage and ends the refresh or load-more
 * spinner that belongs to that page. CommentAdapter draws the comment as a header row at position
 * 0, followed by one row per reply.
 */
package com.belbenex.lvke.activity.topic;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.net.api.TopicRepository;

import com.bumptech.glide.RequestBuilder;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.user.PersonalHomeActivity;
import com.belbenex.lvke.bean.TopicCommentsDetailBean;
import com.belbenex.lvke.bean.TopicsCommentsBean;
import com.belbenex.lvke.utils.GlideHelper;

import java.util.ArrayList;

public class TopicCommentDetailActivity extends BaseActivity implements TopicRepository.TopicCommentReplyListener {

	private SmartRefreshLayout refreshLayout;
	private CommentAdapter commentAdapter;
	/**
	 * Replies loaded so far across pages; the adapter reads it with an offset of one for the
	 * header.
	 */
	private final ArrayList<TopicCommentsDetailBean.CommentBean.CmtsBean> comments = new ArrayList<>();
	private TopicsCommentsBean.CommentsBean commentBean;
	/**
	 * Last page that loaded with data; only onCommentRepliesLoaded changes it, so after an empty
	 * or failed page load-more asks for the same next page again.
	 */
	private int currentPage = 1;
	private String commentOid;
	private Toolbar toolbar;

	private void updateTitle() {
		// Counts loaded replies, not a server total.
		toolbar.setTitle(comments.size() + "人回复");
	}

	/**
	 * A new repository is created for each request; the full-screen progress is shown only for
	 * page 1, and the page-1 callbacks hide it again.
	 */
	private void loadComments(int page) {
		TopicRepository repository = new TopicRepository();
		repository.setExtraParams(getCommonParams());
		repository.setOnGetTopicCommentReplyListener(this);
		repository.loadCommentReplies(page, commentBean.id, commentOid);
		if (page == 1) {
			setProgressVisible(true);
		}
	}

	private void onBackClick(View view) {
		finish();
	}

	private void onRefresh(RefreshLayout refreshLayout) {
		loadComments(1);
	}

	private void onLoadMore(RefreshLayout refreshLayout) {
		loadComments(currentPage + 1);
	}

	@Override
	public void onCommentRepliesError(int page, int errorCode, String message) {
		// Page 1 belongs to the refresh gesture and the progress view, later pages to load-more,
		// so each branch closes only its own spinner.
		if (page == 1) {
			refreshLayout.finishRefresh();
			setProgressVisible(false);
		} else {
			refreshLayout.finishLoadMore();
		}
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCommentRepliesEmpty(int page, String message) {
		if (page == 1) {
			// An empty first page clears old replies so a refresh does not keep stale rows.
			comments.clear();
			commentAdapter.notifyDataSetChanged();
			refreshLayout.finishRefresh();
			setProgressVisible(false);
		} else {
			refreshLayout.finishLoadMore();
			// An empty later page marks the end, so load-more stops offering further pages.
			refreshLayout.finishLoadMoreWithNoMoreData();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_topic_comments_detail);
		commentOid = getIntent().getStringExtra("oid");
		commentBean = getIntent().getParcelableExtra("CommentsBean");
		// Checked before any view is looked up; the early return means loadComments never runs
		// with a null commentBean.
		if (commentBean == null || commentOid == null || "".equals(commentOid)) {
			Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		refreshLayout = findViewById(R.id.refresh_in_topics_detail);
		toolbar = findViewById(R.id.toolbar);
		RecyclerView commentRecyclerView = findViewById(R.id.rv_detail);
		setSupportActionBar(toolbar);
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(true);
		}
		toolbar.setNavigationOnClickListener(this::onBackClick);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
		commentAdapter = new CommentAdapter();
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		commentRecyclerView.setLayoutManager(layoutManager);
		commentRecyclerView.setAdapter(commentAdapter);
		refreshLayout.setOnRefreshListener(this::onRefresh);
		refreshLayout.setOnLoadMoreListener(this::onLoadMore);
		loadComments(1);
	}

	@Override
	public void onCommentRepliesLoaded(int page, ArrayList<TopicCommentsDetailBean.CommentBean.CmtsBean> datas) {
		// Page 1 replaces the list, later pages append; e.g. 10 loaded then page 2 with 5 gives 15
		// and currentPage 2.
		if (page == 1) {
			comments.clear();
			refreshLayout.finishRefresh();
			setProgressVisible(false);
		} else {
			refreshLayout.finishLoadMore();
		}
		comments.addAll(datas);
		currentPage = page;
		// The title is posted to the UI thread, while the adapter refresh on the next line runs
		// directly.
		runOnUiThread(this::updateTitle);
		commentAdapter.notifyDataSetChanged();

	}

	/**
	 * Item count is replies plus one; e.g. 3 replies give 4 rows, and row 2 binds comments.get(1).
	 */
	private class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private void openHeaderProfile(View view) {
			Intent intent = new Intent(getApplicationContext(), PersonalHomeActivity.class);
			intent.putExtra("uid", commentBean.login_uid);
			intent.putExtra("username", commentBean.user_name);
			startActivity(intent);
		}

		private void openReplyProfile(TopicCommentsDetailBean.CommentBean.CmtsBean cmtsBean, View view) {
			Intent intent = new Intent(getApplicationContext(), PersonalHomeActivity.class);
			intent.putExtra("uid", cmtsBean.login_uid);
			intent.putExtra("username", cmtsBean.user_name);
			startActivity(intent);
		}

		@Override
		public int getItemCount() {
			return comments.size() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				// View type 101 marks the header; every other position gets the default type,
				// which onCreateViewHolder maps to the reply layout.
				return 101;
			}
			return super.getItemViewType(position);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (holder instanceof HeaderViewHolder) {
				// The header count reflects replies loaded so far, like the toolbar title.
				String replyCount = "全部评论(" + comments.size() + ")";
				HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
				headerHolder.replyCountView.setText(replyCount);
				RequestBuilder<Drawable> requestBuilder = GlideHelper.getRequestManager(getApplicationContext()).load(commentBean.avatar);
				requestBuilder.placeholder(R.drawable.bg_default_avatar).circleCrop().into(headerHolder.avatarView);
				headerHolder.avatarView.setOnClickListener(this::openHeaderProfile);
				headerHolder.userNameView.setText(commentBean.user_name);
				headerHolder.timeView.setText(commentBean.cmt_date);
				headerHolder.contentView.setText(commentBean.content);
			} else if (holder instanceof ReplyViewHolder) {
				TopicCommentsDetailBean.CommentBean.CmtsBean bean = comments.get(position - 1);
				RequestBuilder<Drawable> requestBuilder = GlideHelper.getRequestManager(getApplicationContext()).load(bean.avatar);
				ReplyViewHolder replyHolder = (ReplyViewHolder) holder;
				requestBuilder.placeholder(R.drawable.bg_default_avatar).circleCrop().into(replyHolder.avatarView);
				replyHolder.userNameView.setText(bean.user_name);
				replyHolder.timeView.setText(bean.cmt_date);
				replyHolder.contentView.setText(bean.content);
				// The lambda captures this row's bean, so after recycling the avatar opens the
				// profile of the reply currently bound to the row.
				replyHolder.avatarView.setOnClickListener(v -> openReplyProfile(bean, v));
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == 101) {
				View v = getLayoutInflater().inflate(R.layout.item_topic_comments_detail_head, parent, false);
				return new HeaderViewHolder(v);
			}
			View v = getLayoutInflater().inflate(R.layout.item_topic_comments_detail, parent, false);
			return new ReplyViewHolder(v);
		}

		/**
		 * Holds the header views, found once per inflated header layout.
		 */
		class HeaderViewHolder extends RecyclerView.ViewHolder {
			ImageView avatarView;
			TextView userNameView;
			TextView timeView;
			TextView contentView;
			View dividerView;
			TextView replyCountView;

			private HeaderViewHolder(View itemView) {
				super(itemView);
				avatarView = itemView.findViewById(R.id.iv_avatar);
				userNameView = itemView.findViewById(R.id.tv_user_name);
				timeView = itemView.findViewById(R.id.tv_time);
				contentView = itemView.findViewById(R.id.tv_comment_content);
				dividerView = itemView.findViewById(R.id.divider);
				replyCountView = itemView.findViewById(R.id.tv_all_reply);
			}

		}

		/**
		 * Holds the reply row views; the ids differ from the header's because they come from a
		 * separate layout.
		 */
		class ReplyViewHolder extends RecyclerView.ViewHolder {
			ImageView avatarView;
			TextView userNameView;
			TextView timeView;
			TextView contentView;

			ReplyViewHolder(View itemView) {
				super(itemView);
				avatarView = itemView.findViewById(R.id.iv_reply_avatar);
				userNameView = itemView.findViewById(R.id.tv_reply_user_name);
				timeView = itemView.findViewById(R.id.tv_reply_time);
				contentView = itemView.findViewById(R.id.tv_reply_comment_content);
			}
		}

	}

}
