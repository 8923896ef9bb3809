/*
 * Holds a place as an address, a longitude, a latitude and a coordinate key string, and passes it
 * between Android components as a Parcelable.
 */
package com.belbenex.lvke.bean.base;

import android.os.Parcel;
import android.os.Parcelable;

public class LkLocation implements Parcelable {
    private String address;         // 地址
    /**
     * Both coordinates default to 0.0 when never set, and that value alone cannot be told apart
     * from a real point at 0,0.
     */
    private double longitude;       // 经度
    private double latitude;        // 纬度
    private String lnglatKey;       // 经纬度key

    /**
     * Reads in the order writeToParcel writes: address, longitude, latitude, lnglatKey.
     */
    public static final Parcelable.Creator<LkLocation> CREATOR = new Parcelable.Creator<LkLocation>() {
        public LkLocation createFromParcel(Parcel in) {
            LkLocation location = new LkLocation();
            location.setAddress(in.readString());
            location.setLongitude(in.readDouble());
            location.setLatitude(in.readDouble());
            location.setLnglatKey(in.readString());
            return location;
        }

        public LkLocation[] newArray(int size) {
            return new LkLocation[size];
        }
    };

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLnglatKey() {
        return lnglatKey;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLnglatKey(String lnglatKey) {
        this.lnglatKey = lnglatKey;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Longitude is written before latitude, and createFromParcel reads them in that order.
     * Swapping the order on one side only would raise no error but would swap the two coordinates
     * of every location read back.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeString(lnglatKey);
    }

}
