/*
 * Holds one friend group: its id and name, the owning user id, the users in it, and a selection
 * flag for the group.
 */
package com.belbenex.lvke.bean.base;

import java.util.ArrayList;

public class LkFriendGroupBean {
    private String groupId;                 // 分组ID
    private String groupName;               // 分组名称
    private String uid;                     // 用户ID
    private ArrayList<LkUser> childUsers;   // 分组中的用户
    /**
     * Kept as an int, not a boolean. The setter stores any value without checking, so callers must
     * agree on which numbers mean selected.
     */
    private int isSelected;                 // 是否选中

    public ArrayList<LkUser> getChildUsers() {
        return childUsers;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getIsSelected() {
        return isSelected;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Stores the given list itself, so edits to that list change this group's members.
     */
    public void setChildUsers(ArrayList<LkUser> childUsers) {
        this.childUsers = childUsers;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setIsSelected(int isSelected) {
        this.isSelected = isSelected;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

}
