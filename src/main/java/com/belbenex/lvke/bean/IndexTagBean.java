/*
 * Holds one tag: an int id, a title, a cover string and an int type. It is Parcelable, and the
 * parcel stores the four fields in declaration order: int, string, string, int.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class IndexTagBean implements Parcelable {

    /**
     * tag_id : 1
     * tag_title : 专辑名称1
     * tag_type : 1
     */

    public int tag_id;
    public String tag_title;
    /**
     * cover has no sample value in the comment above, and like tag_title it is null until it is
     * set or read from a parcel.
     */
    public String cover;
    public int tag_type;

    public String getCover() {
        return cover;
    }

    public int getTag_id() {
        return tag_id;
    }

    public String getTag_title() {
        return tag_title;
    }

    public int getTag_type() {
        return tag_type;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setTag_id(int tag_id) {
        this.tag_id = tag_id;
    }

    public void setTag_title(String tag_title) {
        this.tag_title = tag_title;
    }

    public void setTag_type(int tag_type) {
        this.tag_type = tag_type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mixed types make the order matter. An int, two strings and an int are read back by
        // readInt, readString, readString and readInt in that sequence.
        dest.writeInt(this.tag_id);
        dest.writeString(this.tag_title);
        dest.writeString(this.cover);
        dest.writeInt(this.tag_type);
    }

    public static final Creator<IndexTagBean> CREATOR = new Creator<IndexTagBean>() {
        @Override
        public IndexTagBean createFromParcel(Parcel source) {
            // Builds a blank instance and fills the public fields straight from the parcel, in the
            // order writeToParcel wrote them.
            IndexTagBean b = new IndexTagBean();
            b.tag_id = source.readInt();
            b.tag_title = source.readString();
            b.cover = source.readString();
            b.tag_type = source.readInt();
            return b;
        }

        @Override
        public IndexTagBean[] newArray(int size) {
            // Returns an array of nulls of the given size.
            return new IndexTagBean[size];
        }
    };
}
