/*
 * Holds a note id, food name, hotel name and picture URL as four strings, written to and read from
 * a Parcel in the same order.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DiscoveryNoteBean implements Parcelable {

    public String notes_id;         // id

    public String food_name;        // 美食

    public String hotel_name;       // 住那儿

    public String pic;              // image url

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(notes_id);
        dest.writeString(food_name);
        dest.writeString(hotel_name);
        dest.writeString(pic);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public DiscoveryNoteBean createFromParcel(Parcel source) {
            DiscoveryNoteBean bean = new DiscoveryNoteBean();
            // readString returns the next string in the parcel, so swapping two of these lines
            // silently swaps two fields instead of failing.
            bean.notes_id = source.readString();
            bean.food_name = source.readString();
            bean.hotel_name = source.readString();
            bean.pic = source.readString();
            return bean;
        }

        @Override
        public DiscoveryNoteBean[] newArray(int size) {
            return new DiscoveryNoteBean[size];
        }
    };
}
