/*
 * Lists the user's friend groups and lets them create, rename and delete groups on the server.
 * Loading goes through one FriendRequest, whose callbacks fill the adapter or show an empty or
 * error state. Creating starts from the button, renaming and deleting from adapter callbacks, and
 * all three use submitGroupOperation with codes 203, 202 and 201. Each successful operation
 * reloads the list and sets a flag that makes finish return RESULT_OK to the caller.
 */
package com.belbenex.lvke.activity.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.friend.adapter.FriendGroupManageAdapter;
import app.listener.FriendGroupListener;
import app.net.api.FriendRequest;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.base.LkFriendGroupBean;
import com.belbenex.lvke.dialog.CreateGroupDialog;
import com.belbenex.lvke.dialog.CreateGroupDialog2;
import com.belbenex.lvke.utils.CustomAlertDialog;

import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

public class FriendGroupManageActivity extends BaseActivity implements
        FriendRequest.FriendGroupListListener, FriendGroupListener,
        FriendRequest.FriendGroupOperateListener,
        CreateGroupDialog2.CreateGroupListener,
        CreateGroupDialog.CreateGroupListener, View.OnClickListener {

    private FriendGroupManageAdapter groupAdapter;
    private TextView emptyView;
    private SmartRefreshLayout refreshLayout;
    private FancyButton createGroupButton;
    /**
     * Set on a successful operation and cleared on a failed one, so it reflects the latest result
     * and is read only in finish.
     */
    private boolean groupChanged;

    @Override
    public void finish() {
        // When no change was recorded, no result is set, which the caller receives as
        // RESULT_CANCELED.
        if (groupChanged) {//分组有更新时设置返回结果
            setResult(RESULT_OK);
        }
        super.finish();
    }

    /**
     * 新建分组：确认回调
     */
    @Override
    public void onCreateGroup(String groupName, String friendUid, String groupId) {
        // This overload is the create dialog's callback. The name must be non-empty; the group id
        // is null here, as this screen moves no friend into the new group.
        if (!"".equals(groupName)) {
            submitGroupOperation(groupName, groupId, 203);
        } else {
            Toast.makeText(this, "分组名称不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_new_group_view:
                // The create dialog answers through the three-argument onCreateGroup.
                CreateGroupDialog2 createGroupDialog2 = new CreateGroupDialog2();
                createGroupDialog2.setConfirmCreateNewGroupListener(this);
                createGroupDialog2.show(getSupportFragmentManager(), "createGroup");
                break;
        }
    }

    /**
     * 导航条返回按钮
     */
    private void onNavigateBack(View view) {
        finish();
    }

    /**
     * 初始化分组数据
     */
    private void loadGroups() {
        FriendRequest request = new FriendRequest();
        request.setExtraParams(getCommonParams());
        request.setGroupWithoutUserListener(this);
        // The progress indicator and hidden views below are set right after the request is issued.
        // Each list callback clears the progress and sets the empty view and button again.
        request.loadFriendGroups(false, "");

        setProgressVisible(true);
        emptyView.setVisibility(View.GONE);
        createGroupButton.setVisibility(View.GONE);
    }

    /**
     * 下拉刷新
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        // The pull gesture just reloads; each list callback calls finishRefresh to end the refresh
        // animation.
        loadGroups();
    }

    /**
     * 修改分组名称：消息回调
     */
    @Override
    public void onFriendGroupRename(LkFriendGroupBean group) {
        // Opens the rename dialog for this group. Its confirmation arrives in the two-argument
        // onCreateGroup.
        CreateGroupDialog dialog = new CreateGroupDialog();
        dialog.setConfirmMarkFriendListener(this);
        dialog.setGroup(group);
        dialog.show(getSupportFragmentManager(), "modifyGroup");
    }

    /**
     * 修改分组名称：确认回调
     */
    @Override
    public void onCreateGroup(String groupId, String groupName) {
        // Rename: groupName must be non-empty and is sent as the name, for the group groupId.
        if (!"".equals(groupName)) {
            submitGroupOperation(groupName,groupId,202);

        } else {
            Toast.makeText(this, "分组名称不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 提交分组信息到服务器。
     * operationType 增加分组、修改分组名称、删除分组。
     *
     * @param groupName     分组名称
     */
    private void submitGroupOperation(String groupName, String groupId, int operationType) {
        FriendRequest request = new FriendRequest();
        request.setExtraParams(getCommonParams());
        request.setOperationType(operationType);
        request.setOnOperateFriendGroupListener(this);
        // The request's operation type selects what it does, and the reply goes to
        // onOperateSucceeded or onOperateFailed.
        request.operateFriendGroup(getLoginUserId(), groupId, groupName, "");
    }

    /**
     * 更新分组回调
     */
    @Override
    public void onOperateFailed(int code, String msg) {
        // A failure after an earlier success clears the flag, so finish then sets no OK result.
        groupChanged = false;
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onOperateSucceeded(String msg) {
        // Reloads so the list shows the server's state after the change.
        loadGroups();
        groupChanged = true;
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 确认删除分组。
     */
    private void onDeleteGroupConfirmed(LkFriendGroupBean group, DialogInterface dialog, int which) {
        // Delete sends the group's current name and id with code 201. Per the dialog text, friends
        // in it are moved to the default group.
        submitGroupOperation(group.getGroupName(),group.getGroupId(), 201);
    }

    /**
     * 分组加载回调
     */
    @Override
    public void onFriendGroupsLoaded(ArrayList<LkFriendGroupBean> groups) {
         // Replaces the adapter's list rather than appending, so a refresh does not duplicate
         // groups.
         if(groupAdapter.groups.size()>0)
         groupAdapter.groups.clear();
        groupAdapter.groups.addAll(groups);
        groupAdapter.notifyDataSetChanged();

        refreshLayout.finishRefresh();
        setProgressVisible(false);
        emptyView.setVisibility(View.GONE);
        createGroupButton.setVisibility(View.GONE);
    }

    @Override
    public void onFriendGroupsEmpty() {
        if(groupAdapter.groups.size()>0)
            groupAdapter.groups.clear();
        groupAdapter.notifyDataSetChanged();

        refreshLayout.finishRefresh();
        setProgressVisible(false);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText("还没有分组，点击一下新建分组吧~");
        // The create button appears only in the empty state. It stays hidden when groups exist or
        // loading fails.
        createGroupButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onListFailed(int code, String msg) {
        refreshLayout.finishRefresh();
        setProgressVisible(false);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(msg);
        // The server message is shown in the empty view, without offering a create action.
        createGroupButton.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_friend_group_manage);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(this::onNavigateBack);

        createGroupButton = findViewById(R.id.create_new_group_view);
        emptyView = findViewById(R.id.tv_none_group);

        createGroupButton.setOnClickListener(this);


        refreshLayout = findViewById(R.id.refresh_groups);

        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableOverScrollDrag(true);


        RecyclerView recyclerView = findViewById(R.id.rv_friend_group);
        // The adapter reports rename and delete taps to this activity through FriendGroupListener.
        groupAdapter = new FriendGroupManageAdapter(this);
        groupAdapter.setListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(groupAdapter);
        loadGroups();

        // The refresh listener is attached after the first load has been started.
        refreshLayout.setOnRefreshListener(this::onRefresh);
    }

    /**
     * 删除分组：弹出确认对话框
     */
    @Override
    public void onFriendGroupDelete(LkFriendGroupBean group) {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
        builder.setTitle("删除分组");
        builder.setContent("删除该分组后，组内好友将移至默认分组");
        builder.setPositiveButton("确定", (dialog, which) -> {
            onDeleteGroupConfirmed(group,dialog,which);
        });
        // The null listener means cancel only closes the dialog.
        builder.setNegativeButton("取消", null);
        builder.build();
    }
}
