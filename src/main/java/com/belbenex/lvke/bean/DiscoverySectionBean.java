package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A titled section of the discovery screen holding its note entries.
 */
public class DiscoverySectionBean implements Parcelable {

    public String section_id;       // id

    public String section_name;     // 标题

    public ArrayList<DiscoveryNoteBean> notes;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with createFromParcel. A null list reads back as null.
        dest.writeString(section_id);
        dest.writeString(section_name);
        dest.writeTypedList(notes);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public DiscoverySectionBean createFromParcel(Parcel source) {
            // Reads in the write order.
            DiscoverySectionBean bean = new DiscoverySectionBean();
            bean.section_id = source.readString();
            bean.section_name = source.readString();
            bean.notes = source.createTypedArrayList(DiscoveryNoteBean.CREATOR);
            return bean;
        }

        @Override
        public DiscoverySectionBean[] newArray(int size) {
            return new DiscoverySectionBean[size];
        }
    };
}
