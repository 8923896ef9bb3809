/*
 * Holds one route point: trip id and name, its own id, text, coordinates and picture, as seven
 * strings moved through a Parcel. Write and read keep the same order.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RouteBean implements Parcelable {

    public String travel_id;        // id

    public String travel_name;      // name

    public String id;               // id

    public String content;          // content

    /**
     * Longitude comes before latitude in both the fields and the parcel order. The two lines in
     * each method must move together, or the coordinates swap.
     */
    public String longitude;        // longitude

    public String latitude;         // latitude

    public String pic;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(travel_id);
        dest.writeString(travel_name);
        dest.writeString(id);
        dest.writeString(content);
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeString(pic);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public RouteBean createFromParcel(Parcel source) {
            // Each readString takes the next written value, so these seven reads must follow
            // writeToParcel's order.
            RouteBean bean = new RouteBean();
            bean.travel_id = source.readString();
            bean.travel_name = source.readString();
            bean.id = source.readString();
            bean.content = source.readString();
            bean.longitude = source.readString();
            bean.latitude = source.readString();
            bean.pic = source.readString();
            return bean;
        }

        @Override
        public RouteBean[] newArray(int size) {
            return new RouteBean[size];
        }
    };
}
