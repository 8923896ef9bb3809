/*
 * Carries one private message, with its text, sender and recipient ids and names, thread fields,
 * avatar and time, as ten strings. writeToParcel and createFromParcel use the same order, which
 * lets a rebuilt bean match the original field for field.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MessagePrivateBean implements Parcelable {

    public String message;      // 内容

    public String to_uid;       // to user id

    public String authorid;     // by user id

    public String to_username;  // to user name

    public String by_username;  // by user name

    public String plid;

    /**
     * pmnum and pms_num are separate fields at different parcel positions. Both are strings, so
     * any count must be parsed.
     */
    public String pmnum;

    public String avatar_url;   // user avatar

    public String create_at;    // 时间

    public String pms_num;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeString(to_uid);
        dest.writeString(authorid);
        dest.writeString(to_username);
        dest.writeString(by_username);
        dest.writeString(plid);
        dest.writeString(pmnum);
        dest.writeString(avatar_url);
        dest.writeString(create_at);
        dest.writeString(pms_num);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public MessagePrivateBean createFromParcel(Parcel source) {
            // Positional reads: the order here must stay identical to writeToParcel.
            MessagePrivateBean bean = new MessagePrivateBean();
            bean.message = source.readString();
            bean.to_uid = source.readString();
            bean.authorid = source.readString();
            bean.to_username = source.readString();
            bean.by_username = source.readString();
            bean.plid = source.readString();
            bean.pmnum = source.readString();
            bean.avatar_url = source.readString();
            bean.create_at = source.readString();
            bean.pms_num = source.readString();
            return bean;
        }

        @Override
        public MessagePrivateBean[] newArray(int size) {
            return new MessagePrivateBean[size];
        }
    };
}
