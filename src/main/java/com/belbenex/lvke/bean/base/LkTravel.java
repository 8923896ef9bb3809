/*
 * Holds one travel note's data and carries it between Android components as a Parcelable.
 * writeToParcel writes ten strings, then the nested author, then three ints.
 * CREATOR.createFromParcel reads them back in exactly that order into a new instance, so the two
 * lists must change together. Getters and setters give plain field access with no checks, and the
 * author is parcelled through LkUser's own Parcelable code.
 */
package com.belbenex.lvke.bean.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 游记Bean类
 */
public class LkTravel implements Parcelable {
    /** 游记id */
    private String id;
    /** 游记标题 */
    private String title;
    /** 游记key值 */
    private String key;
    /** 游记封面图片链接 */
    private String cover;
    /** 游记摘要 */
    private String summary;
    /** 游记是否为私密 */
    private String isPrivate;
    /** 旅行开始时间 */
    private String startDate;
    /** 游记评论数 */
    private String commentCnt;
    /** 游记喜欢数 */
    private String likeCnt;
    /** 游记是否为推荐游记 */
    private String isRecommend;
    /** 游记的作者数据 */
    private LkUser author;
    /** 游记是否被当前用户收藏 */
    private int collected;
    /** 游记浏览量 */
    private int viewedCount;
    /** 游记下的notes数量 */
    private int notesCount;

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor, so the parcel needs no special
        // content flag.
        return 0;
    }

    /**
     * Parcelable requires this field under the name CREATOR; the framework looks it up to rebuild
     * instances from a parcel.
     */
    public static final Creator<LkTravel> CREATOR = new Creator<LkTravel>() {
        @Override
        public LkTravel createFromParcel(Parcel in) {
            // Fields are assigned right after the no-argument constructor, so a read out of order
            // would misplace values, for example putting the title string into id.
            LkTravel travel = new LkTravel();
            travel.id = in.readString();
            travel.title = in.readString();
            travel.key = in.readString();
            travel.cover = in.readString();
            travel.summary = in.readString();
            travel.isPrivate = in.readString();
            travel.startDate = in.readString();
            travel.commentCnt = in.readString();
            travel.likeCnt = in.readString();
            travel.isRecommend = in.readString();
            // LkUser's class loader is passed so the nested author can be found when unparcelling;
            // a null author written by writeParcelable comes back as null.
            travel.author = in.readParcelable(LkUser.class.getClassLoader());
            // These three are ints, unlike commentCnt and likeCnt, which travel as strings;
            // reading one with the wrong type would shift every value after it.
            travel.collected = in.readInt();
            travel.viewedCount = in.readInt();
            travel.notesCount = in.readInt();
            return travel;
        }

        @Override
        public LkTravel[] newArray(int size) {
            // Creates an empty array of the given size for the framework to fill when unparcelling
            // lists of travel notes.
            return new LkTravel[size];
        }
    };

    public LkUser getAuthor() {
        return author;
    }

    public int getCollected() {
        return collected;
    }

    public String getCommentCnt() {
        return commentCnt;
    }

    public String getCover() {
        return cover;
    }

    public String getId() {
        return id;
    }

    public String getIsPrivate() {
        return isPrivate;
    }

    public String getIsRecommend() {
        return isRecommend;
    }

    public String getKey() {
        return key;
    }

    public String getLikeCnt() {
        return likeCnt;
    }

    public int getNotesCount() {
        return notesCount;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public int getViewedCount() {
        return viewedCount;
    }

    public void setAuthor(LkUser author) {
        this.author = author;
    }

    public void setCollected(int collected) {
        this.collected = collected;
    }

    public void setCommentCnt(String commentCnt) {
        this.commentCnt = commentCnt;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsPrivate(String anPrivate) {
        isPrivate = anPrivate;
    }

    public void setIsRecommend(String isRecommend) {
        this.isRecommend = isRecommend;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLikeCnt(String likeCnt) {
        this.likeCnt = likeCnt;
    }

    public void setNotesCount(int notesCount) {
        this.notesCount = notesCount;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setViewedCount(int viewedCount) {
        this.viewedCount = viewedCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the parcel layout that createFromParcel reads, so keep both
        // in the same sequence when adding a field.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(key);
        dest.writeString(cover);
        dest.writeString(summary);
        dest.writeString(isPrivate);
        dest.writeString(startDate);
        dest.writeString(commentCnt);
        dest.writeString(likeCnt);
        dest.writeString(isRecommend);
        // The flags are passed on to the author so its writeToParcel runs in the same context.
        dest.writeParcelable(author, flags);
        dest.writeInt(collected);
        dest.writeInt(viewedCount);
        dest.writeInt(notesCount);
    }
}
