/*
 * Wraps a video's url so it can travel in a Parcel: writeToParcel writes the single string and
 * CREATOR reads it back into a new instance.
 */
package com.belbenex.lvke.bean.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A note's video, known only by its url.
 */
public class LkVideo implements Parcelable {
    private String url;             // 视频地址

    public static final Parcelable.Creator<LkVideo> CREATOR = new Parcelable.Creator<LkVideo>() {
        public LkVideo createFromParcel(Parcel in) {
            LkVideo video = new LkVideo();
            // Any field added later must be read here in the same position as it is written in
            // writeToParcel.
            video.setUrl(in.readString());
            return video;
        }

        public LkVideo[] newArray(int size) {
            return new LkVideo[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

}
