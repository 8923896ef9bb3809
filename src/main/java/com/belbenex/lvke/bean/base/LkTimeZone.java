/*
 * Holds a local time, the matching China time and the local city as three strings, and passes them
 * through a Parcel.
 */
package com.belbenex.lvke.bean.base;

import android.os.Parcel;
import android.os.Parcelable;

public class LkTimeZone implements Parcelable {
    /**
     * Times are plain strings, and nothing here parses or checks their format.
     */
    private String localTime;       // 当地时间
    private String zhTime;          // 中国时间
    private String localCity;       // 当地城市

    /**
     * Reads the strings in the order they were written: localTime, zhTime, localCity.
     */
    public static final Parcelable.Creator<LkTimeZone> CREATOR = new Parcelable.Creator<LkTimeZone>() {
        public LkTimeZone createFromParcel(Parcel in) {
            LkTimeZone lkTimeZone = new LkTimeZone();
            lkTimeZone.setLocalTime(in.readString());
            lkTimeZone.setZhTime(in.readString());
            lkTimeZone.setLocalCity(in.readString());
            return lkTimeZone;
        }

        public LkTimeZone[] newArray(int size) {
            return new LkTimeZone[size];
        }
    };

    public String getLocalCity() {
        return localCity;
    }

    public String getLocalTime() {
        return localTime;
    }

    public String getZhTime() {
        return zhTime;
    }

    public void setLocalCity(String localCity) {
        this.localCity = localCity;
    }

    public void setLocalTime(String localTime) {
        this.localTime = localTime;
    }

    public void setZhTime(String zhTime) {
        this.zhTime = zhTime;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The order must match createFromParcel. Because all three values are strings, a change on one
     * side only would put a time into the city field without any error.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localTime);
        dest.writeString(zhTime);
        dest.writeString(localCity);
    }

}
