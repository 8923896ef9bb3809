/*
 * Describes one picture as nine string fields and copies it through a Parcel so it can be passed
 * between Android components. The reader in CREATOR mirrors writeToParcel field by field, so the
 * position of each call, not the field name, decides where a value lands.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ScenicPicBean implements Parcelable {
    public String id;
    public String pic_url;
    public String pic_type;
    public String pic_date;
    public String upload_date;
    public String p_id;
    public String h_id;
    public String c_id;
    public String pic_big;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel writes a null field as a null marker, so readString hands back null rather than
        // an empty string.
        dest.writeString(id);
        dest.writeString(pic_url);
        dest.writeString(pic_type);
        dest.writeString(pic_date);
        dest.writeString(upload_date);
        dest.writeString(p_id);
        dest.writeString(h_id);
        dest.writeString(c_id);
        dest.writeString(pic_big);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ScenicPicBean createFromParcel(Parcel in) {
            ScenicPicBean bean = new ScenicPicBean();
            bean.id = in.readString();
            bean.pic_url = in.readString();
            bean.pic_type = in.readString();
            bean.pic_date = in.readString();
            bean.upload_date = in.readString();
            bean.p_id = in.readString();
            bean.h_id = in.readString();
            bean.c_id = in.readString();
            bean.pic_big = in.readString();
            return bean;
        }

        // Parcel calls this when it reads a whole array of these beans. It only allocates the
        // array and leaves each slot null.
        public ScenicPicBean[] newArray(int size) {
            return new ScenicPicBean[size];
        }
    };
}
