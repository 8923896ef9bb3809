/*
 * Holds a user's basic profile and parcels it so it can travel inside intents or as LkTravel's
 * author. writeToParcel and CREATOR.createFromParcel use the same field order, and the follow flag
 * is sent as a byte.
 */
package com.belbenex.lvke.bean.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户基本信息Bean类
 */
public class LkUser implements Parcelable {
    /** 用户id */
    private String uid;
    /** 用户名称 */
    private String username;
    /** 用户头像链接 */
    private String avatar;
    /** 是否已关注 */
    private boolean isFollowed;
    /** 用户简介 */
    private String bio;

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    public static final Creator<LkUser> CREATOR = new Creator<LkUser>() {
        @Override
        public LkUser createFromParcel(Parcel in) {
            LkUser user= new LkUser();
            user.uid = in.readString();
            user.username = in.readString();
            user.avatar = in.readString();
            // The follow flag travels as a byte, and any nonzero value reads as true, so the 1
            // written for true and the 0 written for false round-trip.
            user.isFollowed = in.readByte() != 0;
            user.bio = in.readString();
            return user;
        }

        @Override
        public LkUser[] newArray(int size) {
            return new LkUser[size];
        }
    };

    public String getAvatar() {
        return avatar;
    }

    public String getUid() {
        return uid;
    }

    public String getBio() {
        return bio;
    }

    public String getUsername() {
        return username;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setFollowed(boolean followed) {
        isFollowed = followed;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order uid, username, avatar, follow byte, bio must match createFromParcel exactly.
        dest.writeString(uid);
        dest.writeString(username);
        dest.writeString(avatar);
        dest.writeByte((byte) (isFollowed ? 1 : 0));
        dest.writeString(bio);
    }
}
