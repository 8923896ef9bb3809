/*
 * Holds one TV record as eleven string fields, covering its code, name, token, both version
 * strings, dates, address and status, and copies it through a Parcel. writeToParcel and CREATOR
 * must list the fields in the same order, because the parcel carries only values in sequence and
 * no names.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TVBean implements Parcelable {
    public String id;
    public String uid;
    public String tv_code;
    public String tv_name;
    public String auth_token;
    public String phone_version;
    public String tv_version;
    public String create_date;
    public String bind_date;
    public String ip;
    /**
     * status is a string, and nothing in this class limits which values it may hold.
     */
    public String status;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(uid);
        dest.writeString(tv_code);
        dest.writeString(tv_name);
        // auth_token travels in the parcel like every other field, so any component that receives
        // the copy gets the token too.
        dest.writeString(auth_token);
        dest.writeString(phone_version);
        dest.writeString(tv_version);
        dest.writeString(create_date);
        dest.writeString(bind_date);
        dest.writeString(ip);
        dest.writeString(status);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public TVBean createFromParcel(Parcel in) {
            TVBean bean = new TVBean();
            bean.id = in.readString();
            bean.uid = in.readString();
            bean.tv_code = in.readString();
            bean.tv_name = in.readString();
            bean.auth_token = in.readString();
            bean.phone_version = in.readString();
            bean.tv_version = in.readString();
            bean.create_date = in.readString();
            bean.bind_date = in.readString();
            bean.ip = in.readString();
            bean.status = in.readString();
            return bean;
        }

        public TVBean[] newArray(int size) {
            return new TVBean[size];
        }
    };
}
