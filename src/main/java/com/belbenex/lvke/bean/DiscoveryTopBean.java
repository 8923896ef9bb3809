package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One top banner entry of the discovery screen: a cover opening a travel or a url.
 */
public class DiscoveryTopBean implements Parcelable {

    public String travel_id;        // id

    public String title;            // 标题

    public String cover;            // image url

    public String url;              // 链接

    public String type;             // 类型

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with createFromParcel.
        dest.writeString(travel_id);
        dest.writeString(title);
        dest.writeString(cover);
        dest.writeString(url);
        dest.writeString(type);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public DiscoveryTopBean createFromParcel(Parcel source) {
            // Reads in the write order.
            DiscoveryTopBean bean = new DiscoveryTopBean();
            bean.travel_id = source.readString();
            bean.title = source.readString();
            bean.cover = source.readString();
            bean.url = source.readString();
            bean.type = source.readString();
            return bean;
        }

        @Override
        public DiscoveryTopBean[] newArray(int size) {
            return new DiscoveryTopBean[size];
        }
    };
}
