/*
 * Represents a list of featured topics: a string status and a list of entries. Each entry has an
 * id, title, type, picture, description, two counts held as strings, and a list of tag strings.
 * Both the outer class and FeaturedBean implement Parcelable, writing their fields and reading
 * them back in one fixed order. The outer list is rebuilt through FeaturedBean.CREATOR.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TopicsBean implements Parcelable {

    public String status;
    public ArrayList<FeaturedBean> featured;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
        // The list is written as a count followed by each entry's fields. A null list is written
        // as -1 and read back as null.
        dest.writeTypedList(this.featured);
    }

    public static final Parcelable.Creator<TopicsBean> CREATOR = new Parcelable.Creator<TopicsBean>() {
        @Override
        public TopicsBean createFromParcel(Parcel source) {
            TopicsBean bean = new TopicsBean();
            bean.status = source.readString();
            bean.featured = source.createTypedArrayList(FeaturedBean.CREATOR);
            return bean;
        }

        @Override
        public TopicsBean[] newArray(int size) {
            return new TopicsBean[size];
        }
    };

    public static class FeaturedBean implements Parcelable {

        public String id;
        public String title;
        public String type;
        public String pic;
        public String travel_des;
        /**
         * Both counts are strings; nothing here parses them.
         */
        public String xihuan_cnt;
        public String read_cnt;
        public ArrayList<String> tag;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.title);
            dest.writeString(this.type);
            dest.writeString(this.pic);
            dest.writeString(this.travel_des);
            dest.writeString(this.xihuan_cnt);
            dest.writeString(this.read_cnt);
            // The tag list goes last on both sides. writeStringList pairs with
            // createStringArrayList, and a null tag list comes back null rather than empty.
            dest.writeStringList(this.tag);
        }

        public static final Parcelable.Creator<FeaturedBean> CREATOR = new Parcelable.Creator<FeaturedBean>() {
            @Override
            public FeaturedBean createFromParcel(Parcel source) {
                FeaturedBean bean = new FeaturedBean();
                bean.id = source.readString();
                bean.title = source.readString();
                bean.type = source.readString();
                bean.pic = source.readString();
                bean.travel_des = source.readString();
                bean.xihuan_cnt = source.readString();
                bean.read_cnt = source.readString();
                bean.tag = source.createStringArrayList();
                return bean;
            }

            @Override
            public FeaturedBean[] newArray(int size) {
                return new FeaturedBean[size];
            }
        };
    }
}
