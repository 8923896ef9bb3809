/*
 * Carries one reply attached to a report: five string fields, all public and parcelled in
 * declaration order. LkReport.ReportsBean embeds it, writing it with writeParcelable and restoring
 * it with readParcelable through LkReply's class loader.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LkReply implements Parcelable {
    public String id;
    public String case_id;
    public String reply_content;
    public String reply_time;
    public String reply_admin;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The five strings are written in declaration order. Any null is preserved, because
        // readString returns null for a null written by writeString.
        dest.writeString(this.id);
        dest.writeString(this.case_id);
        dest.writeString(this.reply_content);
        dest.writeString(this.reply_time);
        dest.writeString(this.reply_admin);
    }

    public static final Creator<LkReply> CREATOR = new Creator<LkReply>() {
        @Override
        public LkReply createFromParcel(Parcel source) {
            // Fields are restored in the same order they were written. Adding a field means
            // appending it on both sides.
            LkReply b = new LkReply();
            b.id = source.readString();
            b.case_id = source.readString();
            b.reply_content = source.readString();
            b.reply_time = source.readString();
            b.reply_admin = source.readString();
            return b;
        }

        @Override
        public LkReply[] newArray(int size) {
            return new LkReply[size];
        }
    };
}
