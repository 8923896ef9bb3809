/*
 * Holds one traveller entry with follow state, counters, content, picture, date and sender fields,
 * plus an untyped JSON tree for the latest note, and copies it through a Parcel. writeToParcel and
 * CREATOR carry the fourteen string fields in matching order. latest_note is not written, so a
 * rebuilt copy has it null.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;

public class TravellerBean implements Parcelable {
    public String isfollow;
    public String uid;
    public String username;
    public String avatar_url;
    /**
     * The four counters are strings, so they round-trip unchanged but must be parsed before any
     * arithmetic.
     */
    public String travel_number;
    public String diary_number;
    public String follower_number;
    public String interest_number;
    public String content;
    public String pic;
    public String create_dt;
    public String send_id;
    public String send_name;
    public String count;
    public JsonElement latest_note;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // isfollow is the first value in the parcel, so createFromParcel must read it first too,
        // or every later field shifts by one position.
        dest.writeString(isfollow);
        dest.writeString(uid);
        dest.writeString(username);
        dest.writeString(avatar_url);
        dest.writeString(travel_number);
        dest.writeString(diary_number);
        dest.writeString(follower_number);
        dest.writeString(interest_number);
        dest.writeString(content);
        dest.writeString(pic);
        dest.writeString(create_dt);
        dest.writeString(send_id);
        dest.writeString(send_name);
        dest.writeString(count);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public TravellerBean createFromParcel(Parcel in) {
            // Fields not read below, latest_note among them, keep their default null.
            TravellerBean bean = new TravellerBean();
            bean.isfollow = in.readString();
            bean.uid = in.readString();
            bean.username = in.readString();
            bean.avatar_url = in.readString();
            bean.travel_number = in.readString();
            bean.diary_number = in.readString();
            bean.follower_number = in.readString();
            bean.interest_number = in.readString();
            bean.content = in.readString();
            bean.pic = in.readString();
            bean.create_dt = in.readString();
            bean.send_id = in.readString();
            bean.send_name = in.readString();
            bean.count = in.readString();
            return bean;
        }

        public TravellerBean[] newArray(int size) {
            return new TravellerBean[size];
        }
    };
}
