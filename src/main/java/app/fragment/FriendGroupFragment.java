/*
 * Shows the user's friends grouped in an expandable list, and handles remarking, moving, grouping
 * and unfollowing them through dialogs and server requests. loadFriendGroups fetches the groups
 * with their users, and onUsersLoaded copies them into the adapter's parallel groups and
 * groupChildren lists, then expands every group. Tapping a friend's menu opens FriendOperateDialog
 * and also starts loading the group list into friendGroups, which FriendGroupDialog shows when the
 * friend is moved. The remark, move and create-group requests reload the whole list on success,
 * while unfollow only removes the user from the adapter. Pull to refresh and a successful return
 * from group management also reload.
 */
package app.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.base.BaseFragment;
import app.friend.adapter.FriendExpandableAdapter;
import app.net.api.FriendRequest;
import app.net.api.UserInfoRequest;
import app.listener.UserActionListener;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.user.FriendGroupManageActivity;
import com.belbenex.lvke.activity.user.PersonalHomeActivity;
import com.belbenex.lvke.bean.base.LkFriendGroupBean;
import com.belbenex.lvke.bean.base.LkUser;
import com.belbenex.lvke.dialog.CreateGroupDialog2;
import com.belbenex.lvke.dialog.FriendGroupDialog;
import com.belbenex.lvke.dialog.FriendOperateDialog;
import com.belbenex.lvke.dialog.MarkFriendDialog;
import com.belbenex.lvke.utils.CustomAlertDialog;
import com.belbenex.lvke.utils.NoteUtils;
import com.belbenex.lvke.utils.RequestUtils;

import java.util.ArrayList;

