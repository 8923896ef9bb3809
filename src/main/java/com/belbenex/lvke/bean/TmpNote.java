package com.belbenex.lvke.bean;

/**
 * 暂存需要修改的笔记信息，由 TravelApi.updateNote 作为 modify_note_comb_v3 的参数发送。
 * updateFlag is the comma list of what changed (N text, D date, A address); only the fields it
 * names need to be set. showLocaton 0 sends "c" without coordinates, any other value "p" with them.
 */
public class TmpNote {
    private String id;                  // 笔记ID (did)
    private String uid;                 // 登录用户
    private String updateFlag;          // 修改标记
    private String text;                // 笔记内容
    private String newNoteDateTime;     // 新的笔记时间 yyyy-MM-dd HH:mm
    private int showLocaton;            // 是否显示位置
    private double longitude;           // 经度
    private double latitude;            // 纬度
    private String address;             // 地址
    private String poiId;               // poi_id

    public String getAddress() {
        return address;
    }

    public String getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getNewNoteDateTime() {
        return newNoteDateTime;
    }

    public String getPoiId() {
        return poiId;
    }

    public int getShowLocaton() {
        return showLocaton;
    }

    public String getText() {
        return text;
    }

    public String getUid() {
        return uid;
    }

    public String getUpdateFlag() {
        return updateFlag;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setNewNoteDateTime(String newNoteDateTime) {
        this.newNoteDateTime = newNoteDateTime;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public void setShowLocaton(int showLocaton) {
        this.showLocaton = showLocaton;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUpdateFlag(String updateFlag) {
        this.updateFlag = updateFlag;
    }
}
