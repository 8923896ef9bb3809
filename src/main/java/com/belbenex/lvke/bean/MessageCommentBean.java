/*
 * Carries one comment entry as thirteen strings through a Parcel: time, ids, author, place,
 * avatar, text, and the commentby, type, exist and count fields. writeToParcel and
 * createFromParcel must list the fields in the same order. A mismatch shifts every later field and
 * raises no error.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageCommentBean implements Parcelable {

    /**
     * The timestamp is held as text; nothing here converts or checks it.
     */
    public String dateline;             // 时间戳

    public String did;

    public String uid;                  // user id

    public String author;               // user name

    public String from_site;            // 地点

    public String avatar_url;           // user avatar

    public String note;                 // 内容

    /**
     * These comment fields are passed through as given; the bean applies no rule to their values.
     */
    public String commentbycontent;

    public String commentbyauthorid;

    public String commentbyauthor;

    public String commenttype;

    public String commentexist;

    public String count;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dateline);
        dest.writeString(did);
        dest.writeString(uid);
        dest.writeString(author);
        dest.writeString(from_site);
        dest.writeString(avatar_url);
        dest.writeString(note);
        dest.writeString(commentbycontent);
        dest.writeString(commentbyauthorid);
        dest.writeString(commentbyauthor);
        dest.writeString(commenttype);
        dest.writeString(commentexist);
        dest.writeString(count);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public MessageCommentBean createFromParcel(Parcel source) {
            // Thirteen reads in the write order; a null written on one side comes back as null
            // here.
            MessageCommentBean bean = new MessageCommentBean();
            bean.dateline = source.readString();
            bean.did = source.readString();
            bean.uid = source.readString();
            bean.author = source.readString();
            bean.from_site = source.readString();
            bean.avatar_url = source.readString();
            bean.note = source.readString();
            bean.commentbycontent = source.readString();
            bean.commentbyauthorid = source.readString();
            bean.commentbyauthor = source.readString();
            bean.commenttype = source.readString();
            bean.commentexist = source.readString();
            bean.count = source.readString();
            return bean;
        }

        @Override
        public MessageCommentBean[] newArray(int size) {
            return new MessageCommentBean[size];
        }
    };
}
