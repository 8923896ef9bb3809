/*
 * Holds one featured trip summary: ids, name, cover URL, date, counts and avatar. All eight are
 * strings that travel through a Parcel. DiscoveryBean rebuilds featuredTravelList with this
 * CREATOR, so write and read here must keep one order.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DiscoveryFeaturedTravelBean implements Parcelable {

    public String travel_id;        // id

    public String travel_name;      // name

    public String travel_cover;     // image url

    public String travel_date;      // date

    /**
     * days and notes_count are strings, so any arithmetic needs parsing first, and a null stays
     * null through the parcel.
     */
    public String days;             // days

    public String notes_count;      // 游记 count

    public String uid;              // user id

    public String avatar;           // user icon url

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(travel_id);
        dest.writeString(travel_name);
        dest.writeString(travel_cover);
        dest.writeString(travel_date);
        dest.writeString(days);
        dest.writeString(notes_count);
        dest.writeString(uid);
        dest.writeString(avatar);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public DiscoveryFeaturedTravelBean createFromParcel(Parcel source) {
            // The reads follow writeToParcel's order exactly; swapping two lines here swaps two
            // fields without any error.
            DiscoveryFeaturedTravelBean bean = new DiscoveryFeaturedTravelBean();
            bean.travel_id = source.readString();
            bean.travel_name = source.readString();
            bean.travel_cover = source.readString();
            bean.travel_date = source.readString();
            bean.days = source.readString();
            bean.notes_count = source.readString();
            bean.uid = source.readString();
            bean.avatar = source.readString();
            return bean;
        }

        @Override
        public DiscoveryFeaturedTravelBean[] newArray(int size) {
            return new DiscoveryFeaturedTravelBean[size];
        }
    };
}
