/*
 * Carries an image URL with its pixel width and height, a video URL, and note type and key
 * strings, each behind a getter and setter. It implements Parcelable so an instance can be passed
 * between Android components, using a field order that differs from the declaration order.
 */
package com.belbenex.lvke.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TransactionForPageTurnBean implements Parcelable {

    private int width;

    private int height;

    private String imageUrl;

    private String videoUrl;

    private String noteType;

    private String noteKey;

    public int getHeight() {
        return height;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getNoteKey() {
        return noteKey;
    }

    public String getNoteType() {
        return noteType;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setNoteKey(String noteKey) {
        this.noteKey = noteKey;
    }

    public void setNoteType(String noteType) {
        this.noteType = noteType;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The Parcel order is imageUrl, width, height, videoUrl, noteType, noteKey, so imageUrl
        // comes before the two ints. createFromParcel mirrors this order exactly. Reordering only
        // one side would read an int where a string was written.
        out.writeString(imageUrl);
        out.writeInt(width);
        out.writeInt(height);
        out.writeString(videoUrl);
        out.writeString(noteType);
        out.writeString(noteKey);
    }
    public static final Parcelable.Creator<TransactionForPageTurnBean> CREATOR = new Parcelable.Creator<TransactionForPageTurnBean>() {

        @Override
        public TransactionForPageTurnBean createFromParcel(Parcel p) {
            // The anonymous Creator is nested inside the class, so it assigns the private fields
            // directly rather than calling the setters.
            TransactionForPageTurnBean bean = new TransactionForPageTurnBean();
            bean.imageUrl = p.readString();
            bean.width = p.readInt();
            bean.height = p.readInt();
            bean.videoUrl = p.readString();
            bean.noteType = p.readString();
            bean.noteKey = p.readString();
            return bean;
        }

        @Override
        public TransactionForPageTurnBean[] newArray(int size) {
            return new TransactionForPageTurnBean[size];
        }
    };

}
