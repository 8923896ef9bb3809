/*
 * Carries one record of twelve string fields (title, sub_title, pic, views, likes, author details
 * and display settings) through public fields, matching getters and setters, and Parcel support.
 * Theme holds a list of these and ThemeViewItem can hold one, and both rebuild them through the
 * CREATOR here. No method converts or validates values.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 返回主题实体类
 */
public class ThemeItem implements Parcelable {
    /**
     * title : 后海大街|寻找老北京
     * sub_title : 这是首都法，将军令尽具
     * likes : 633
     * views : 8660
     * id : 552
     * tag : diary
     */

    public String title;
    /**
     * In the parcel, the fields follow declaration order from title through display_style.
     */
    public String sub_title;
    public String pic;
    public String id;
    /**
     * views and likes are strings, so a caller must parse them before comparing. As text, "9"
     * sorts after "10".
     */
    public String views;
    public String likes;
    public String uid;
    public String username;
    public String avatar;
    public String type;
    public String tag;
    public String display_style;

    /**
     * Each getter and setter touches only its own field. Writing the public field directly has the
     * same effect.
     */
    public String getAvatar() {
        return avatar;
    }

    public String getDisplay_style() {
        return display_style;
    }

    public String getId() {
        return id;
    }

    public String getLikes() {
        return likes;
    }

    public String getPic() {
        return pic;
    }

    public String getSub_title() {
        return sub_title;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getViews() {
        return views;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDisplay_style(String display_style) {
        this.display_style = display_style;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setViews(String views) {
        this.views = views;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The CREATOR reads the same twelve strings in this order. Because every field is a
        // string, a mismatched order would not fail; it would quietly swap values.
        dest.writeString(this.title);
        dest.writeString(this.sub_title);
        dest.writeString(this.pic);
        dest.writeString(this.id);
        dest.writeString(this.views);
        dest.writeString(this.likes);
        dest.writeString(this.uid);
        dest.writeString(this.username);
        dest.writeString(this.avatar);
        dest.writeString(this.type);
        dest.writeString(this.tag);
        dest.writeString(this.display_style);
    }

    public static final Creator<ThemeItem> CREATOR = new Creator<ThemeItem>() {
        @Override
        public ThemeItem createFromParcel(Parcel source) {
            // readString returns null wherever a null was written, so unset fields stay null and
            // do not become empty strings.
            ThemeItem themeDetailItemBean = new ThemeItem();
            themeDetailItemBean.title = source.readString();
            themeDetailItemBean.sub_title = source.readString();
            themeDetailItemBean.pic = source.readString();
            themeDetailItemBean.id = source.readString();
            themeDetailItemBean.views = source.readString();
            themeDetailItemBean.likes = source.readString();
            themeDetailItemBean.uid = source.readString();
            themeDetailItemBean.username = source.readString();
            themeDetailItemBean.avatar = source.readString();
            themeDetailItemBean.type = source.readString();
            themeDetailItemBean.tag = source.readString();
            themeDetailItemBean.display_style = source.readString();
            return themeDetailItemBean;
        }

        @Override
        public ThemeItem[] newArray(int size) {
            // Parcel calls newArray to create ThemeItem arrays when reading them.
            return new ThemeItem[size];
        }
    };
}
