/*
 * Holds one activity message for a user: who it is for, the users it came from, its type, its read
 * state and time, and an optional travel or note to preview. Fields are only stored and returned,
 * and no method here checks the type against which preview is set.
 */
package com.belbenex.lvke.bean.base;

import java.util.ArrayList;

public class LkDynamic {
    private int id;                     // ID
    private int type;                   // 类型
    /**
     * Exposed as isRead() and setRead(boolean) rather than through accessors named after the
     * field.
     */
    private boolean isRead;             // 是否读取
    private String logTime;             // 消息创建时间
    private LkUser toUser;              // to用户
    /**
     * Several senders can be grouped in one message. The list is stored as passed, not copied, and
     * is null if it was never set.
     */
    private ArrayList<LkUser> fromUsers;// from用户
    private LkTravel travel;            // 预览游记
    private LkNote note;                // 预览笔记
    private String message;             // 消息

    public ArrayList<LkUser> getFromUsers() {
        return fromUsers;
    }

    public int getId() {
        return id;
    }

    public String getLogTime() {
        return logTime;
    }

    public String getMessage() {
        return message;
    }

    public LkNote getNote() {
        return note;
    }

    public LkUser getToUser() {
        return toUser;
    }

    public LkTravel getTravel() {
        return travel;
    }

    public int getType() {
        return type;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setFromUsers(ArrayList<LkUser> fromUsers) {
        this.fromUsers = fromUsers;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLogTime(String logTime) {
        this.logTime = logTime;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNote(LkNote note) {
        this.note = note;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public void setToUser(LkUser toUser) {
        this.toUser = toUser;
    }

    public void setTravel(LkTravel travel) {
        this.travel = travel;
    }

    public void setType(int type) {
        this.type = type;
    }
}
