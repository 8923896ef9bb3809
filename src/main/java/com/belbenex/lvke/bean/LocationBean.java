/*
 * Holds one location result: address parts, coordinates, contact and business fields as strings,
 * plus two raw JsonElement fields. Only the seventeen strings cross a Parcel, written and read in
 * the same order. results and location are left out, so a bean rebuilt from a Parcel has them
 * null.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;

public class LocationBean implements Parcelable {

    /**
     * Not parceled; it exists only on the instance where it was set.
     */
    public JsonElement results;

    public String description;

    public String province;

    public String city;

    public String district;

    public String street;

    public String street_number;

    public String distance;

    public String telephone;

    public String name;

    public String address;

    public String type;

    public JsonElement location;

    /**
     * Coordinates are text, so callers must parse lat and lng into numbers; null passes through
     * the parcel unchanged.
     */
    public String lat;

    public String lng;

    public String zipCode;

    public String num;

    public String cityid;

    public String business;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Seventeen writes match the seventeen reads in createFromParcel one for one. A new field
        // must go in at the same position in both.
        dest.writeString(description);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeString(street);
        dest.writeString(street_number);
        dest.writeString(distance);
        dest.writeString(telephone);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(type);
        dest.writeString(lat);
        dest.writeString(lng);
        dest.writeString(zipCode);
        dest.writeString(num);
        dest.writeString(cityid);
        dest.writeString(business);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public LocationBean createFromParcel(Parcel source) {
            // Fields are read positionally, so the order must stay aligned with writeToParcel or
            // values land in the wrong fields.
            LocationBean bean = new LocationBean();
            bean.description = source.readString();
            bean.province = source.readString();
            bean.city = source.readString();
            bean.district = source.readString();
            bean.street = source.readString();
            bean.street_number = source.readString();
            bean.distance = source.readString();
            bean.telephone = source.readString();
            bean.name = source.readString();
            bean.address = source.readString();
            bean.type = source.readString();
            bean.lat = source.readString();
            bean.lng = source.readString();
            bean.zipCode = source.readString();
            bean.num = source.readString();
            bean.cityid = source.readString();
            bean.business = source.readString();
            return bean;
        }

        @Override
        public LocationBean[] newArray(int size) {
            return new LocationBean[size];
        }
    };
}
