/*
 * Shows the list returned by the invited-friends loader for one travel and lets the user withdraw
 * a person's authorization from it. The travel id comes from the "travel_id" argument, read in
 * onCreateView before onViewCreated starts the first load; pull-to-refresh and
 * reloadAuthorizedUsers repeat that same load. The fragment listens both for load results and for
 * the adapter's per-row unauthorize clicks. A successful unauthorize removes the row locally and
 * then tells the hosting activity through OnAuthorizeRemovedListener, so the other tab can
 * refresh.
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
import app.travel.authorize.AuthorizedUserAdapter;
import app.net.api.InvitedFriendsLoader;
import app.net.api.TravelFollowApi;
import app.listener.UserAuthListener;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.AutorizedUser;

import java.util.ArrayList;

public class AuthorizedUsersFragment extends BaseFragment implements TravelFollowApi.UnauthTravelListener, InvitedFriendsLoader.InvitedFriendsListener, UserAuthListener {

    /**
     * Set in onAttach from the host context; onUnauthSuccess calls it, so the host must implement
     * the interface before the fragment is attached.
     */
    private OnAuthorizeRemovedListener listener;

    private SmartRefreshLayout refreshLayout;
    /**
     * Filled in onCreateView, with 0 when there are no arguments; used by both the load request
     * and the unauthorize request.
     */
    private int travelId;
    private AuthorizedUserAdapter adapter;

    //region private methods

    private void onPullDownRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshlayout) {
        // The layout argument is ignored; the refresh animation is ended in the load callbacks
        // through finishRefresh.
        loadAuthorizedUsers();
    }

    private void loadAuthorizedUsers() {
        // A new loader is built per call and the fragment registers itself, so exactly one of
        // onFriendsLoaded, onLoadError or onNoData handles the answer; the id is sent as text,
        // e.g. 42 becomes "42".
        InvitedFriendsLoader invitedFriendsLoader = new InvitedFriendsLoader();
        invitedFriendsLoader.setExtraParams(getCommonParams());
        invitedFriendsLoader.setOnGetInvitedFriendsListener(this);
        invitedFriendsLoader.loadInvitedFriends("" + this.travelId);
    }

    private void setLoadingVisible(boolean isLoading) {
        // Callbacks can arrive before the view exists or after it is gone, when getView is null,
        // so nothing is toggled then.
        if (getView() == null) {
            return;
        }
        // The progress layer is optional in the layout and is only shown or hidden when it is
        // found.
        if (getView().findViewById(R.id.progress_layer) != null) {
            getView().findViewById(R.id.progress_layer).setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }

    //endregion

    //region lifecycles

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener makes attaching fail with a
        // RuntimeException.
        if (context instanceof OnAuthorizeRemovedListener) {
            this.listener = (OnAuthorizeRemovedListener) context;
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
            // Bundle.getInt returns 0 when "travel_id" is missing.
            this.travelId = bundle.getInt("travel_id");
        } else {
            this.travelId = 0;
        }
        return inflater.inflate(R.layout.fragment_travel_authorize, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView userList = view.findViewById(R.id.lv_user_item);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        userList.setLayoutManager(layoutManager);

        this.refreshLayout = view.findViewById(R.id.srl);
        this.adapter = new AuthorizedUserAdapter(this.getContext());
        // Registering the fragment routes each row's unauthorize click to onUserUnauthorize.
        adapter.setListener(AuthorizedUsersFragment.this);
        userList.setAdapter(adapter);

        // Load-more is off because the whole list arrives in one request.
        this.refreshLayout.setEnableLoadMore(false);
        this.refreshLayout.setOnRefreshListener(this::onPullDownRefresh);

        // The progress layer shown next is hidden again by each of the three load callbacks.
        loadAuthorizedUsers();
        setLoadingVisible(true);
    }
    //endregion

    //region callbacks

    /**
     * 已经授权的用户加载成功回调
     */
    @Override
    public void onFriendsLoaded(ArrayList<AutorizedUser> users) {
        setLoadingVisible(false);
        this.refreshLayout.finishRefresh();

        // The adapter's list is replaced wholesale instead of appended to, so repeated refreshes
        // never duplicate rows.
        adapter.getUsers().clear();
        adapter.getUsers().addAll(users);
        adapter.notifyDataSetChanged();
    }

    /**
     * 已经授权的用户加载失败回调
     */
    @Override
    public void onLoadError(int i, String s) {
        setLoadingVisible(false);
        // finishRefresh(false) ends the pull animation as failed; the toast is skipped once the
        // fragment has no context.
        this.refreshLayout.finishRefresh(false);
        if (this.getContext() != null) {
            Toast.makeText(this.getContext(), s, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 已授权过的用户列表加载成功后，点击行程条目的取消授权按钮的回调
     */
    @Override
    public void onUserUnauthorize(AutorizedUser autorizedUser) {
        // The uid is a string on the bean and is parsed for the API, so a non-numeric uid throws
        // NumberFormatException here.
        String uid = autorizedUser.getUser().getUid();
        TravelFollowApi travelFollowLoader = new TravelFollowApi();
        travelFollowLoader.setExtraParams(getCommonParams());
        travelFollowLoader.setUnauthTravelListener(this);
        travelFollowLoader.unauthTravel(this.travelId, Integer.parseInt(uid));
    }

    /**
     * 取消授权成功回调
     */
    @Override
    public void onUnauthSuccess(int uid) {
        if (this.adapter.getUsers() == null) {
            return;
        }
        // Rows are matched by the uid's string form, e.g. 17 becomes "17".
        this.adapter.removeUser("" + uid);

        // Tells the activity so the selection tab can reload.
        this.listener.onAuthorizeRemoved();
        Toast.makeText(this.getContext(), "已取消授权", Toast.LENGTH_SHORT).show();
    }

    /**
     * 取消授权失败回调
     */
    @Override
    public void onUnauthError(int i, String s) {
        if (this.getContext() != null) {
            Toast.makeText(this.getContext(), "操作失败：" + s, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 受邀用户加载接口返回空回调
     */
    @Override
    public void onNoData(String tip) {
        setLoadingVisible(false);
        // An empty answer clears any stale rows left from an earlier load.
        this.adapter.getUsers().clear();
        this.adapter.notifyDataSetChanged();
        this.refreshLayout.finishRefresh();
    }
    //endregion

    //region public methods

    public void reloadAuthorizedUsers() {
        // Entry point for the activity when a new authorization was added on the other tab.
        loadAuthorizedUsers();
    }

    //endregion

    public interface OnAuthorizeRemovedListener {
        void onAuthorizeRemoved();
    }
}
