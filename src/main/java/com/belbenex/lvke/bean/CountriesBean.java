/*
 * Carries one country entry between screens through a Parcel: writeToParcel flattens the four
 * public fields and CREATOR rebuilds a fresh bean by reading them back in the same sequence.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One country of the footprint (footprint_city's countries), the foreign counterpart of
 * ProvincesBean. Parcel layout is country_name, country_code and pic as strings, then has_note.
 */
public class CountriesBean implements Parcelable {

    public String country_name;
    public String country_code;
    public String pic;
    public int has_note;

    @Override
    public int describeContents() {
        // Returns 0 because nothing written to the parcel is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.country_name);
        dest.writeString(this.country_code);
        dest.writeString(this.pic);
        dest.writeInt(this.has_note);
    }

    /**
     * createFromParcel must read in exactly the write order, because a parcel keeps values by
     * position rather than by name.
     */
    public static final Creator<CountriesBean> CREATOR = new Creator<CountriesBean>() {
        @Override
        public CountriesBean createFromParcel(Parcel source) {
            CountriesBean bean = new CountriesBean();
            bean.country_name = source.readString();
            bean.country_code = source.readString();
            bean.pic = source.readString();
            // has_note is read last and as an int, matching the writeInt that follows the three
            // strings.
            bean.has_note = source.readInt();
            return bean;
        }

        @Override
        public CountriesBean[] newArray(int size) {
            return new CountriesBean[size];
        }
    };
}
