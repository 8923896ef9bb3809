/*
 * Plain holder of three strings with getters and setters and no checks; a field never set stays
 * null.
 */
package com.belbenex.lvke.bean;

/**
 * 笔记统计中某一年下的一项（statis_items），如一个月份或一种类型。
 * type and value are sent back as v1/v2 of user_notes_statis_query.
 */
public class NotesStatisItemsBean {
    private String title;
    private String value;
    private String type;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
