/*
 * Holds one record as public string fields plus three raw JSON trees, and lets Android copy it
 * between components through a Parcel. writeToParcel flattens the string fields in a fixed
 * sequence, and CREATOR rebuilds a fresh instance by reading them back in that same sequence, so
 * the two lists must stay in step. The JsonElement fields pics, hotel and cater are never written,
 * so a copy made through the parcel has them null.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;

public class ScenicBean implements Parcelable {
    public String id;
    public String uid;
    public String scenic_name;
    public String private_type;
    public String traffic;
    public String traffic_fee;
    public String travel_date;
    public String days;
    public String create_date;
    public String update_date;
    public String travel_id;
    public String comment;
    public String is_del;
    /**
     * Kept as an untyped JSON tree rather than a list of beans, so its shape is left to whatever
     * code reads it.
     */
    public JsonElement pics;
    public String cover;
    public String is_recommend;
    public String tips;
    public String remark;
    public String user_name;
    public String avatar_url;
    public JsonElement hotel;
    public JsonElement cater;
    public String count;

    @Override
    public int describeContents() {
        // Zero tells Android the parcel holds no file descriptors, since only strings are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // count goes first although it is declared last. createFromParcel also reads it first, and
        // moving only one of the two calls would shift every following field by one position.
        dest.writeString(count);
        dest.writeString(id);
        dest.writeString(uid);
        dest.writeString(scenic_name);
        dest.writeString(private_type);
        dest.writeString(traffic);
        dest.writeString(traffic_fee);
        dest.writeString(travel_date);
        dest.writeString(days);
        dest.writeString(create_date);
        dest.writeString(update_date);
        dest.writeString(travel_id);
        dest.writeString(comment);
        dest.writeString(is_del);
        dest.writeString(cover);
        dest.writeString(is_recommend);
        dest.writeString(tips);
        dest.writeString(remark);
        dest.writeString(user_name);
        dest.writeString(avatar_url);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        // Starts from a blank bean, so any field not read here, including the three JSON fields,
        // stays null.
        public ScenicBean createFromParcel(Parcel in) {
            ScenicBean bean = new ScenicBean();
            bean.count = in.readString();
            bean.id = in.readString();
            bean.uid = in.readString();
            bean.scenic_name = in.readString();
            bean.private_type = in.readString();
            bean.traffic = in.readString();
            bean.traffic_fee = in.readString();
            bean.travel_date = in.readString();
            bean.days = in.readString();
            bean.create_date = in.readString();
            bean.update_date = in.readString();
            bean.travel_id = in.readString();
            bean.comment = in.readString();
            bean.is_del = in.readString();
            bean.cover = in.readString();
            bean.is_recommend = in.readString();
            bean.tips = in.readString();
            bean.remark = in.readString();
            bean.user_name = in.readString();
            bean.avatar_url = in.readString();
            return bean;
        }

        public ScenicBean[] newArray(int size) {
            return new ScenicBean[size];
        }
    };
}
