/*
 * Holds one traveller profile of eight strings, including two picture fields, and copies it across
 * a Parcel. The write order in writeToParcel and the read order in createFromParcel match exactly.
 * Swapping pic_1 and pic_2 in only one of them would swap the two pictures in every copy without
 * raising any error.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TravelerBean implements Parcelable {
    public String uid;
    public String uname;
    public String tag_name;
    public String pic_1;
    public String pic_2;
    public String bio;
    public String resume;
    public String idx;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(uname);
        dest.writeString(tag_name);
        dest.writeString(pic_1);
        dest.writeString(pic_2);
        dest.writeString(bio);
        dest.writeString(resume);
        // idx is written last and read last, so new fields can be appended after it in both
        // methods without disturbing the earlier positions.
        dest.writeString(idx);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public TravelerBean createFromParcel(Parcel in) {
            TravelerBean bean = new TravelerBean();
            bean.uid = in.readString();
            bean.uname = in.readString();
            bean.tag_name = in.readString();
            bean.pic_1 = in.readString();
            bean.pic_2 = in.readString();
            bean.bio = in.readString();
            bean.resume = in.readString();
            bean.idx = in.readString();
            return bean;
        }

        public TravelerBean[] newArray(int size) {
            return new TravelerBean[size];
        }
    };
}
