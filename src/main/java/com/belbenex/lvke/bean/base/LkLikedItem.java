/*
 * Pairs a user who liked something with the time of that like, kept as a string.
 */
package com.belbenex.lvke.bean.base;

public class LkLikedItem {
    private LkUser user;
    private String dateTime;

    public String getDateTime() {
        return dateTime;
    }

    public LkUser getUser() {
        return user;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setUser(LkUser user) {
        this.user = user;
    }
}
