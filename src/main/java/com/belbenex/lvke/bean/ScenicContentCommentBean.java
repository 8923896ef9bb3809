/*
 * Carries a single comment entry as six string fields and copies it across a Parcel. writeToParcel
 * and createFromParcel walk the fields in the same order, cid through message, and that shared
 * order is the whole wire format. A new field must be added at the same position in both methods.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ScenicContentCommentBean implements Parcelable {
    public String cid;
    public String authorid;
    public String avatar_url;
    public String author;
    public String dateline;
    public String message;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(authorid);
        dest.writeString(avatar_url);
        dest.writeString(author);
        // dateline is carried as a plain string, and nothing here parses or checks its format.
        dest.writeString(dateline);
        dest.writeString(message);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ScenicContentCommentBean createFromParcel(Parcel in) {
            ScenicContentCommentBean bean = new ScenicContentCommentBean();
            bean.cid = in.readString();
            bean.authorid = in.readString();
            bean.avatar_url = in.readString();
            bean.author = in.readString();
            bean.dateline = in.readString();
            bean.message = in.readString();
            return bean;
        }

        public ScenicContentCommentBean[] newArray(int size) {
            return new ScenicContentCommentBean[size];
        }
    };
}
