/*
 * Holds one expert search result: user fields, a picture with its width and height as strings, and
 * an untyped JSON note. writeToParcel and CREATOR move the twelve string fields in matching order,
 * so a copy can be passed between Android components. The note tree is left out of the parcel, so
 * the rebuilt copy has note set to null.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;

public class SearchExpertBean implements Parcelable {
    public String uid;
    public String username;
    public String avatar_url;
    public String is_follow;
    public String travel_cnt;
    public String note_cnt;
    public String id;
    public String pic;
    /**
     * pic_w and pic_h are text, so any sizing math must parse them first and cope with null or
     * non-numeric values.
     */
    public String pic_w;
    public String pic_h;
    public String content;
    public String create_at;
    public JsonElement note;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(username);
        dest.writeString(avatar_url);
        dest.writeString(is_follow);
        dest.writeString(travel_cnt);
        dest.writeString(note_cnt);
        dest.writeString(id);
        dest.writeString(pic);
        dest.writeString(pic_w);
        dest.writeString(pic_h);
        dest.writeString(content);
        dest.writeString(create_at);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public SearchExpertBean createFromParcel(Parcel in) {
            SearchExpertBean bean = new SearchExpertBean();
            bean.uid = in.readString();
            bean.username = in.readString();
            bean.avatar_url = in.readString();
            bean.is_follow = in.readString();
            bean.travel_cnt = in.readString();
            bean.note_cnt = in.readString();
            bean.id = in.readString();
            bean.pic = in.readString();
            bean.pic_w = in.readString();
            bean.pic_h = in.readString();
            bean.content = in.readString();
            // The last field read matches the last one written. The note field has no counterpart
            // in the parcel.
            bean.create_at = in.readString();
            return bean;
        }

        public SearchExpertBean[] newArray(int size) {
            return new SearchExpertBean[size];
        }
    };
}
