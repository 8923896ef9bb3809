/*
 * Holds a traveler's profile and counters as public fields and moves them across Android
 * components through the Parcelable contract. writeToParcel writes the fields one after another,
 * and CREATOR.createFromParcel reads them back in the same sequence, so the two methods form one
 * format that must be edited together. Counters such as tripCount and fansCount are kept as
 * strings, while followed and friendShareUnReadCnt are ints. The three JsonElement fields are left
 * out of that format, so a copy rebuilt from a Parcel has them null.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.belbenex.lvke.bean.base.LkStorageInfoBean;

public class TravelerContentBean implements Parcelable {

    public String username;
    public String email;
    public String uid;
    public String credits;
    public String member_level;
    public String member_level_icon;
    public String bio;
    public String gender;
    public String address;
    public String avatar_url;

    public String tripCount;
    public String diaryCount;
    public String trackCnt;
    public String personCount;
    public String fansCount;

    public String collCnt;
    public String privateCnt;
    public String friendShareCnt;
    public String letters;
    public String comments;
    public String plid;
    public String bg_pic;
    public String phone_number;
    public int followed;
    public int friendShareUnReadCnt;
    public String remarkName;
    /**
     * Like vip and note below, this raw JSON is neither written nor read by the Parcel methods, so
     * it does not survive a parcel round trip.
     */
    public JsonElement specific; // vip特权，暂时不做解析
    public JsonElement vip;    // vip会员内容，暂时不做解析
    public JsonElement note;   // 备注信息，暂时不做解析

    /**
     * This nested Parcelable is written last. A null value is written as a null marker and comes
     * back as null.
     */
    public LkStorageInfoBean storageInfo;


    /**
     * Rebuilds a bean by reading each value in exactly the order writeToParcel wrote it. Parcel
     * data carries no field names, so inserting, removing or reordering a read without the
     * matching write shifts every later value into the wrong field.
     */
    public static final Creator<TravelerContentBean> CREATOR = new Creator<TravelerContentBean>() {
        @Override
        public TravelerContentBean createFromParcel(Parcel parcel) {
            TravelerContentBean contentBean = new TravelerContentBean();
            contentBean.username = parcel.readString();
            contentBean.email = parcel.readString();
            contentBean.uid = parcel.readString();
            contentBean.credits = parcel.readString();
            contentBean.member_level = parcel.readString();
            contentBean.member_level_icon = parcel.readString();
            contentBean.bio = parcel.readString();
            contentBean.gender = parcel.readString();
            contentBean.address = parcel.readString();
            contentBean.avatar_url = parcel.readString();
            contentBean.tripCount = parcel.readString();
            contentBean.diaryCount = parcel.readString();
            contentBean.trackCnt = parcel.readString();
            contentBean.personCount = parcel.readString();
            contentBean.fansCount = parcel.readString();
            contentBean.collCnt = parcel.readString();
            contentBean.privateCnt = parcel.readString();
            contentBean.friendShareCnt = parcel.readString();
            contentBean.letters = parcel.readString();
            contentBean.comments = parcel.readString();
            contentBean.plid = parcel.readString();
            contentBean.bg_pic = parcel.readString();
            contentBean.phone_number = parcel.readString();
            contentBean.followed = parcel.readInt();
            contentBean.friendShareUnReadCnt = parcel.readInt();
            contentBean.remarkName = parcel.readString();
            // The class loader of LkStorageInfoBean is passed so the parcel can resolve the class
            // name it stored. This read has to stay last, matching the last write.
            contentBean.storageInfo = parcel.readParcelable(LkStorageInfoBean.class.getClassLoader());
            return contentBean;
        }

        @Override
        public TravelerContentBean[] newArray(int i) {
            return new TravelerContentBean[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(username);
        parcel.writeString(email);
        parcel.writeString(uid);
        parcel.writeString(credits);
        parcel.writeString(member_level);
        parcel.writeString(member_level_icon);
        parcel.writeString(bio);
        parcel.writeString(gender);
        parcel.writeString(address);
        parcel.writeString(avatar_url);
        parcel.writeString(tripCount);
        parcel.writeString(diaryCount);
        parcel.writeString(trackCnt);
        parcel.writeString(personCount);
        parcel.writeString(fansCount);
        parcel.writeString(collCnt);
        parcel.writeString(privateCnt);
        parcel.writeString(friendShareCnt);
        parcel.writeString(letters);
        parcel.writeString(comments);
        parcel.writeString(plid);
        parcel.writeString(bg_pic);
        parcel.writeString(phone_number);
        // These two ints sit between phone_number and remarkName in both methods. Turning one into
        // a string on only one side corrupts everything read after it.
        parcel.writeInt(followed);
        parcel.writeInt(friendShareUnReadCnt);
        parcel.writeString(remarkName);
        parcel.writeParcelable(storageInfo, i);
    }
}
