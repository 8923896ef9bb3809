/*
 * Models a response that carries an integer status, an error code and one comment with its nested
 * replies, all as public fields. Each of the three nested levels implements Parcelable by writing
 * its fields in declaration order and rebuilding a fresh object by reading them in that same
 * order. The outer level hands the comment to CommentBean, and CommentBean hands each reply to
 * CmtsBean.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TopicCommentsDetailBean implements Parcelable {

    public int status;
    public String error_code;
    public CommentBean comment;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeString(this.error_code);
        // writeParcelable records the comment's class name ahead of its fields, so the reader can
        // recreate the right type. A null comment is also written and comes back as null.
        dest.writeParcelable(this.comment, flags);
    }

    public static final Parcelable.Creator<TopicCommentsDetailBean> CREATOR = new Parcelable.Creator<TopicCommentsDetailBean>() {
        @Override
        public TopicCommentsDetailBean createFromParcel(Parcel source) {
            TopicCommentsDetailBean bean = new TopicCommentsDetailBean();
            bean.status = source.readInt();
            bean.error_code = source.readString();
            // The class loader from CommentBean lets readParcelable resolve the class name stored
            // by writeParcelable.
            bean.comment = source.readParcelable(CommentBean.class.getClassLoader());
            return bean;
        }

        @Override
        public TopicCommentsDetailBean[] newArray(int size) {
            return new TopicCommentsDetailBean[size];
        }
    };

    public static class CommentBean implements Parcelable {

        public String id;
        public String user_name;
        public String login_uid;
        public String content;
        public String cmt_date;
        /**
         * This reply list is the only nested collection; it is parceled as a typed list of
         * CmtsBean.
         */
        public ArrayList<CmtsBean> cmts;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.user_name);
            dest.writeString(this.login_uid);
            dest.writeString(this.content);
            dest.writeString(this.cmt_date);
            // writeTypedList writes the element count and then each CmtsBean's fields without a
            // class name, so the reader must already know the element type. A null list is written
            // as a count of -1.
            dest.writeTypedList(this.cmts);
        }

        public static final Parcelable.Creator<CommentBean> CREATOR = new Parcelable.Creator<CommentBean>() {
            @Override
            public CommentBean createFromParcel(Parcel source) {
                CommentBean bean = new CommentBean();
                bean.id = source.readString();
                bean.user_name = source.readString();
                bean.login_uid = source.readString();
                bean.content = source.readString();
                bean.cmt_date = source.readString();
                // createTypedArrayList builds each element through CmtsBean.CREATOR and returns
                // null when the count is -1. A null cmts list therefore stays null instead of
                // becoming empty.
                bean.cmts = source.createTypedArrayList(CmtsBean.CREATOR);
                return bean;
            }

            @Override
            public CommentBean[] newArray(int size) {
                return new CommentBean[size];
            }
        };

        /**
         * Reply entries carry an avatar field that the enclosing comment level lacks. Their six
         * strings are written and read in the same order.
         */
        public static class CmtsBean implements Parcelable {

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

            public static final Parcelable.Creator<CmtsBean> CREATOR = new Parcelable.Creator<CmtsBean>() {
                @Override
                public CmtsBean createFromParcel(Parcel source) {
                    CmtsBean bean = new CmtsBean();
                    bean.id = source.readString();
                    bean.user_name = source.readString();
                    bean.login_uid = source.readString();
                    bean.avatar = source.readString();
                    bean.content = source.readString();
                    bean.cmt_date = source.readString();
                    return bean;
                }

                @Override
                public CmtsBean[] newArray(int size) {
                    return new CmtsBean[size];
                }
            };
        }
    }
}
