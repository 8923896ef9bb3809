/*
 * Pairs a title with a list of ThemeItem entries and parcels both. items is rebuilt through
 * ThemeItem.CREATOR, so ThemeItem's write and read order decides whether the list survives intact.
 * A null items list reads back as null.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Theme implements Parcelable {
    public String title;
    public ArrayList<ThemeItem> items;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeTypedList(this.items);
    }

    public static final Creator<Theme> CREATOR = new Creator<Theme>() {
        @Override
        public Theme createFromParcel(Parcel source) {
            Theme theme = new Theme();
            theme.title = source.readString();
            theme.items = source.createTypedArrayList(ThemeItem.CREATOR);
            return theme;
        }

        @Override
        public Theme[] newArray(int size) {
            return new Theme[size];
        }
    };
}
