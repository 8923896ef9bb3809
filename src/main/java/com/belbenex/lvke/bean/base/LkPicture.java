package com.belbenex.lvke.bean.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A note's picture: url with its pixel size, parceled as the url string then width and height.
 */
public class LkPicture implements Parcelable {
    private String url;             // 图片地址
    /**
     * 0 when the server gives no size; callers then let the view wrap the picture.
     */
    private int width;              // 宽
    private int height;             // 高

    public static final Parcelable.Creator<LkPicture> CREATOR = new Parcelable.Creator<LkPicture>() {
        // Read in the order writeToParcel writes: url, width, height.
        public LkPicture createFromParcel(Parcel in) {
            LkPicture picture = new LkPicture();
            picture.setUrl(in.readString());
            picture.setWidth(in.readInt());
            picture.setHeight(in.readInt());
            return picture;
        }

        public LkPicture[] newArray(int size) {
            return new LkPicture[size];
        }
    };

    public int getHeight() {
        return height;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(width);
        dest.writeInt(height);
    }

}
