/*
 * Holds the summary for one day or date group of a trip: its title and text, the cities visited
 * that day, the day number, and how many notes, photos and videos fall in it. It has only getters
 * and setters. It is not Parcelable, so unlike the other beans here it cannot be passed through a
 * Parcel.
 */
package com.belbenex.lvke.bean.base;

public class LkDatePreface {
    private String id;          // ID
    private String groupDate;   // 分组日期
    private String content;     // 内容
    private String title;       // 标题
    private String[] cities;    // 城市（一天）
    private int dayIdx;         // 第几天
    private int noteCount;      // 几条游记
    private int photoCount;     // 几张照片
    private int videoCount;     // 视频数量

    public LkDatePreface() {
    }

    /**
     * Sets only id, groupDate and content. Title and cities stay null, and the day index and
     * counts stay 0 until their setters are called.
     */
    public LkDatePreface(String id, String groupDate, String content) {
        this.id = id;
        this.groupDate = groupDate;
        this.content = content;
    }

    public String[] getCities() {
        return cities;
    }

    public String getContent() {
        return content;
    }

    public int getDayIdx() {
        return dayIdx;
    }

    public String getGroupDate() {
        return groupDate;
    }

    public String getId() {
        return id;
    }

    public int getNoteCount() {
        return noteCount;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public String getTitle() {
        return title;
    }

    public int getVideoCount() {
        return videoCount;
    }

    /**
     * Keeps the caller's array itself, so later changes to that array show through getCities.
     */
    public void setCities(String[] cities) {
        this.cities = cities;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDayIdx(int dayIdx) {
        this.dayIdx = dayIdx;
    }

    public void setGroupDate(String groupDate) {
        this.groupDate = groupDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNoteCount(int noteCount) {
        this.noteCount = noteCount;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }
}
