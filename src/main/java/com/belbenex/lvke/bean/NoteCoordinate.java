/*
 * Holds one map point's position and the note it leads to, with plain getters and setters and no
 * checks, so unset coordinates stay 0.0 and noteId stays null.
 */
package com.belbenex.lvke.bean;

/**
 * 地图上的一个笔记点（footprint_map、routeMap_coordinate 的 data 项），作为 Marker 的 object，
 * 点击时按 noteId 打开笔记。
 */
public class NoteCoordinate {
    private double latitude;    // 纬度
    private double longitude;   // 经度
    private String noteId;      // note_id

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }
}
