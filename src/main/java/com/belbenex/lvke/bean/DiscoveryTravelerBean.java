/*
 * Describes one traveler entry with eight string fields parceled in a fixed order. DiscoveryBean
 * rebuilds travelerList through this CREATOR, so every element it holds must be this type, and
 * both methods must list the fields in one order.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DiscoveryTravelerBean implements Parcelable {

    public String uid;             // user id

    public String uname;

    public String tag_name;

    /**
     * pic_1 and pic_2 are written and read back to back; swapping either pair of lines swaps the
     * two pictures without any error.
     */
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
        dest.writeString(idx);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public DiscoveryTravelerBean createFromParcel(Parcel source) {
            // Reads mirror writeToParcel one for one; a null field comes back as null.
            DiscoveryTravelerBean bean = new DiscoveryTravelerBean();
            bean.uid = source.readString();
            bean.uname = source.readString();
            bean.tag_name = source.readString();
            bean.pic_1 = source.readString();
            bean.pic_2 = source.readString();
            bean.bio = source.readString();
            bean.resume = source.readString();
            bean.idx = source.readString();
            return bean;
        }

        @Override
        public DiscoveryTravelerBean[] newArray(int size) {
            return new DiscoveryTravelerBean[size];
        }
    };
}
