/*
 * Holds one tag entry of id, title, colour and cover, and copies it across a Parcel by writing and
 * reading the four strings in one shared order.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchSelectiveTagBean implements Parcelable {
    public String tag_id;
    public String tag_title;
    public String color;
    public String cover;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tag_id);
        dest.writeString(tag_title);
        // color is passed through as text with no parsing, so whatever format the source used
        // comes back unchanged after the round trip.
        dest.writeString(color);
        dest.writeString(cover);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public SearchSelectiveTagBean createFromParcel(Parcel in) {
            SearchSelectiveTagBean bean = new SearchSelectiveTagBean();
            bean.tag_id = in.readString();
            bean.tag_title = in.readString();
            bean.color = in.readString();
            bean.cover = in.readString();
            return bean;
        }

        public SearchSelectiveTagBean[] newArray(int size) {
            return new SearchSelectiveTagBean[size];
        }
    };
}
