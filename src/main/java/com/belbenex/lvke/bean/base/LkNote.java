/*
 * Holds one note of a trip: its text and title, picture, key, author, creation time, owning
 * travel, image or video, tag icon, place, local and China times, note type, counters and day
 * number. It implements Parcelable so a note can be passed between Android components.
 * writeToParcel and CREATOR.createFromParcel must list the sixteen fields in the same order,
 * because a Parcel keeps only values. Nested objects are written through their own writeToParcel,
 * so a note carries its author, travel, location and other parts with it.
 */
package com.belbenex.lvke.bean.base;

import android.os.Parcel;
import android.os.Parcelable;

public class LkNote implements Parcelable {
    private String id;              // 笔记ID
    private String content;         // 内容
    private String pic;             // 图片
    private String key;             // Key
    private LkUser author;          // 作者
    private String createTime;      // 创建时间
    private LkTravel travel;        // 游记
    private LkPicture image;        // 图片
    private LkVideo video;          // 视频
    private String tagIcon;         // 标签
    private LkLocation location;    // 位置
    private LkTimeZone timeZone;    // 时间
    private String noteType;        // 笔记类型
    private LkNoteExtra noteExtra;  // 额外信息
    private int dayIdx;             // 第几天记录
    private String title;           // 标题

    /**
     * Reads strings, nested objects and the int in exactly the order they were written: id,
     * content, pic, key, author, createTime, travel, image, video, tagIcon, location, timeZone,
     * noteType, noteExtra, dayIdx, title.
     */
    public static final Parcelable.Creator<LkNote> CREATOR = new Parcelable.Creator<LkNote>() {
        public LkNote createFromParcel(Parcel in) {
            LkNote note = new LkNote();
            note.setId(in.readString());
            note.setContent(in.readString());
            note.setPic(in.readString());
            note.setKey(in.readString());
            // Each nested object is read with readParcelable and its own class loader, which
            // returns null where null was written.
            note.setAuthor(in.readParcelable(LkUser.class.getClassLoader()));
            note.setCreateTime(in.readString());
            // LkTravel is read here as a Parcelable, so it must stay one for a note to be rebuilt.
            note.setTravel(in.readParcelable(LkTravel.class.getClassLoader()));
            note.setImage(in.readParcelable(LkPicture.class.getClassLoader()));
            note.setVideo(in.readParcelable(LkVideo.class.getClassLoader()));
            note.setTagIcon(in.readString());
            note.setLocation(in.readParcelable(LkLocation.class.getClassLoader()));
            note.setTimeZone(in.readParcelable(LkTimeZone.class.getClassLoader()));
            note.setNoteType(in.readString());
            note.setNoteExtra(in.readParcelable(LkNoteExtra.class.getClassLoader()));
            // dayIdx is the only int. Reading it with any other call, or at another position,
            // would misalign title, the last value.
            note.setDayIdx(in.readInt());
            note.setTitle(in.readString());
            return note;
        }

        public LkNote[] newArray(int size) {
            return new LkNote[size];
        }
    };

    public LkUser getAuthor() {
        return author;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getDayIdx() {
        return dayIdx;
    }

    public String getId() {
        return id;
    }

    public LkPicture getImage() {
        return image;
    }

    public String getKey() {
        return key;
    }

    public LkLocation getLocation() {
        return location;
    }

    public LkNoteExtra getNoteExtra() {
        return noteExtra;
    }

    public String getNoteType() {
        return noteType;
    }

    public String getPic() {
        return pic;
    }

    public String getTagIcon() {
        return tagIcon;
    }

    public LkTimeZone getTimeZone() {
        return timeZone;
    }

    public String getTitle() {
        return title;
    }

    public LkTravel getTravel() {
        return travel;
    }

    public LkVideo getVideo() {
        return video;
    }

    public void setAuthor(LkUser author) {
        this.author = author;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDayIdx(int dayIdx) {
        this.dayIdx = dayIdx;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(LkPicture image) {
        this.image = image;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLocation(LkLocation location) {
        this.location = location;
    }

    public void setNoteExtra(LkNoteExtra noteExtra) {
        this.noteExtra = noteExtra;
    }

    public void setNoteType(String noteType) {
        this.noteType = noteType;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setTagIcon(String tagIcon) {
        this.tagIcon = tagIcon;
    }

    public void setTimeZone(LkTimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTravel(LkTravel travel) {
        this.travel = travel;
    }

    public void setVideo(LkVideo video) {
        this.video = video;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the order createFromParcel reads. A field added here must be read at the same
     * place there, or every value after it lands in the wrong field.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(content);
        dest.writeString(pic);
        dest.writeString(key);
        dest.writeParcelable(author, flags);
        dest.writeString(createTime);
        // The travel is written whole, so parceling a note, or a comment that holds a note, also
        // parcels the travel and everything it holds.
        dest.writeParcelable(travel, flags);
        dest.writeParcelable(image, flags);
        dest.writeParcelable(video, flags);
        dest.writeString(tagIcon);
        dest.writeParcelable(location, flags);
        dest.writeParcelable(timeZone, flags);
        dest.writeString(noteType);
        dest.writeParcelable(noteExtra, flags);
        dest.writeInt(dayIdx);
        dest.writeString(title);
    }
}
