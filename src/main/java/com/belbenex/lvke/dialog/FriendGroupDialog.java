/*
 * Lets the user move a friend into another group by picking a group name on a wheel, or asks for a
 * new group to be created. Callers set the group list, current group id, user and listener before
 * showing. onCreateDialog fills the wheel with the group names in list order and preselects the
 * first group flagged as selected. Because wheel positions match list indexes, the move button
 * maps the wheel's current item straight back to a group bean and passes it with the user to the
 * listener.
 */
package com.belbenex.lvke.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.contrarywind.view.WheelView;
import com.belbenex.lvke.R;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.base.LkFriendGroupBean;
import com.belbenex.lvke.bean.base.LkUser;

import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * 好友分组弹窗，可以选择移动到任一分组
 */
public class FriendGroupDialog extends DialogFragment {
    private ArrayList<LkFriendGroupBean> groups;
    private FriendGroupListener listener;
    private String groupId;
    private LkUser user;
    private View contentView;

    /**
     * 从好友分组Bean列表获取它们对应的名称字符串
     * @return 返回包含分组名称的字符串列表
     */
    private ArrayList<String> getGroupNames() {
        // Names are added in list order, so wheel position i corresponds to getGroups().get(i).
        ArrayList<String> groupNames = new ArrayList<>();
        for (int i = 0; i < getGroups().size(); i++) {
            groupNames.add(getGroups().get(i).getGroupName());
        }
        return groupNames;
    }

    /**
     * 找到当前正被选中好友分组的index
     * @param groups 由好友分组构成的数组
     * @return 返回正被选择的分组index，没有找到则返回0
     */
    private int findSelectedIndex(ArrayList<LkFriendGroupBean> groups) {
        // Null entries are skipped and the first group with isSelected equal to 1 wins. For [A(0),
        // null, C(1), D(1)] the result is 2, and if no group is flagged the wheel starts at 0.
        for (int i = 0; i < groups.size(); i++) {
            LkFriendGroupBean group = groups.get(i);
            if (group != null && group.getIsSelected() == 1) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 创建一个新的好友分组
     * @param v 创建按钮view
     */
    private void onCreateGroupClick(View v) {
        // Both groupId and user must be set first. A null user throws here, and a group id that
        // was never set is passed on as null.
        listener.onCreateGroup(getGroupId(), getUser().getUid());
        dismiss();
    }

    /**
     * 将选中用户移动到另一个分组中
     * @param wheel 轮盘控件
     * @param v 移动按钮view
     */
    private void onPositiveClick(WheelView wheel, View v) {
        // The wheel index is used directly as a list index, which relies on the adapter having
        // been built from this same groups list.
        int itemPosition = wheel.getCurrentItem();
        listener.onMoveToGroup(getGroups().get(itemPosition), getUser());
        dismiss();
    }

    public ArrayList<LkFriendGroupBean> getGroups() {
        return groups;
    }

    public String getGroupId() {
        return groupId;
    }

    public LkUser getUser() {
        return user;
    }

    public void setGroups(ArrayList<LkFriendGroupBean> groups) {
        this.groups = groups;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setUser(LkUser user) {
        this.user = user;
    }

    @NonNull @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (getActivity() == null) {
            // No activity means no context for the builder, so the fragment dismisses itself and
            // returns the base dialog.
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

        // A missing or empty list leaves nothing to pick, so a toast asks the user to check the
        // network and the dialog is dismissed.
        if (getGroups() == null || getGroups().size() == 0) {
            Toast.makeText(getContext(), "数据加载失败，请检查一下网络~", Toast.LENGTH_SHORT).show();
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

        // 构建dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // 选择分组，当前的那个显示默认选中
        LayoutInflater inflater = getActivity().getLayoutInflater();
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.layout_group_list, null);
        }
        builder.setView(contentView);
        AlertDialog dialog = builder.create();

        WheelView wheelView = contentView.findViewById(R.id.wheel_view);
        // The wheel is not cyclic, so scrolling stops at the first and last group instead of
        // wrapping around.
        wheelView.setCyclic(false);
        wheelView.setDividerColor(getResources().getColor(R.color.lvke_color_gray));
        wheelView.setGravity(Gravity.CENTER);
        wheelView.setDividerType(WheelView.DividerType.WRAP);
        wheelView.setAdapter(new com.bigkoo.pickerview.adapter.ArrayWheelAdapter<>(getGroupNames()));
        // Preselects the group currently flagged as selected, or the first group if none is
        // flagged.
        wheelView.setCurrentItem(findSelectedIndex(getGroups()));

        FancyButton positiveBtn = contentView.findViewById(R.id.btn_positive_group);
        FancyButton negativeBtn = contentView.findViewById(R.id.btn_negative_group);

        // 设置新建分组
        contentView.findViewById(R.id.bt_create_new_group).setOnClickListener(this::onCreateGroupClick);
        // 设置移动分组
        positiveBtn.setOnClickListener(v -> onPositiveClick(wheelView, v));
        // 设置取消移动分组
        negativeBtn.setOnClickListener(v -> dialog.dismiss());

        // 设置自定义dialog的尺寸及背景
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent); // 去除自带板子的背景
        setCancelable(true); // 点击外部区域dismiss
        dialog.show(); // show显示才能设置dialog的布局属性

        // The width is three quarters of App.screenWidth, so 1080 becomes 810 pixels, and the
        // height wraps the content.
        int width = (int) (App.screenWidth * 3.0f / 4.0f);
        dialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    /**
     * 设置好友分组对话框的监听器，从而中转分组操作
     * @param listener 好友分组对话框的监听器
     */
    public void setOnFriendGroupDialogListener(FriendGroupListener listener) {
        this.listener = listener;
    }

    /**
     * 好友分组监听器，获得选中的分组
     */
    public interface FriendGroupListener {
        void onMoveToGroup(LkFriendGroupBean group, LkUser user);
        void onCreateGroup(String groupId, String friendUid);
    }
}
