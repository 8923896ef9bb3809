/*
 * Carries one comment's author id, name, time, place and text as five strings across a Parcel.
 * Both sides use the same order, so changing one side alone shifts every later value.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentBean implements Parcelable {

    public String authorid;             // 作者 id

    public String author;               // 作者 name

    public String dateline;             // 时间

    public String from_site;            // 地点

    public String message;              // 评论内容

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(authorid);
        dest.writeString(author);
        dest.writeString(dateline);
        dest.writeString(from_site);
        dest.writeString(message);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public CommentBean createFromParcel(Parcel source) {
            // Nothing here gets a default; a null written by writeString reads back as null.
            CommentBean bean = new CommentBean();
            bean.authorid = source.readString();
            bean.author = source.readString();
            bean.dateline = source.readString();
            bean.from_site = source.readString();
            bean.message = source.readString();
            return bean;
        }

        @Override
        public CommentBean[] newArray(int size) {
            return new CommentBean[size];
        }
    };
}
