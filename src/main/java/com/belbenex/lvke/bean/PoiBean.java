/*
 * Holds a place's name, type, address, administrative area and coordinates, and carries it between
 * screens as a Parcel. writeToParcel and CREATOR.createFromParcel mirror each other field by
 * field, so the two must change together. The CREATOR rebuilds the bean through its setters.
 * poiType, country, province and city have setters and are parceled, but this class gives them no
 * getters.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一个可选的地点（POI），来自服务器 search_pois、高德 POI/输入提示或笔记原位置。
 * Passed between the address screens as the "selectPoi" extra. Coordinates not given stay 0.0.
 */
public class PoiBean implements Parcelable {
    private String id;              // poi_id
    private String poiName;         // 名称
    private String poiType;         // 类型编码
    private String address;         // 地址
    private String country;         // 国家
    private String province;        // 省
    private String city;            // 市
    private String district;        // 区
    private double longitude;       // 经度
    private double latitude;        // 纬度

    public static final Parcelable.Creator<PoiBean> CREATOR = new Parcelable.Creator<PoiBean>() {
        // Eight strings, then longitude and latitude, in the order writeToParcel writes them.
        public PoiBean createFromParcel(Parcel in) {
            PoiBean poi = new PoiBean();
            poi.setId(in.readString());
            poi.setPoiName(in.readString());
            poi.setPoiType(in.readString());
            poi.setAddress(in.readString());
            poi.setCountry(in.readString());
            poi.setProvince(in.readString());
            poi.setCity(in.readString());
            poi.setDistrict(in.readString());
            // Longitude is read before latitude, as written; swapping only one side would exchange
            // the coordinates, e.g. a longitude of 116.4 would come back as the latitude.
            poi.setLongitude(in.readDouble());
            poi.setLatitude(in.readDouble());
            return poi;
        }

        public PoiBean[] newArray(int size) {
            return new PoiBean[size];
        }
    };

    public String getAddress() {
        return address;
    }

    public String getDistrict() {
        return district;
    }

    public String getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public void setPoiType(String poiType) {
        this.poiType = poiType;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    /**
     * Returns 0 because nothing in the parcel is a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Any of these strings may be null: writeString accepts null and readString returns it as
        // null, so an unset field survives the round trip.
        dest.writeString(id);
        dest.writeString(poiName);
        dest.writeString(poiType);
        dest.writeString(address);
        dest.writeString(country);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
    }
}
