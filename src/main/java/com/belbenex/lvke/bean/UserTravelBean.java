/*
 * Holds a count, a status and a list of trip records, and sends them through a Parcel, with each
 * trip carried by the nested OrganizeBean. writeToParcel writes the two ints and then hands the
 * list to writeTypedList, which calls each OrganizeBean.writeToParcel. createFromParcel reads the
 * ints and rebuilds the list through OrganizeBean.CREATOR. count is stored on its own and never
 * compared with the list size, so the two can differ. In OrganizeBean, dates, sizes and counts are
 * strings, and priority_display is the one int.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class UserTravelBean implements Parcelable {

    public int count;
    public int status;
    public ArrayList<OrganizeBean> organize;


    public static final Creator<UserTravelBean> CREATOR = new Creator<UserTravelBean>() {
        @Override
        public UserTravelBean createFromParcel(Parcel in) {
            UserTravelBean bean = new UserTravelBean();
            bean.count = in.readInt();
            bean.status = in.readInt();
            // createTypedArrayList mirrors writeTypedList. A null list was written as length -1
            // and comes back as null, an empty list comes back empty, and each element is built by
            // OrganizeBean.CREATOR.
            bean.organize = in.createTypedArrayList(OrganizeBean.CREATOR);
            return bean;
        }

        @Override
        public UserTravelBean[] newArray(int size) {
            return new UserTravelBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(count);
        parcel.writeInt(status);
        // The list is written after the two ints, matching the read order in CREATOR.
        parcel.writeTypedList(organize);
    }


    /**
     * One trip record. Its read and write sequences must match field for field, including the int
     * priority_display placed between days and start_year.
     */
    public static class OrganizeBean implements Parcelable {
        public String name;//行程名
        public String oid;// 行程ID
        public String cdate;// 创建时间  1436078014
        public String start_date;// 开始时间  1436976000
        public String end_date;// 结束时间 1438703999
        public String summary;// 简介
        public String organizer;// 创建者
        public String organizer_id;
        public String is_recommend;
        public String pic;
        public String diary_count;
        public String user_count;// 旅行人数
        public String orgin_status;
        public String is_private;
        public String pic_w;
        public String pic_h;
        public String pic_100;
        public String comment_cnt;//评论数
        public String like_cnt;//喜欢数
        public String days;// days: 0 出行天数
        public int priority_display;
        public String start_year;// 开始年份 2015
        public String start_month;// 开始月份 7
        public String start_day;// 开始日期 15


        public static final Creator<OrganizeBean> CREATOR = new Creator<OrganizeBean>() {
            @Override
            public OrganizeBean createFromParcel(Parcel in) {
                OrganizeBean bean = new OrganizeBean();
                bean.name = in.readString();
                bean.oid = in.readString();
                bean.cdate = in.readString();
                bean.start_date = in.readString();
                bean.end_date = in.readString();
                bean.summary = in.readString();
                bean.organizer = in.readString();
                bean.organizer_id = in.readString();
                bean.is_recommend = in.readString();
                bean.pic = in.readString();
                bean.diary_count = in.readString();
                bean.user_count = in.readString();
                bean.orgin_status = in.readString();
                bean.is_private = in.readString();
                bean.pic_w = in.readString();
                bean.pic_h = in.readString();
                bean.pic_100 = in.readString();
                bean.comment_cnt = in.readString();
                bean.like_cnt = in.readString();
                bean.days = in.readString();
                // This is the only readInt in the sequence. If its position drifts from
                // writeInt(priority_display) below, every later field and the next list element
                // read the wrong data.
                bean.priority_display = in.readInt();
                bean.start_year = in.readString();
                bean.start_month = in.readString();
                bean.start_day = in.readString();
                return bean;
            }

            @Override
            public OrganizeBean[] newArray(int size) {
                return new OrganizeBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The flags argument is ignored, since only strings and one int are written.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(name);
            parcel.writeString(oid);
            parcel.writeString(cdate);
            parcel.writeString(start_date);
            parcel.writeString(end_date);
            parcel.writeString(summary);
            parcel.writeString(organizer);
            parcel.writeString(organizer_id);
            parcel.writeString(is_recommend);
            parcel.writeString(pic);
            parcel.writeString(diary_count);
            parcel.writeString(user_count);
            parcel.writeString(orgin_status);
            parcel.writeString(is_private);
            parcel.writeString(pic_w);
            parcel.writeString(pic_h);
            parcel.writeString(pic_100);
            parcel.writeString(comment_cnt);
            parcel.writeString(like_cnt);
            parcel.writeString(days);
            parcel.writeInt(priority_display);
            parcel.writeString(start_year);
            parcel.writeString(start_month);
            parcel.writeString(start_day);
        }
    }
}
