/*
 * Holds one destination search result of four strings and copies it through a Parcel by writing
 * and reading those strings in the same fixed order.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchDestinationBean implements Parcelable {
    public String m_id;
    public String m_title;
    public String notes_num;
    public String pic;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_id);
        dest.writeString(m_title);
        // notes_num stays a string on both sides, so any number conversion is left to the caller.
        // A null value survives the round trip as null.
        dest.writeString(notes_num);
        dest.writeString(pic);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public SearchDestinationBean createFromParcel(Parcel in) {
            SearchDestinationBean bean = new SearchDestinationBean();
            bean.m_id = in.readString();
            bean.m_title = in.readString();
            bean.notes_num = in.readString();
            bean.pic = in.readString();
            return bean;
        }

        public SearchDestinationBean[] newArray(int size) {
            return new SearchDestinationBean[size];
        }
    };
}
