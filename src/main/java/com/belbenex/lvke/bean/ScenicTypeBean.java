/*
 * Holds a status int and a list of TabsBean name/value string pairs, and moves both through
 * Android Parcels. The outer writeToParcel writes status and then the tab list. createFromParcel
 * rebuilds each tab with TabsBean.CREATOR, so the outer reader depends on the layout that
 * TabsBean.writeToParcel produces.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ScenicTypeBean implements Parcelable {

    /**
     * status : 1
     * tabs : [{"name":"全部","value":"全部"},{"name":"最美风景","value":"最美风景"},{"name":"博物馆","value":"博物馆"},{"name":"人文古迹","value":"人文古迹"},{"name":"乐园主题","value":"乐园主题"},{"name":"城市建筑","value":"城市建筑"},{"name":"景观建筑","value":"景观建筑"},{"name":"自然风光","value":"自然风光"},{"name":"人文古迹","value":"人文古迹"},{"name":"城市建筑","value":"城市建筑"}]
     */

    public int status;
    /**
     * Entries keep their order, and repeated names or values stay in the list as they are, since
     * nothing here removes them. A null list reads back as null rather than empty.
     */
    public ArrayList<TabsBean> tabs;

    public static class TabsBean implements Parcelable {
        /**
         * name : 全部
         * value : 全部
         */

        public String name;
        public String value;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // name is written before value, matching createFromParcel, and either may be null.
            dest.writeString(this.name);
            dest.writeString(this.value);
        }

        public static final Creator<TabsBean> CREATOR = new Creator<TabsBean>() {
            @Override
            public TabsBean createFromParcel(Parcel source) {
                TabsBean tabsBean = new TabsBean();
                tabsBean.name = source.readString();
                tabsBean.value = source.readString();
                return tabsBean;
            }

            @Override
            public TabsBean[] newArray(int size) {
                return new TabsBean[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        // Each tab is written without a class name, so the reader must pass TabsBean.CREATOR
        // rather than a class loader.
        dest.writeTypedList(this.tabs);
    }

    public static final Creator<ScenicTypeBean> CREATOR = new Creator<ScenicTypeBean>() {
        @Override
        public ScenicTypeBean createFromParcel(Parcel source) {
            ScenicTypeBean scenicTypeBean = new ScenicTypeBean();
            scenicTypeBean.status = source.readInt();
            scenicTypeBean.tabs = source.createTypedArrayList(TabsBean.CREATOR);
            return scenicTypeBean;
        }

        @Override
        public ScenicTypeBean[] newArray(int size) {
            return new ScenicTypeBean[size];
        }
    };
}
