/*
 * Wraps an int viewType with an optional Theme and an optional ThemeItem, and parcels all three.
 * Each object goes through writeParcelable together with its class name, so a null field
 * round-trips as null.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ThemeViewItem implements Parcelable {

    public int viewType;
    public Theme theme;
    public ThemeItem themeItem;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.viewType);
        dest.writeParcelable(this.theme, flags);
        dest.writeParcelable(this.themeItem, flags);
    }

    public static final Creator<ThemeViewItem> CREATOR = new Creator<ThemeViewItem>() {
        @Override
        public ThemeViewItem createFromParcel(Parcel source) {
            ThemeViewItem themeViewItem = new ThemeViewItem();
            themeViewItem.viewType = source.readInt();
            // Theme is read before ThemeItem because that is the write order. The class loaders
            // let readParcelable find each class from the name written in the parcel.
            themeViewItem.theme = source.readParcelable(Theme.class.getClassLoader());
            themeViewItem.themeItem = source.readParcelable(ThemeItem.class.getClassLoader());
            return themeViewItem;
        }

        @Override
        public ThemeViewItem[] newArray(int size) {
            return new ThemeViewItem[size];
        }
    };
}
