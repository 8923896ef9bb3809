/*
 * Plain holder of a title, a value string and a list of NotesStatisItemsBean entries, with getters
 * and setters and no Parcelable support.
 */
package com.belbenex.lvke.bean;

import java.util.ArrayList;

//年份筛选
public class NotesYearsStatisBean {

    /**
     * statis_items : [{"is_selected":0,"title":"徒步","value":16},{"is_selected":0,"title":"露营","value":11},{"is_selected":0,"title":"房屋民宿","value":8},{"is_selected":0,"title":"走亲访友","value":5},{"is_selected":0,"title":"购物","value":4},{"is_selected":0,"title":"环球自助","value":3},{"is_selected":0,"title":"团队游","value":2},{"is_selected":0,"title":"探险","value":2},{"is_selected":0,"title":"公路旅行","value":2},{"is_selected":0,"title":"自驾游","value":1}]
     * title : 年份
     */

    private String title;
    private String value;
    /**
     * statis_items stays null until setStatis_items is called. The getter returns the same list
     * object, so changes made through it show up here.
     */
    private ArrayList<NotesStatisItemsBean> statis_items;

    public ArrayList<NotesStatisItemsBean> getStatis_items() {
        return statis_items;
    }

    public void setStatis_items(ArrayList<NotesStatisItemsBean> statis_items) {
        this.statis_items = statis_items;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }


}
