/*
 * Wraps a result made of a status code, an optional user and a message, and parcels it together
 * with its own nested UserBean type. writeToParcel writes status, then the user as a nested
 * Parcelable, then msg, and CREATOR reads them in that order. The nested user is written by its
 * own writeToParcel and rebuilt by its own CREATOR. That nested UserBean shares its simple name
 * with the top-level UserBean in the same package but holds a different set of fields.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UserByPhoneBean implements Parcelable {

    public static final Creator<UserByPhoneBean> CREATOR = new Creator<UserByPhoneBean>() {

        @Override
        public UserByPhoneBean createFromParcel(Parcel parcel) {
            UserByPhoneBean userBean = new UserByPhoneBean();
            userBean.status = parcel.readInt();
            // This is the nested UserBean below, not com.belbenex.lvke.bean.UserBean. A null user
            // is written as null and read back as null.
            userBean.user = parcel.readParcelable(UserBean.class.getClassLoader());
            userBean.msg = parcel.readString();
            return userBean;
        }

        @Override
        public UserByPhoneBean[] newArray(int i) {
            return new UserByPhoneBean[i];
        }
    };

    public int status;
    public UserBean user;
    public String msg;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(status);
        // The flags are passed on to the nested user so it writes under the same context. A null
        // user is recorded as null rather than failing.
        parcel.writeParcelable(user, i);
        parcel.writeString(msg);
    }

    /**
     * Nested profile whose fields are written and read in the same order, with followed as the
     * only int and last in both methods.
     */
    public static class UserBean implements Parcelable {

        public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
            @Override
            public UserBean createFromParcel(Parcel parcel) {
                UserBean bean = new UserBean();
                bean.username = parcel.readString();
                bean.email = parcel.readString();
                bean.phone_number = parcel.readString();
                bean.uid = parcel.readString();
                bean.credits = parcel.readString();
                bean.user_name_base64 = parcel.readString();
                bean.avatar = parcel.readString();
                bean.followed = parcel.readInt();
                return bean;
            }

            @Override
            public UserBean[] newArray(int i) {
                return new UserBean[i];
            }
        };
        public String username;
        public String email;
        public String phone_number;
        public String uid;
        public String credits;
        public String user_name_base64;
        public String avatar;
        public int followed;


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(username);
            parcel.writeString(email);
            parcel.writeString(phone_number);
            parcel.writeString(uid);
            parcel.writeString(credits);
            parcel.writeString(user_name_base64);
            parcel.writeString(avatar);
            parcel.writeInt(followed);
        }
    }
}
