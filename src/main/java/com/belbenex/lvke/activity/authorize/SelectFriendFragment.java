/*
 * Pages through mutual-follow users for one travel, lets the user tick several and sends all their
 * uids in one share request. Pull-to-refresh loads page 1 and load-more asks for the page after
 * the last one loaded; page-1 results replace the list and later pages are appended. The save
 * button is enabled only while the adapter reports a non-empty selection, and is disabled again on
 * refresh or reload. After a successful share the selection is cleared, the host activity is told
 * through OnAuthorizeAddedListener and the list reloads from page 1.
 */
package com.belbenex.lvke.activity.authorize;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.ui.adapter.SelectFriendAdapter;
import app.net.api.ShareToFriendsRequest;
import app.net.api.TravelFollowApi;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.MutualFollowUser;

import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

public class SelectFriendFragment extends BaseFragment implements TravelFollowApi.MutualFollowListener, ShareToFriendsRequest.ShareToFriendsListener, SelectFriendAdapter.SelectionListener {

    /**
     * Inflated once and reused if the fragment's view is created again; also passed to showLoading
     * as the overlay parent.
     */
    private View rootView;
    private SmartRefreshLayout refreshLayout;
    private int travelId;
    private SelectFriendAdapter adapter;

    FancyButton saveButton;
    private OnAuthorizeAddedListener listener;

    /**
     * Last page loaded successfully; it changes only in onUsersLoaded, so after an error or an
     * empty page the next load-more asks for the same page again.
     */
    private int pageIndex = 1;

    private void onSaveButtonClick(View view) {
        shareToFriends();
    }

    private void onPullDownRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshlayout) {
        // Disabled until the selection changes again, since the refreshed list may not contain the
        // earlier picks.
        saveButton.setEnabled(false);
        loadPage(1);
    }

    private void onLoadMore(com.scwang.smart.refresh.layout.api.RefreshLayout refreshlayout) {
        loadPage(pageIndex + 1);
    }

    private void loadPage(int page) {
        TravelFollowApi travelFollowLoader = new TravelFollowApi();
        travelFollowLoader.setExtraParams(getCommonParams());
        travelFollowLoader.setMutualFollowListener(this);
        travelFollowLoader.loadMutualFollow(this.travelId, page);

        // Only the first page shows the full loading overlay; later pages rely on the load-more
        // footer.
        if (page == 1) {
            showLoading(true, rootView);
        }
    }

    private void shareToFriends() {
        // Nothing is sent when no friend is selected; a toast asks the user to pick one.
        if (adapter.selectedItems == null || adapter.selectedItems.size() == 0) {
            Toast.makeText(this.getContext(), "请选择要分享的好友", Toast.LENGTH_SHORT).show();
            return;
        }

        // Joins uids with commas and no trailing comma: uids 3, 8 and 15 give "3,8,15".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < adapter.selectedItems.size(); i++) {
            MutualFollowUser user = adapter.selectedItems.get(i);
            if (i == adapter.selectedItems.size() - 1) {
                builder.append(user.getUid());
            } else {
                builder.append(user.getUid());
                builder.append(",");
            }
        }

        ShareToFriendsRequest shareToFriendsRequest = new ShareToFriendsRequest();
        shareToFriendsRequest.setExtraParams(getCommonParams());
        shareToFriendsRequest.setOnShareToFriendsListener(this);
        shareToFriendsRequest.shareToFriends("" + this.travelId, builder.toString());
    }

    @Override
    public void onShareSuccess(String msg) {
        // The adapter's selection is emptied directly; reloadList below then disables the save
        // button.
        adapter.selectedItems.clear();
        Toast.makeText(this.getContext(), msg, Toast.LENGTH_SHORT).show();

        // The listener is null after onDetach, so a late answer does not reach a detached host.
        if (this.listener != null) {
            listener.onAuthorizeAdded();
        }
        reloadList();
    }

    @Override
    public void onShareError(int code, String msg) {
        if (this.getContext() != null) {
            Toast.makeText(this.getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnAuthorizeAddedListener) {
            this.listener = (OnAuthorizeAddedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.travelId = bundle.getInt("travel_id");
        } else {
            this.travelId = 0;
        }
        // On a second onCreateView the cached view is returned, and onViewCreated then builds a
        // fresh adapter for it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_fans_for_authorize, container, false);
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so share callbacks arriving after detach skip the old host.
        this.listener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.refreshLayout = view.findViewById(R.id.srf_select_friend);
        RecyclerView recyclerView = view.findViewById(R.id.rv_select_friend);
        this.saveButton = view.findViewById(R.id.auth_save_btn);
        saveButton.setOnClickListener(this::onSaveButtonClick);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        this.adapter = new SelectFriendAdapter(this.getContext());
        this.adapter.setSelectionListener(this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(this.adapter);

        refreshLayout.setOnRefreshListener(this::onPullDownRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);

        loadPage(1);
    }

    @Override
    public void onSelectionChanged(ArrayList<MutualFollowUser> users) {
        // The save button mirrors whether the selection holds at least one user.
        if (users != null && users.size() > 0) {
            saveButton.setEnabled(true);
        } else {
            saveButton.setEnabled(false);
        }
    }

    @Override
    public void onMutualFollowError(int pageIndex, int i, String s) {
        // The pageIndex parameter shadows the field; page 1 ends the refresh and hides the
        // overlay, any other page ends load-more as failed.
        if (pageIndex == 1) {
            this.refreshLayout.finishRefresh(false);
            showLoading(false, rootView);
        } else {
            this.refreshLayout.finishLoadMore(false);
        }
        if (this.getContext() != null) {
            Toast.makeText(this.getContext(), "加载数据失败" + s, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onUsersLoaded(int pageIndex, ArrayList<MutualFollowUser> users) {
        // With the field at 3, a refresh answer for page 1 clears the list first and sets the
        // field back to 1, so the next load-more asks for page 2.
        if (pageIndex == 1) {
            adapter.items.clear();
            this.refreshLayout.finishRefresh();
            showLoading(false, rootView);
        } else {
            this.refreshLayout.finishLoadMore();
        }

        adapter.items.addAll(users);
        this.pageIndex = pageIndex;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onMutualFollowEmpty(int pageIndex) {
        // An empty first page empties the list; an empty later page tells the layout there is no
        // more data, which stops further load-more.
        if (pageIndex == 1) {
            adapter.items.clear();
            adapter.notifyDataSetChanged();
            this.refreshLayout.finishRefresh();
            showLoading(false, rootView);
        } else {
            this.refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * Called by the activity after an authorization is removed, so that user can be selected
     * again.
     */
    public void reloadList() {
        this.loadPage(1);
        this.saveButton.setEnabled(false);
    }

    public interface OnAuthorizeAddedListener {
        void onAuthorizeAdded();
    }
}
