/*
 * Holds a tag header (status, tag_id, tag_name, count, time) plus a list of DiaryBean entries, and
 * parcels the whole structure. The outer writeToParcel writes the header fields and then the diary
 * list. The list's elements are written and rebuilt by DiaryBean's own writeToParcel and CREATOR.
 * Each writer and reader pair must agree field for field, because Parcel stores values by position
 * without names.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ThemeNotesBean implements Parcelable{

    public int status;
    public int tag_id;
    public String tag_name;
    /**
     * count is a separate int that nothing here keeps equal to diary.size(), so the two can
     * differ.
     */
    public int count;
    public String time;
    public ArrayList<DiaryBean> diary;

    public static class DiaryBean implements Parcelable{

        public String id;
        public String uid;
        public String oid;
        public String travelname;
        public String longitude;
        public String latitude;
        public String altitude;
        public String username;
        public String content;
        public String create_at;
        public String create_at_org;
        public String avatar_url;
        public String comments;
        public String favorites;
        public String location;
        public String address;
        public String like;
        /**
         * isliked is DiaryBean's only int field. It has its own slot in the parcel and reads back
         * as 0 when unset.
         */
        public int isliked;
        public String google_static_map;
        public String pic_thumbnail;
        public String pic_w;
        public String pic_h;
        public String pic_phone_616;
        public String pic_phone_org;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The parcel starts with pic_w, pic_h, pic_phone_616 and pic_phone_org rather than
            // following declaration order, and createFromParcel reads in this same order. Place
            // any new field at matching positions in both methods, not by where it is declared.
            dest.writeString(this.pic_w);
            dest.writeString(this.pic_h);
            dest.writeString(this.pic_phone_616);
            dest.writeString(this.pic_phone_org);
            dest.writeString(this.id);
            dest.writeString(this.uid);
            dest.writeString(this.oid);
            dest.writeString(this.travelname);
            dest.writeString(this.longitude);
            dest.writeString(this.latitude);
            dest.writeString(this.altitude);
            dest.writeString(this.username);
            dest.writeString(this.content);
            dest.writeString(this.create_at);
            dest.writeString(this.create_at_org);
            dest.writeString(this.avatar_url);
            dest.writeString(this.comments);
            dest.writeString(this.favorites);
            dest.writeString(this.location);
            dest.writeString(this.address);
            dest.writeString(this.like);
            // The int sits between like and google_static_map. Moving it in only one method would
            // make the reader take string data as the int and corrupt every field after it.
            dest.writeInt(this.isliked);
            dest.writeString(this.google_static_map);
            dest.writeString(this.pic_thumbnail);

        }

        public static final Creator<DiaryBean> CREATOR = new Creator<DiaryBean>() {
            @Override
            public DiaryBean createFromParcel(Parcel source) {
                DiaryBean diaryBean = new DiaryBean();
                // Mirrors the write order: the four picture fields first, then id through like,
                // then isliked, google_static_map and pic_thumbnail.
                diaryBean.pic_w = source.readString();
                diaryBean.pic_h = source.readString();
                diaryBean.pic_phone_616 = source.readString();
                diaryBean.pic_phone_org = source.readString();
                diaryBean.id = source.readString();
                diaryBean.uid = source.readString();
                diaryBean.oid = source.readString();
                diaryBean.travelname = source.readString();
                diaryBean.longitude = source.readString();
                diaryBean.latitude = source.readString();
                diaryBean.altitude = source.readString();
                diaryBean.username = source.readString();
                diaryBean.content = source.readString();
                diaryBean.create_at = source.readString();
                diaryBean.create_at_org = source.readString();
                diaryBean.avatar_url = source.readString();
                diaryBean.comments = source.readString();
                diaryBean.favorites = source.readString();
                diaryBean.location = source.readString();
                diaryBean.address = source.readString();
                diaryBean.like = source.readString();
                diaryBean.isliked = source.readInt();
                diaryBean.google_static_map = source.readString();
                diaryBean.pic_thumbnail = source.readString();
                return diaryBean;
            }

            @Override
            public DiaryBean[] newArray(int size) {
                return new DiaryBean[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Header layout: status, tag_id, tag_name, count, time, then the list with its length
        // prefix.
        dest.writeInt(this.status);
        dest.writeInt(this.tag_id);
        dest.writeString(this.tag_name);
        dest.writeInt(this.count);
        dest.writeString(this.time);
        // Elements are written without class names, so the reader passes DiaryBean.CREATOR. A null
        // diary list reads back as null.
        dest.writeTypedList(this.diary);
    }

    public static final Creator<ThemeNotesBean> CREATOR = new Creator<ThemeNotesBean>() {
        @Override
        public ThemeNotesBean createFromParcel(Parcel source) {
            ThemeNotesBean diaryByTmpidBean = new ThemeNotesBean();
            diaryByTmpidBean.status = source.readInt();
            diaryByTmpidBean.tag_id = source.readInt();
            diaryByTmpidBean.tag_name = source.readString();
            diaryByTmpidBean.count = source.readInt();
            diaryByTmpidBean.time = source.readString();
            diaryByTmpidBean.diary = source.createTypedArrayList(DiaryBean.CREATOR);
            return diaryByTmpidBean;
        }

        @Override
        public ThemeNotesBean[] newArray(int size) {
            return new ThemeNotesBean[size];
        }
    };
}
