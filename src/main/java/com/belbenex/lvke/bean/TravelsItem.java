/*
 * Carries one trip list entry (id, title, creator details, date, view count and cover picture, all
 * as strings) through a Parcel. writeToParcel and CREATOR.createFromParcel handle the eight fields
 * in the same fixed order, and that order is the only thing tying a written value to its field on
 * the reading side.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TravelsItem implements Parcelable {
    public String id;         // 行程ID
    public String title;      // 行程名
    public String username;   // 创建人
    public String uid;        // 创建人uid
    public String avatar;     // 创建人头像
    public String date;       // 创建日期
    public String views;      // 浏览数
    public String pic;        // 行程封面

    /**
     * Each read must stay in step with the matching write below. A null string is written and read
     * back as null.
     */
    public static final Creator<TravelsItem> CREATOR = new Creator<TravelsItem>() {
        @Override
        public TravelsItem createFromParcel(Parcel parcel) {
            TravelsItem item = new TravelsItem();
            item.id = parcel.readString();
            item.title = parcel.readString();
            item.username = parcel.readString();
            item.uid = parcel.readString();
            item.avatar = parcel.readString();
            item.date = parcel.readString();
            item.views = parcel.readString();
            item.pic = parcel.readString();
            return item;
        }

        @Override
        public TravelsItem[] newArray(int i) {
            return new TravelsItem[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(title);
        parcel.writeString(username);
        parcel.writeString(uid);
        parcel.writeString(avatar);
        parcel.writeString(date);
        parcel.writeString(views);
        parcel.writeString(pic);
    }
}
