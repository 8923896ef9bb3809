package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds a locally kept, not-yet-published travel note as fourteen public strings, and passes them
 * through a Parcel in declaration order. Coordinates, altitude and the timestamp are strings too,
 * so they are never parsed on the way through the parcel. The two md5 fields are carried like any
 * other string.
 */
public class NoPublishedDiaryBean implements Parcelable {

    /** 用户名称 */
    public String npd_user_name;
    /** 用户ID */
    public String npd_user_id;
    /** 游记ID */
    public String npd_travel_id;
    /** 游记内容 */
    public String npd_diary_content;
    /** 游记纬度 */
    public String npd_latitude;
    /** 游记经度 */
    public String npd_longitude;
    /** 游记海拔 */
    public String npd_altitude;
    /** 游记标志 */
    public String npd_flag;
    /** 游记地址 */
    public String npd_address;
    /** 游记时间 */
    public String npd_datetime;

    /** 游记图片 */
    public String npd_image_path;
    /** 游记类型 */
    public String npd_type;
    /** 游记图片md5 */
    public String npd_image_path_md5;
    /** 游记内容md5 */
    public String npd_diary_content_md5;

    /**
     * Returns 0, since only strings are written and no file descriptors are involved.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fourteen values are written in declaration order, from user name to content md5.
        // createFromParcel must read them back in exactly the same sequence.
        dest.writeString(npd_user_name);
        dest.writeString(npd_user_id);
        dest.writeString(npd_travel_id);
        dest.writeString(npd_diary_content);
        dest.writeString(npd_latitude);
        dest.writeString(npd_longitude);
        dest.writeString(npd_altitude);
        dest.writeString(npd_flag);
        dest.writeString(npd_address);
        dest.writeString(npd_datetime);
        dest.writeString(npd_image_path);
        dest.writeString(npd_type);
        dest.writeString(npd_image_path_md5);
        // The content md5 is the last value in the parcel. A new field can go after it on both
        // sides without moving existing positions.
        dest.writeString(npd_diary_content_md5);
    }
    public static final Creator<NoPublishedDiaryBean> CREATOR = new Creator<NoPublishedDiaryBean>() {
        @Override
        public NoPublishedDiaryBean createFromParcel(Parcel source) {
            // A blank instance is filled field by field. Any string written as null comes back as
            // null.
            NoPublishedDiaryBean b = new NoPublishedDiaryBean();
            b.npd_user_name = source.readString();
            b.npd_user_id = source.readString();
            b.npd_travel_id = source.readString();
            b.npd_diary_content = source.readString();
            b.npd_latitude = source.readString();
            b.npd_longitude = source.readString();
            b.npd_altitude = source.readString();
            b.npd_flag = source.readString();
            b.npd_address = source.readString();
            b.npd_datetime = source.readString();
            b.npd_image_path = source.readString();
            b.npd_type = source.readString();
            b.npd_image_path_md5 = source.readString();
            b.npd_diary_content_md5 = source.readString();
            return b;
        }
        @Override
        public NoPublishedDiaryBean[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null.
            return new NoPublishedDiaryBean[size];
        }
    };
}
