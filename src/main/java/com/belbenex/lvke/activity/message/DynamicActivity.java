/*
 * Shows a paged list of dynamic messages of one kind, taken from the DynamicMenuBean extra that
 * also gives the toolbar title. loadPage sends a DynamicMessageApi request for a page.
 * onMessagesLoaded, onLoadFailed or onMessagesError then settle the refresh layout, treating page
 * 1 as a refresh and later pages as load-more. Actions on list items come back through listener
 * methods that open profiles, notes or travel screens, or start a follow request whose success
 * updates the matching item in the adapter.
 */
package com.belbenex.lvke.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.dynamic.adapter.DynamicAdapter;
import app.listener.StringEventListener;
import app.net.api.DynamicMessageApi;
import app.net.api.UserInfoRequest;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.note.NoteDetailWithFollowStatusActivity;
import com.belbenex.lvke.activity.travel.TravelContentActivity;
import com.belbenex.lvke.activity.travel.TravelUnreadNotesActivity;
import com.belbenex.lvke.activity.user.PersonalHomeActivity;
import com.belbenex.lvke.bean.DynamicMenuBean;
import com.belbenex.lvke.bean.base.LkDynamic;

import java.util.ArrayList;

public class DynamicActivity extends BaseActivity implements
	DynamicMessageApi.DynamicMessageListener, StringEventListener, UserInfoRequest.FollowListener {

	/**
	 * Last page that loaded. It changes only in onMessagesLoaded, so onLoadMore after a failure
	 * requests the same page again.
	 */
	private int pageIndex = 1;
	private DynamicAdapter adapter;
	private SmartRefreshLayout refreshLayout;
	private TextView emptyView;
	private DynamicMenuBean menuBean;

	@Override
	public void onFollowSucceeded(int resultCode, String uid, String message, int index) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		adapter.updateFollowState(index, uid, true);
	}

	private void onBackClicked(View v) {
		finish();
	}

	@Override
	public void onLoadFailed(int pageIndex, int errorCode) {
		// A failed later page is treated as the end of the list, while a failed first page shows
		// the empty text instead.
		if (pageIndex > 1) {
			refreshLayout.finishLoadMoreWithNoMoreData();
		} else {
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setText("没有任何动态信息~");
			refreshLayout.finishRefresh();
			setProgressVisible(false);
		}
	}

	private void onRefresh(final RefreshLayout refreshLayout) {
		loadPage(1);
		// Clearing the no-more-data flag lets load-more work again after the list has reached its
		// end.
		DynamicActivity.this.refreshLayout.resetNoMoreData();
	}

	private void onLoadMore(final RefreshLayout refreshLayout) {
		loadPage(pageIndex + 1);
	}

	private void loadPage(int pageIndex) {
		DynamicMessageApi api = new DynamicMessageApi();
		api.setExtraParams(getCommonParams());
		api.setOnLoadDynamicMessageListener(this);
		// The message type comes from the menu bean, so every page is for the same kind.
		api.loadDynamicMessages(pageIndex, menuBean.getDynamicType());
	}

	@Override
	public void onFollowClick(int index, String uid) {
		// The item index is sent as the request's source type, with the action set to follow.
		UserInfoRequest request = new UserInfoRequest(uid, getCommonParams());
		request.setAction("follow");
		request.setSourceType(index);
		request.setOnFollowListener(this);
		request.requestUser();
	}

	@Override
	public void onTravelMessageOpen(String uid, int index) {
		Intent intent = new Intent(this, TravelUnreadNotesActivity.class);
		intent.putExtra("travel_id", uid);
		// The index is sent as text under message_id; for example, 3 becomes "3".
		intent.putExtra("message_id", index+"");
		startActivity(intent);
	}

	@Override
	public void onMessagesLoaded(int pageIndex, ArrayList<LkDynamic> messages) {
		emptyView.setVisibility(View.GONE);
		this.pageIndex = pageIndex;
		// Page 1 replaces the list, and later pages are appended in arrival order.
		if (pageIndex == 1) {
			adapter.getDynamics().clear();
			refreshLayout.finishRefresh();
			setProgressVisible(false);
		} else {
			refreshLayout.finishLoadMore();
		}
		adapter.getDynamics().addAll(messages);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onAuthorOpen(String userId) {
		Intent intent = new Intent(this, PersonalHomeActivity.class);
		intent.putExtra("uid", userId);
		startActivity(intent);
	}

	@Override
	public void onNoteOpen(String noteId) {
		Intent intent = new Intent(this, NoteDetailWithFollowStatusActivity.class);
		intent.putExtra("did", noteId);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_activity);
		menuBean = getIntent().getParcelableExtra("dynamicMenuBean");
		RecyclerView messageRecycler = findViewById(R.id.rv_in_message);
		refreshLayout = findViewById(R.id.refresh_in_message);
		emptyView = findViewById(R.id.tv_none_message);
		Toolbar tbTitle = findViewById(R.id.toolbar);
		setSupportActionBar(tbTitle);
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDefaultDisplayHomeAsUpEnabled(true);
		}
		tbTitle.setTitle(menuBean.getMenuTitle());
		tbTitle.setNavigationOnClickListener(view -> onBackClicked(view));
		LinearLayoutManager messageManager = new LinearLayoutManager(this);
		messageManager.setOrientation(LinearLayoutManager.VERTICAL);
		adapter = new DynamicAdapter(this);
		adapter.setActionListener(this);
		// A zero change duration makes item updates, such as a changed follow state, redraw
		// without the change animation.
		if (messageRecycler.getItemAnimator() != null) {
			messageRecycler.getItemAnimator().setChangeDuration(0L);
		}
		messageRecycler.setLayoutManager(messageManager);
		messageRecycler.setAdapter(adapter);
		refreshLayout.setOnRefreshListener(refreshLayout -> onRefresh(refreshLayout));
		refreshLayout.setOnLoadMoreListener(refreshLayout -> onLoadMore(refreshLayout));
		loadPage(1);
		// The progress indicator is hidden when page 1 loads, fails or errors.
		setProgressVisible(true);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onTravelOpen(String uid) {
		Intent intent = new Intent(this, TravelContentActivity.class);
		intent.putExtra("oid", uid);
		startActivity(intent);
	}

	@Override
	public void onFollowFailed(int resultCode, String message) {
		Toast.makeText(this, "操作失败：" + message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onUnfollowSucceeded(int resultCode, String uid, String message) {

	}

	@Override
	public void onUnfollowFailed(int resultCode, String message) {

	}

	@Override
	public void onMessagesError(int pageIndex, int errorCode, String message) {
		// Unlike onLoadFailed, an error does not mark the end of data, so the user can try
		// load-more again.
		if (pageIndex > 1) {
			refreshLayout.finishLoadMore();
		} else {
			refreshLayout.finishRefresh();
		}
		setProgressVisible(false);
		Toast.makeText(this, "操作失败:" + message, Toast.LENGTH_SHORT).show();
	}
}
