/*
 * Holds two int flags for whether a comment can be replied to and whether it can be deleted, and
 * passes them through a Parcel.
 */
package com.belbenex.lvke.bean.base;

import android.os.Parcel;
import android.os.Parcelable;

public class LkOperation implements Parcelable {
    /**
     * Values are stored as given, and nothing here limits them to 0 or 1.
     */
    private int reply;      // 是否可回复
    private int delete;     // 是否可删除

    public static final Parcelable.Creator<LkOperation> CREATOR = new Parcelable.Creator<LkOperation>() {
        public LkOperation createFromParcel(Parcel in) {
            LkOperation operation = new LkOperation();
            operation.setReply(in.readInt());
            operation.setDelete(in.readInt());
            return operation;
        }

        public LkOperation[] newArray(int size) {
            return new LkOperation[size];
        }
    };

    public int getDelete() {
        return delete;
    }

    public int getReply() {
        return reply;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

    public void setReply(int reply) {
        this.reply = reply;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * reply is written before delete, matching createFromParcel. Both are ints, so a mismatch
     * would silently swap the two permissions.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(reply);
        dest.writeInt(delete);
    }

}
