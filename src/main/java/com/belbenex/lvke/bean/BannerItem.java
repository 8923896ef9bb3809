/*
 * Parcelable banner entry with public fields. writeToParcel writes pic, title, travel_id, type,
 * cover and url in a fixed order, and CREATOR reads them back in that same order.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BannerItem implements Parcelable {

    public int pic;
    public String title;
    public String travel_id;
    public int type;
    public String cover;
    public String url;

    public static final Creator<BannerItem> CREATOR = new Creator<BannerItem>() {

        @Override
        public BannerItem createFromParcel(Parcel source) {
            BannerItem bannerItem = new BannerItem();
            bannerItem.pic = source.readInt();
            bannerItem.title = source.readString();
            bannerItem.travel_id = source.readString();
            bannerItem.type = source.readInt();
            bannerItem.cover = source.readString();
            bannerItem.url = source.readString();
            return bannerItem;
        }

        @Override
        public BannerItem[] newArray(int size) {
            return new BannerItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each int must be read back with readInt and each string with readString at the same
        // position, so adding or reordering a field means changing both methods identically, or
        // values land in the wrong fields.
        dest.writeInt(pic);
        dest.writeString(title);
        dest.writeString(travel_id);
        dest.writeInt(type);
        dest.writeString(cover);
        dest.writeString(url);
    }

}
