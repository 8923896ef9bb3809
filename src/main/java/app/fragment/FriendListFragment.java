/*
 * Shows a paged list of users with follow and unfollow buttons, loaded through UserListLoader for
 * the current user and a list type taken from the fragment arguments. Pull-to-refresh asks for
 * page 1 and load-more asks for the stored page plus one. The loader callbacks then replace or
 * extend the adapter's user list, end the refresh layout, and hide the loading view. Button taps
 * send follow or unfollow requests through UserInfoRequest, whose callbacks only show a toast and
 * update the NoteUtils following record; a row's followed flag changes only when updateFollowState
 * is called.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.net.api.UserInfoRequest;
import app.net.api.UserListLoader;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.user.PersonalHomeActivity;
import com.belbenex.lvke.bean.base.LkUser;
import com.belbenex.lvke.utils.GlideHelper;
import com.belbenex.lvke.utils.NoteUtils;

import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

public class FriendListFragment extends BaseFragment implements UserListLoader.UserListListener, UserInfoRequest.FollowListener {
    private View rootView;
    private SmartRefreshLayout refreshLayout;
    private FriendAdapter adapter;
    /**
     * Read from the "type" argument in onCreateView, or 100 when there are no arguments; it is
     * passed to every load and chooses the empty-list text in onLoadError.
     */
    private int listType;
    private TextView none;
    /**
     * The last page the server returned successfully; load-more asks for page + 1, and a failed
     * load leaves it unchanged so the next attempt repeats the same page.
     */
    private int page = 1;

    private void followUser(String uid) {
        UserInfoRequest request = new UserInfoRequest(uid, getCommonParams());
        request.setAction("follow");
        request.setOnFollowListener(this);
        request.requestUser();
    }

    /**
     * Refreshing reloads page 1, and resetNoMoreData re-enables load-more after onLoadError has
     * marked the end of the data.
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        requestFriends(1, listType);
        refreshLayout.resetNoMoreData();
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        requestFriends(page + 1, listType);
    }

    private class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.FriendViewHolder> {
        private final Context context;
        public ArrayList<LkUser> users = new ArrayList<>();
        /**
         * One listener is shared by both buttons in every row; it reads the uid from the clicked
         * view's tag, not from a bound position.
         */
        private final View.OnClickListener clickListener = v -> onButtonClick(v);

        @Override
        public FriendViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View rootView = LayoutInflater.from(getContext()).inflate(R.layout.user_friend_fragment_item,
                    viewGroup, false);
            return new FriendViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(FriendViewHolder friendViewHolder, int i) {
            // onButtonClick disables a button when it is tapped, so a recycled holder must
            // re-enable both buttons when it is rebound.
            friendViewHolder.unfollowButton.setEnabled(true);
            friendViewHolder.followButton.setEnabled(true);
            LkUser user = users.get(i);
            friendViewHolder.nameText.setText(user.getUsername());
            String bio = user.getBio();
            if (bio == null || bio.equals("")) {
                friendViewHolder.bioText.setText("这个人很懒，什么也没留下。");
            } else {
                friendViewHolder.bioText.setText(bio);
            }
            // Exactly one button is visible, chosen by the followed flag; its tag holds the uid as
            // a String, which onButtonClick casts back.
            if (user.isFollowed()) {
                friendViewHolder.unfollowButton.setOnClickListener(clickListener);
                friendViewHolder.unfollowButton.setTag("" + user.getUid());
                friendViewHolder.followButton.setVisibility(View.GONE);
                friendViewHolder.unfollowButton.setVisibility(View.VISIBLE);
            } else {
                friendViewHolder.followButton.setOnClickListener(clickListener);
                friendViewHolder.followButton.setTag("" + user.getUid());
                friendViewHolder.unfollowButton.setVisibility(View.GONE);
                friendViewHolder.followButton.setVisibility(View.VISIBLE);
            }
            // The avatar is loaded with the adapter's context, cropped to a circle and sized by
            // override(120).
            GlideHelper.getRequestManager(context)
                    .load(user.getAvatar())
                    .circleCrop()
                    .override(120)
                    .into(friendViewHolder.avatar);
            friendViewHolder.itemLayout.setOnClickListener(v -> onItemClick(friendViewHolder, v));
        }

        /**
         * Disabling the tapped button blocks repeated requests until the row is rebound; the view
         * id sends follow and unfollow to separate requests for the same uid.
         */
        private void onButtonClick(View v) {
            v.setEnabled(false);
            String uid = (String) v.getTag();
            if (v.getId() == R.id.btn_follow) {
                followUser(uid);
            }
            if (v.getId() == R.id.btn_unfollow) {
                unfollowUser(uid);
            }
        }

        private void onItemClick(FriendViewHolder holder, View v) {
            // The position is read when the row is tapped rather than captured at bind time, so it
            // still points at the right user after items shift.
            LkUser user = users.get(holder.getAdapterPosition());
            Intent intent = new Intent(context, PersonalHomeActivity.class);
            intent.putExtra("uid", user.getUid());
            intent.putExtra("username", user.getUsername());
            startActivity(intent);
        }

        private FriendAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return users.size();
        }

        class FriendViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout itemLayout;
            ImageView avatar;
            TextView nameText;
            TextView bioText;
            FancyButton followButton;
            FancyButton unfollowButton;

            private FriendViewHolder(View rootView) {
                super(rootView);
                itemLayout = rootView.findViewById(R.id.rl_user_friend);
                avatar = rootView.findViewById(R.id.iv_header);
                nameText = rootView.findViewById(R.id.tv_traveller_name);
                bioText = rootView.findViewById(R.id.tv_latest_diary_content);
                followButton = rootView.findViewById(R.id.btn_follow);
                unfollowButton = rootView.findViewById(R.id.btn_unfollow);
            }
        }
    }

    /**
     * Each call builds a new loader. Only page 1 shows the full loading view, and the page-1
     * branches of the callbacks hide it again.
     */
    private void requestFriends(int page, int type) {
        UserListLoader loader = new UserListLoader(getUser().u_id, page, getCommonParams(), this);
        loader.setListType(type);
        loader.loadUserList();
        if (page == 1) {
            showLoading(true, rootView);
        }
    }

    private void unfollowUser(String uid) {
        UserInfoRequest request = new UserInfoRequest(uid, getCommonParams());
        request.setAction("unfollow");
        request.setOnFollowListener(this);
        request.requestUser();
    }

    @Override
    public void onUserListLoaded(int page, ArrayList<LkUser> users) {
        // Page 1 clears the list before appending, and later pages only append. For example, once
        // page 2 arrives, page becomes 2 and the next load-more asks for 3.
        this.page = page;
        if (page == 1) {
            adapter.users.clear();
            refreshLayout.finishRefresh();
            showLoading(false, rootView);
        } else {
            refreshLayout.finishLoadMore();
        }
        adapter.users.addAll(users);
        none.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onUnfollowSucceeded(int page, String uid, String uName) {
        // Callbacks can arrive after the fragment detaches, when getContext is null; returning
        // early skips the toast and NoteUtils calls, which need a Context.
        if (getContext() == null) {
            return;
        }
        Toast.makeText(getContext(), "已取消关注", Toast.LENGTH_LONG).show();
        NoteUtils.removeFollowing(getContext(), uid);
    }

    @Override
    public void onFollowSucceeded(int page, String uid, String uName, int id) {
        if (getContext() == null) {
            return;
        }
        Toast.makeText(getContext(), "成功关注", Toast.LENGTH_LONG).show();
        NoteUtils.addFollowing(getContext(), uid);
    }

    @Override
    public void onFollowFailed(int requestCode, String msg) {
        if (getContext() == null) {
            return;
        }
        Toast.makeText(getContext(), "关注失败", Toast.LENGTH_LONG).show();
    }

    /**
     * 更新关注状态
     */
    public void updateFollowState(String uid, boolean isFollowed) {
        // The adapter is created in onCreateView, so this must only run after the view exists.
        // Every row whose uid matches is updated, and then the whole list is redrawn, which also
        // re-enables its buttons.
        if (adapter.users == null) {
            return;
        }
        for (int i = 0; i < adapter.getItemCount(); ++i) {
            if (uid.equals(adapter.users.get(i).getUid())) {
                // The string comparison is true exactly when isFollowed is true.
                if ("1".equals(isFollowed ? "1" : "0")) {
                    adapter.users.get(i).setFollowed(true);
                } else {
                    adapter.users.get(i).setFollowed(false);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onUnfollowFailed(int requestCode, String msg) {
        if (getContext() == null) {
            return;
        }
        Toast.makeText(getContext(), "取消关注失败", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLoadError(int page, String msg) {
        // On page 1 a load error is shown as an empty list: type 100 gets the first message and
        // any other type the second. On later pages it marks the end of the data, which stops
        // load-more until a refresh.
        if (page == 1) {
            if (listType == 100) {
                none.setText("没有关注任何人……");
            } else {
                none.setText("没有人关注你……");
            }
            none.setVisibility(View.VISIBLE);
            refreshLayout.finishRefresh();
            showLoading(false, rootView);
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, but the views, adapter and list type
        // are looked up again and page 1 is requested on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.user_friend_fragment, container, false);
        }
        Bundle arg = getArguments();
        if (arg != null) {
            listType = arg.getInt("type");
        } else {
            listType = 100;
        }
        refreshLayout = rootView.findViewById(R.id.refresh_in_user_friend);
        RecyclerView recyclerView = rootView.findViewById(R.id.rv_in_user_friend);
        none = rootView.findViewById(R.id.tv_none);
        adapter = new FriendAdapter(getContext());
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        requestFriends(1, listType);
        refreshLayout.setOnRefreshListener(l -> onRefresh(l));
        refreshLayout.setOnLoadMoreListener(l -> onLoadMore(l));
        return rootView;
    }

    @Override
    public void onRequestError(int page, int code, String msg) {
        // On page 1 a request failure replaces the list area with a network message; on later
        // pages the server message is toasted and the stored page stays the same.
        if (page == 1) {
            refreshLayout.finishRefresh();
            none.setVisibility(View.VISIBLE);
            none.setText("网络连接有误，请检查网络后重试~");
            showLoading(false, rootView);
        } else {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            refreshLayout.finishLoadMore();
        }
    }
}
