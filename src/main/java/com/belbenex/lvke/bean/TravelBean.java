/*
 * Describes one travel entry using public fields: a name, identifiers, dates, organizer and
 * avatar, a picture with its width and height, flags, counts and a summary, all held as strings.
 * It also holds a list of sub-tags and a collect flag. It implements Parcelable by writing the 23
 * values in declaration order and reading them back into a fresh instance in that same order.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TravelBean implements Parcelable {
    public String name;
    public String oid;
    public String cdate;
    public String start_date;
    public String end_date;
    public String organizer;
    public String organizer_id;
    public String avatar_url;
    public String is_recommend;
    public String pic;
    public String diary_count;
    public String orgin_status;
    public String is_private;
    /**
     * Picture width and height are strings, like the counts below. Nothing here parses them, so
     * callers that need numbers must convert them and deal with non-numeric text.
     */
    public String pic_w;
    public String pic_h;
    public String tag;
    public String days;
    public String summary;
    public String views;
    public String likes;
    public String comments;
    /**
     * 子标签
     */
    public ArrayList<String> subTag;

    /**
     * 是否收藏
     */
    public String is_collect;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.oid);
        dest.writeString(this.cdate);
        dest.writeString(this.start_date);
        dest.writeString(this.end_date);
        dest.writeString(this.organizer);
        dest.writeString(this.organizer_id);
        dest.writeString(this.avatar_url);
        dest.writeString(this.is_recommend);
        dest.writeString(this.pic);
        dest.writeString(this.diary_count);
        dest.writeString(this.orgin_status);
        dest.writeString(this.is_private);
        dest.writeString(this.pic_w);
        dest.writeString(this.pic_h);
        dest.writeString(this.tag);
        dest.writeString(this.days);
        dest.writeString(this.summary);
        dest.writeString(this.views);
        dest.writeString(this.likes);
        dest.writeString(this.comments);
        // The sub-tag list sits between comments and is_collect on both sides. It is written as a
        // count followed by each string; a null list is written as -1 and read back as null.
        dest.writeStringList(this.subTag);
        // is_collect is the last value written and read. Adding a field after it means appending a
        // matching call at the end of both methods.
        dest.writeString(this.is_collect);
    }

    public static final Creator<TravelBean> CREATOR = new Creator<TravelBean>() {
        @Override
        public TravelBean createFromParcel(Parcel source) {
            // Reads must follow writeToParcel one for one: 21 strings, then the string list, then
            // is_collect. Skipping or swapping a read would put every later value into the wrong
            // field.
            TravelBean bean = new TravelBean();
            bean.name = source.readString();
            bean.oid = source.readString();
            bean.cdate = source.readString();
            bean.start_date = source.readString();
            bean.end_date = source.readString();
            bean.organizer = source.readString();
            bean.organizer_id = source.readString();
            bean.avatar_url = source.readString();
            bean.is_recommend = source.readString();
            bean.pic = source.readString();
            bean.diary_count = source.readString();
            bean.orgin_status = source.readString();
            bean.is_private = source.readString();
            bean.pic_w = source.readString();
            bean.pic_h = source.readString();
            bean.tag = source.readString();
            bean.days = source.readString();
            bean.summary = source.readString();
            bean.views = source.readString();
            bean.likes = source.readString();
            bean.comments = source.readString();
            bean.subTag = source.createStringArrayList();
            bean.is_collect = source.readString();
            return bean;
        }

        @Override
        public TravelBean[] newArray(int size) {
            return new TravelBean[size];
        }
    };
}
