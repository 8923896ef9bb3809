/*
 * Holds the used space, the total space and the time usage was last counted, all as strings, and
 * passes them through a Parcel.
 */
package com.belbenex.lvke.bean.base;

import android.os.Parcel;
import android.os.Parcelable;

public class LkStorageInfoBean implements Parcelable {
    /**
     * Sizes are strings, not numbers, so any arithmetic such as used divided by total needs
     * parsing first. An unset value is null.
     */
    private String usedSpace;       //已使用空间
    private String limitSpace;      //总空间
    private String lastStatisTime;  //上次统计时间

    public static final Parcelable.Creator<LkStorageInfoBean> CREATOR = new Parcelable.Creator<LkStorageInfoBean>() {

        @Override
        public LkStorageInfoBean createFromParcel(Parcel source) {
            // Reads the three strings in the order writeToParcel writes them: usedSpace,
            // limitSpace, lastStatisTime.
            LkStorageInfoBean info = new LkStorageInfoBean();
            info.setUsedSpace(source.readString());
            info.setLimitSpace(source.readString());
            info.setLastStatisTime(source.readString());
            return info;
        }

        @Override
        public LkStorageInfoBean[] newArray(int size) {
            return new LkStorageInfoBean[size];
        }
    };

    public String getLastStatisTime() {
        return lastStatisTime;
    }

    public String getLimitSpace() {
        return limitSpace;
    }

    public String getUsedSpace() {
        return usedSpace;
    }

    public void setLastStatisTime(String lastStatisTime) {
        this.lastStatisTime = lastStatisTime;
    }

    public void setLimitSpace(String limitSpace) {
        this.limitSpace = limitSpace;
    }

    public void setUsedSpace(String usedSpace) {
        this.usedSpace = usedSpace;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All three values are strings, so changing the order on one side only raises no error and
        // swaps values, for example used and total space.
        dest.writeString(usedSpace);
        dest.writeString(limitSpace);
        dest.writeString(lastStatisTime);
    }
}
