/*
 * Holds a year-filter response: an integer status and a list of YearsBean entries, each pairing a
 * year with a travel count, both as strings. Both levels implement Parcelable, writing and reading
 * their fields in the same fixed order. The year list is rebuilt through YearsBean.CREATOR.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TravelFilterBean implements Parcelable {
    public int status;
    public ArrayList<YearsBean> years;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeTypedList(this.years);
    }

    public static final Creator<TravelFilterBean> CREATOR = new Creator<TravelFilterBean>() {
        @Override
        public TravelFilterBean createFromParcel(Parcel source) {
            TravelFilterBean bean = new TravelFilterBean();
            bean.status = source.readInt();
            // This reads the list written by writeTypedList, building each element through
            // YearsBean.CREATOR. A null years list stays null.
            bean.years = source.createTypedArrayList(YearsBean.CREATOR);
            return bean;
        }

        @Override
        public TravelFilterBean[] newArray(int size) {
            return new TravelFilterBean[size];
        }
    };

    public static class YearsBean implements Parcelable {
        /**
         * year : 2015
         * travel_cnt : 1
         */
        public String year;
        /**
         * The travel count is a string as well, so a count such as 1 is stored as the text "1" and
         * callers must parse it.
         */
        public String travel_cnt;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.year);
            dest.writeString(this.travel_cnt);
        }

        public static final Creator<YearsBean> CREATOR = new Creator<YearsBean>() {
            @Override
            public YearsBean createFromParcel(Parcel source) {
                YearsBean bean = new YearsBean();
                // The year is read before the count, matching writeToParcel. Swapping the two
                // would silently exchange their values, because both are strings.
                bean.year = source.readString();
                bean.travel_cnt = source.readString();
                return bean;
            }

            @Override
            public YearsBean[] newArray(int size) {
                return new YearsBean[size];
            }
        };
    }
}
