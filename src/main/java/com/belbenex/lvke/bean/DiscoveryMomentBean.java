/*
 * Holds one moment: id, text, address and picture URL, as four strings parceled in a fixed order.
 * DiscoveryBean rebuilds momentList through this CREATOR, so the write and read orders here must
 * match.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DiscoveryMomentBean implements Parcelable {

    public String notes_id;         // id

    public String content;          // 标题(内容)

    public String address;          // 地址

    public String pic;              // image url

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(notes_id);
        dest.writeString(content);
        dest.writeString(address);
        dest.writeString(pic);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public DiscoveryMomentBean createFromParcel(Parcel source) {
            // Positional reads: each readString returns the next string written, in
            // writeToParcel's order.
            DiscoveryMomentBean bean = new DiscoveryMomentBean();
            bean.notes_id = source.readString();
            bean.content = source.readString();
            bean.address = source.readString();
            bean.pic = source.readString();
            return bean;
        }

        @Override
        public DiscoveryMomentBean[] newArray(int size) {
            return new DiscoveryMomentBean[size];
        }
    };
}
