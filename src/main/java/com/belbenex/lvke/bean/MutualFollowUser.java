package com.belbenex.lvke.bean;

/**
 * 互相关注的用户（mutual_follow 旅行模式的 users 项），由 Gson 按字段名解析。
 * authStaus 1 = already authorised for the travel; checked 1 = selected in the list, 0 = not.
 */
public class MutualFollowUser {
    private String uid;
    private String name;
    private String avatar;
    private int authStaus;
    private int checked;

    public int getAuthStaus() {
        return authStaus;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getChecked() {
        return checked;
    }

    public String getName() {
        return name;
    }

    public String getUid() {
        return uid;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }
}
