/*
 * Models a page of comments: a string status, an error code and a list of comments. Each comment
 * holds author fields, text, a date, a list of replies and a separate count. Three nested
 * Parcelable levels each write their fields in a fixed order and rebuild a new object by reading
 * them in that same order. The outer list is parceled through CommentsBean.CREATOR, and each
 * comment's replies through ReplyCommentsBean.CREATOR.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TopicsCommentsBean implements Parcelable {

    public String status;
    public String error_code;
    public ArrayList<CommentsBean> comments;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
        dest.writeString(this.error_code);
        // The comments list is written as a count followed by each comment's fields. A null list
        // becomes a count of -1 and is read back as null.
        dest.writeTypedList(this.comments);
    }

    public static final Parcelable.Creator<TopicsCommentsBean> CREATOR = new Parcelable.Creator<TopicsCommentsBean>() {
        @Override
        public TopicsCommentsBean createFromParcel(Parcel source) {
            TopicsCommentsBean bean = new TopicsCommentsBean();
            bean.status = source.readString();
            bean.error_code = source.readString();
            bean.comments = source.createTypedArrayList(CommentsBean.CREATOR);
            return bean;
        }

        @Override
        public TopicsCommentsBean[] newArray(int size) {
            return new TopicsCommentsBean[size];
        }
    };

    public static class CommentsBean implements Parcelable {

        public String id;
        public String user_name;
        public String login_uid;
        public String avatar;
        public String content;
        public String cmt_date;
        public ArrayList<ReplyCommentsBean> cmts;
        /**
         * The count is kept apart from cmts, and no code here derives it from the list size. A
         * comment can therefore carry, for example, cmtsCount 12 with only 3 replies in cmts if
         * the incoming data said so.
         */
        public int cmtsCount;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.user_name);
            dest.writeString(this.login_uid);
            dest.writeString(this.avatar);
            dest.writeString(this.content);
            dest.writeString(this.cmt_date);
            dest.writeTypedList(this.cmts);
            // The count is written after the whole reply list, so the reader must finish
            // createTypedArrayList before calling readInt. For example, with two replies the
            // sequence is six strings, the list length 2, two six-string replies, and then this
            // int.
            dest.writeInt(this.cmtsCount);
        }

        public static final Parcelable.Creator<CommentsBean> CREATOR = new Parcelable.Creator<CommentsBean>() {
            @Override
            public CommentsBean createFromParcel(Parcel source) {
                CommentsBean bean = new CommentsBean();
                bean.id = source.readString();
                bean.user_name = source.readString();
                bean.login_uid = source.readString();
                bean.avatar = source.readString();
                bean.content = source.readString();
                bean.cmt_date = source.readString();
                // A count of -1 in the Parcel yields a null list, which keeps a null cmts distinct
                // from an empty one.
                bean.cmts = source.createTypedArrayList(ReplyCommentsBean.CREATOR);
                bean.cmtsCount = source.readInt();
                return bean;
            }

            @Override
            public CommentsBean[] newArray(int size) {
                return new CommentsBean[size];
            }
        };

        /**
         * A reply has the same six string fields as its parent comment but no nested list or
         * count, so it parcels as six strings in declaration order.
         */
        public static class ReplyCommentsBean implements Parcelable {

            public String id;
            public String user_name;
            public String login_uid;
            public String avatar;
            public String content;
            public String cmt_date;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.id);
                dest.writeString(this.user_name);
                dest.writeString(this.login_uid);
                dest.writeString(this.avatar);
                dest.writeString(this.content);
                dest.writeString(this.cmt_date);
            }

            public static final Parcelable.Creator<ReplyCommentsBean> CREATOR = new Parcelable.Creator<ReplyCommentsBean>() {
                @Override
                public ReplyCommentsBean createFromParcel(Parcel source) {
                    ReplyCommentsBean bean = new ReplyCommentsBean();
                    bean.id = source.readString();
                    bean.user_name = source.readString();
                    bean.login_uid = source.readString();
                    bean.avatar = source.readString();
                    bean.content = source.readString();
                    bean.cmt_date = source.readString();
                    return bean;
                }

                @Override
                public ReplyCommentsBean[] newArray(int size) {
                    return new ReplyCommentsBean[size];
                }
            };
        }
    }
}
