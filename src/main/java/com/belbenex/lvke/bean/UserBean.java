/*
 * Stores a user's account data (names, ids, avatar, counts, tokens and flags) as eighteen string
 * fields and passes it through Android Parcels. writeToParcel emits the fields in declaration
 * order, and CREATOR.createFromParcel reads them back in that same order, so a new field has to be
 * added at the same position in both methods. Counts such as u_diary_count stay strings here, so
 * any conversion to numbers has to happen where they are used.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UserBean implements Parcelable {

    public String u_name;
    public String u_password;
    public String u_id;
    public String u_travel_name;
    public String u_travel_id;
    public String u_avatar_url;
    public String u_user_city;
    public String u_user_gender;
    public String u_diary_count; // 游记数量
    public String u_travel_count;// 行程数量
    public String u_attention_count; // 关注数量
    public String u_fans_count;  // 粉丝数量
    public String u_type;
    public String u_access_token;
    public String u_expires;
    public String u_active;
    public String u_biji_token;
    public String u_phone_bind;


    /**
     * Creates a fresh UserBean and fills it strictly in write order. Since every field is a
     * string, a swapped pair would not fail at read time but would put each value into the other
     * field.
     */
    public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {

        @Override
        public UserBean createFromParcel(Parcel parcel) {
            UserBean user = new UserBean();
            user.u_name = parcel.readString();
            user.u_password = parcel.readString();
            user.u_id = parcel.readString();
            user.u_travel_name = parcel.readString();
            user.u_travel_id = parcel.readString();
            user.u_avatar_url = parcel.readString();
            user.u_user_city = parcel.readString();
            user.u_user_gender = parcel.readString();
            user.u_diary_count = parcel.readString();
            user.u_travel_count = parcel.readString();
            user.u_attention_count = parcel.readString();
            user.u_fans_count = parcel.readString();
            user.u_type = parcel.readString();
            user.u_access_token = parcel.readString();
            user.u_expires = parcel.readString();
            user.u_active = parcel.readString();
            user.u_biji_token = parcel.readString();
            user.u_phone_bind = parcel.readString();
            return user;
        }

        @Override
        public UserBean[] newArray(int i) {
            return new UserBean[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument goes unused because no nested Parcelable is written. For the same reason
     * describeContents returns 0, since no file descriptors are included.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(u_name);
        parcel.writeString(u_password);
        parcel.writeString(u_id);
        parcel.writeString(u_travel_name);
        parcel.writeString(u_travel_id);
        parcel.writeString(u_avatar_url);
        parcel.writeString(u_user_city);
        parcel.writeString(u_user_gender);
        parcel.writeString(u_diary_count);
        parcel.writeString(u_travel_count);
        parcel.writeString(u_attention_count);
        parcel.writeString(u_fans_count);
        parcel.writeString(u_type);
        parcel.writeString(u_access_token);
        parcel.writeString(u_expires);
        parcel.writeString(u_active);
        parcel.writeString(u_biji_token);
        parcel.writeString(u_phone_bind);
    }
}
