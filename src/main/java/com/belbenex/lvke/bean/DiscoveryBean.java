/*
 * Groups five discovery lists, each next to a raw JsonElement field, and parcels only the lists.
 * writeToParcel writes them with writeTypedList, and CREATOR rebuilds each one with its element
 * type's CREATOR. The order is tops, featured travel, sections, moments, travelers, and both sides
 * must keep it.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;

import java.util.ArrayList;

public class DiscoveryBean implements Parcelable {
    /**
     * The JsonElement fields are never written to the Parcel, so after a round trip they are null
     * and only the lists remain.
     */
    public JsonElement tops;

    /**
     * A raw list: the reader rebuilds its elements through DiscoveryTopBean.CREATOR, so only
     * elements of that type come back intact.
     */
    public ArrayList topList;

    public JsonElement featured_travel;

    public ArrayList featuredTravelList;    // 精选旅行

    public JsonElement sections;

    public ArrayList sectionList;

    public JsonElement moment;

    public ArrayList momentList;

    public JsonElement traveler;

    public ArrayList travelerList;          // 旅行者

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a marker and read back as null, not as an empty list.
        dest.writeTypedList(topList);
        dest.writeTypedList(featuredTravelList);
        dest.writeTypedList(sectionList);
        dest.writeTypedList(momentList);
        dest.writeTypedList(travelerList);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public DiscoveryBean createFromParcel(Parcel source) {
            DiscoveryBean bean = new DiscoveryBean();
            bean.topList = source.createTypedArrayList(DiscoveryTopBean.CREATOR);
            bean.featuredTravelList = source.createTypedArrayList(DiscoveryFeaturedTravelBean.CREATOR);
            bean.sectionList = source.createTypedArrayList(DiscoverySectionBean.CREATOR);
            bean.momentList = source.createTypedArrayList(DiscoveryMomentBean.CREATOR);
            bean.travelerList = source.createTypedArrayList(DiscoveryTravelerBean.CREATOR);
            return bean;
        }

        @Override
        public DiscoveryBean[] newArray(int size) {
            return new DiscoveryBean[size];
        }
    };
}