public class FriendGroupFragment extends BaseFragment implements FriendRequest.FriendGroupUsersListener,
         ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
        AdapterView.OnItemLongClickListener, FriendRequest.MarkFriendListener, UserActionListener,
        MarkFriendDialog.MarkFriendListener, UserInfoRequest.FollowListener, FriendGroupDialog.FriendGroupListener,
        FriendRequest.FriendGroupOperateListener, CreateGroupDialog2.CreateGroupListener, FriendRequest.FriendGroupListListener {

    private FriendExpandableAdapter adapter;
    /**
     * Stays the same object for the fragment's life, because onFriendGroupsLoaded replaces its
     * contents in place.
     */
    private final ArrayList<LkFriendGroupBean> friendGroups = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    private View rootView;
    private ExpandableListView listView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in rootView and reused when the view is created again. Even
        // so, the child views are looked up again, a new adapter is attached and the groups are
        // reloaded each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_group_friend, container, false);
        }

        refreshLayout = rootView.findViewById(R.id.refresh_group_friend);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableOverScrollDrag(true);
        listView = rootView.findViewById(R.id.expand_list_view);
        adapter = new FriendExpandableAdapter(getContext());
        adapter.setOperateFriendListener(this);
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOnGroupClickListener(this);

        // The first load starts here, and refreshes go through onRefresh. Both paths end in
        // onUsersLoaded or onUsersFailed, which stop the refresh and hide the loading view.
        loadFriendGroups();
        refreshLayout.setOnRefreshListener(this::onRefresh);

        return rootView;
    }

    //以某一个用户作为条件，加载分组列表
    private void loadGroupsWithoutUser(String primaryUid){
        // Params are built from RequestUtils' current user instead of getCommonParams. The
        // primaryUid is sent with the true flag, and a result that reaches onFriendGroupsLoaded
        // refills friendGroups.
        FriendRequest request = new FriendRequest();
        request.setExtraParams(RequestUtils.buildRequestParams(getContext(),
                RequestUtils.loadCurrentUser(getContext())));
        request.setGroupWithoutUserListener(this);

        request.loadFriendGroups(true, primaryUid);
    }


    /**
     * groupId is passed to the dialog, so the dialog's later remark and move
     * callbacks refer to that group.
     */
    @Override
    public void onUserMenuClick(View view, LkUser user, String groupId) {
        //用户点击好友事件，点击好友后，从参数给定的布局至上向弹出好友操作栏
        FriendOperateDialog dialog = new FriendOperateDialog(getContext());
        dialog.setOperateFriendListener(this);
        dialog.setUser(user);
        dialog.setGroupId(groupId);
        dialog.setCancelable(true);
        dialog.showAt(view);

        // Started after the menu is shown, so friendGroups can fill while the user is still
        // choosing. If the reply has not arrived when a move is picked, FriendGroupDialog gets the
        // earlier contents.
        loadGroupsWithoutUser(user.getUid());

    }

    //加载分组及分组下的用户
    private void loadFriendGroups(){
        // Called on creation, on refresh, after group management returns OK, and after any
        // successful remark, move or group operation.
        FriendRequest request = new FriendRequest();
        request.setExtraParams(getCommonParams());
        request.setOnGetFriendGroupListener(this);

        request.loadGroupUsers(getUser().u_id);
        showLoading(true, rootView);
    }

    //刷新执行函数
    private void onRefresh(@NonNull RefreshLayout refreshLayout) {
        loadFriendGroups();
    }

    /**
     * 为用户的子列表设置点击事件
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // groupChildren lines up with groups by index because onUsersLoaded adds one child list
        // per group, in order. The method returns true to consume the click even when the user is
        // null.
        LkUser user = adapter.groupChildren.get(groupPosition).get(childPosition);
        if (user != null) {
            Intent intent = new Intent(getContext(), PersonalHomeActivity.class);
            intent.putExtra("uid", user.getUid());
            startActivity(intent);
        }
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Toggles the group by hand without animation and returns true, which stops
        // ExpandableListView from running its own toggle on top of this one.
        if (parent.isGroupExpanded(groupPosition)) {
            parent.collapseGroup(groupPosition);
        } else {
            parent.expandGroup(groupPosition, false);
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code used when FriendGroupManageActivity is opened from a long press.
        // Any other result leaves the list as it is.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            loadFriendGroups();
        }
    }

    /**
     * 分组长按跳转到分组管理界面
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // position is the flat row index, so converting it to a packed position yields the child
        // index. Long presses on friend rows do nothing, but they are still consumed by returning
        // true.
        long posLong = listView.getExpandableListPosition(position);
        int childPos;
        childPos = ExpandableListView.getPackedPositionChild(posLong);//子项位置，-1表示分组
        if (childPos == -1){
            Intent intent = new Intent(getContext(), FriendGroupManageActivity.class);
            startActivityForResult(intent, 100);
        }
        return true;
    }

    @Override
    public void onUsersLoaded(ArrayList<LkFriendGroupBean> groups) {
        // Both adapter lists are cleared and refilled instead of replaced, so groups and
        // groupChildren keep the same length and order.
        if (adapter.groups.size() > 0) {
            adapter.groups.clear();
        }
        if (adapter.groupChildren.size() > 0) {
            adapter.groupChildren.clear();
        }
        adapter.groups.addAll(groups);
        for (int i = 0; i < groups.size(); i++) {
            LkFriendGroupBean groupBean = groups.get(i);
            adapter.groupChildren.add(groupBean.getChildUsers());
            // Every group is expanded after each load, so groups the user collapsed open again on
            // refresh.
            listView.expandGroup(i, false);
        }
        adapter.notifyDataSetChanged();
        refreshLayout.finishRefresh();
        showLoading(false, rootView);
    }

    @Override
    public void onUsersFailed(int errorCode, String errorMessage) {
        // The refresh spinner and loading view are stopped before the message, even when the
        // fragment is detached.
        refreshLayout.finishRefresh();
        showLoading(false, rootView);
        if (getContext() != null) {
            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMarkFailed(int errorCode, String reason) {
        if (getContext() == null) { return; }
        Toast.makeText(getContext(), reason, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMarkSucceeded(String message) {
        // Shared by the remark (204) and move (205) requests, since both register this fragment
        // through setMarkOrGroupFriendListener.
        loadFriendGroups();
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUserRemark(LkUser user) {
        if(getContext() == null){return;}
        if(getFragmentManager() == null){return;}

        // Needs both a context and a fragment manager. Confirming in the dialog calls
        // onMarkConfirm.
        MarkFriendDialog dialog = new MarkFriendDialog();
        dialog.setConfirmMarkFriendListener(this);
        dialog.setUser(user);
        dialog.show(getFragmentManager(), "markFriend");
    }

    @Override
    public void onMarkConfirm(LkUser user, String remark) {
        markFriend(user.getUid(), remark);
    }

    private void markFriend(String u_id, String remark) {
        FriendRequest request = new FriendRequest();
        request.setExtraParams(getCommonParams());
        request.setMarkOrGroupFriendListener(this);
        // The remark request sends an empty group id and operation 204. moveFriendToGroup uses the
        // same call with an empty remark and 205.
        request.markFriend(u_id, remark, "", 204);
    }

    private void unfollow(String primaryUid) {
        // The uid goes into the request itself, and the outcome comes back through
        // onUnfollowSucceeded or onUnfollowFailed.
        UserInfoRequest request = new UserInfoRequest(primaryUid, getCommonParams());
        request.setAction("unfollow");
        request.setOnFollowListener(this);
        request.requestUser();
    }

    @Override
    public void onUnfollowFailed(int errorCode, String reason) {
        if (getContext() == null) { return; }
        // Shows a fixed message, and the server's code and reason are not used.
        Toast.makeText(getContext(), "取消关注失败", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onUnfollowSucceeded(int code, String primaryUid, String message) {
        if (getContext() == null) { return; }
        Toast.makeText(getContext(), "已取消关注", Toast.LENGTH_LONG).show();
        // Unlike the other operations there is no reload. The user is removed from the adapter,
        // and NoteUtils.removeFollowing is called for the same uid.
        adapter.removeUser(primaryUid);
        NoteUtils.removeFollowing(getContext(), primaryUid);
    }

    private void onUnfollowConfirmed(LkUser user, DialogInterface dialog, int which) {
        unfollow(user.getUid());
    }

    @Override
    public void onUserUnfollow(LkUser user) {
        if(getContext() == null){return;}

        // Nothing is sent until the positive button calls onUnfollowConfirmed, and the negative
        // button has no listener.
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(getContext());
        builder.setTitle("取消关注");
        builder.setContent("取消关注后的好友将不会显示在界面上，继续吗？");
        builder.setPositiveButton("确定", (dialog, which) -> onUnfollowConfirmed(user, dialog, which));
        builder.setNegativeButton("取消", null);
        builder.build();
    }

    private void createGroupWithFriend(String name, String friendUid, String groupId) {
        FriendRequest request = new FriendRequest();
        request.setExtraParams(getCommonParams());
        // 203 is the operation type sent for this create-and-move request. Success and failure
        // arrive in onOperateSucceeded and onOperateFailed.
        request.setOperationType(203);
        request.setOnOperateFriendGroupListener(this);

        request.operateFriendGroup(getUser().u_id, groupId, name, friendUid);
    }

    @Override
    public void onCreateGroup(String groupName, String friendUid, String groupId) {
        // Only the exact empty string is rejected. A name made of spaces, or null, goes on to the
        // request.
        if("".equals(groupName)) {
            Toast.makeText(getContext(), "分组名称不能为空", Toast.LENGTH_SHORT).show();
        }else {
            createGroupWithFriend(groupName, friendUid, groupId);//新建分组并移入好友
        }
    }

    @Override
    public void onCreateGroup(String groupId, String friendUid) {
        // This two-argument overload comes from the friend menu and opens CreateGroupDialog2. The
        // dialog's confirm returns to the three-argument overload with the typed name.
        if(getFragmentManager() == null){return;}

        CreateGroupDialog2 dialog = new CreateGroupDialog2();
        dialog.setFriendUid(friendUid);
        dialog.setGroupId(groupId);
        dialog.setConfirmCreateNewGroupListener(this);
        dialog.show(getFragmentManager(), "createGroup");
    }

    @Override
    public void onOperateSucceeded(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        // Reloads the groups so the new group and the moved friend appear.
        loadFriendGroups();
    }

    @Override
    public void onOperateFailed(int errorCode, String reason) {
        if (getContext() == null) { return; }
        Toast.makeText(getContext(), reason, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUserMoveToGroup(LkUser mUser, String groupId) {
        if(getFragmentManager() == null){return;}

        FriendGroupDialog dialog = new FriendGroupDialog();
        // The dialog gets friendGroups, the list last filled by onFriendGroupsLoaded, and the
        // group id the friend is in.
        dialog.setGroups(friendGroups);
        dialog.setUser(mUser);
        dialog.setGroupId(groupId);
        dialog.setOnFriendGroupDialogListener(this);
        dialog.show(getFragmentManager(), "group");
    }

    //移动分组组件，可以将分组下的好友移动到其他分组名下
    @Override
    public void onMoveToGroup(LkFriendGroupBean mFriendGroup, LkUser mUser) {
        // The target group's id is sent with operation 205, and the reply goes to onMarkSucceeded
        // or onMarkFailed.
        moveFriendToGroup(mUser.getUid(), mFriendGroup.getGroupId());
    }

    //将好友从一个组中移动到另一个组
    private void moveFriendToGroup(String u_id, String newGroupId) {
        FriendRequest request = new FriendRequest();
        request.setExtraParams(getCommonParams());
        request.setMarkOrGroupFriendListener(this);
        request.markFriend(u_id, "", newGroupId, 205);
    }

    @Override
    public void onFriendGroupsEmpty() {}

    @Override
    public void onFriendGroupsLoaded(ArrayList<LkFriendGroupBean> groups) {
        // The contents are replaced in place, so the list object handed to FriendGroupDialog stays
        // the same one.
        if(friendGroups.size() > 0){
            friendGroups.clear();
        }
        friendGroups.addAll(groups);
    }

    @Override
    public void onFollowSucceeded(int code, String primaryUid, String message, int status) {}

    @Override
    public void onListFailed(int errorCode, String reason) {}

    @Override
    public void onFollowFailed(int errorCode, String reason) {}

}
