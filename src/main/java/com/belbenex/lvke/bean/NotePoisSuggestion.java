/*
 * Stores the inputs and results of a point-of-interest lookup: a reference city, coordinates and
 * flag, a search key and scope, and the resulting list of PoiBean. It is not Parcelable and has
 * only private fields with getters and setters. setReferData sets the four reference fields in one
 * call.
 */
package com.belbenex.lvke.bean;

import java.util.ArrayList;

public class NotePoisSuggestion {
    private String referCity;
    /**
     * Boxed Double, so it can be null when no reference point has been set. Unboxing a null value
     * into a double throws NullPointerException.
     */
    private Double referLongitude;
    private Double referLatitude;
    private String referFlag;
    private String searchKey;
    /**
     * Primitive int, so it is 0 until setSearchScope is called.
     */
    private int searchScope;
    /**
     * Null until setPois is called. getPois returns this same list object, so changes made through
     * it show up here.
     */
    private ArrayList<PoiBean> pois;
    public ArrayList<PoiBean> getPois() {
        return pois;
    }
    public String getReferCity() {
        return referCity;
    }
    public String getReferFlag() {
        return referFlag;
    }
    public Double getReferLatitude() {
        return referLatitude;
    }
    public Double getReferLongitude() {
        return referLongitude;
    }
    public String getSearchKey() {
        return searchKey;
    }
    public int getSearchScope() {
        return searchScope;
    }
    public void setPois(ArrayList<PoiBean> pois) {
        this.pois = pois;
    }
    public void setReferCity(String referCity) {
        this.referCity = referCity;
    }
    /**
     * Replaces city, longitude, latitude and flag together. It leaves searchKey, searchScope and
     * pois as they were.
     */
    public void setReferData(String city,Double longitude,Double latitude,String flag){
        this.referCity = city;
        this.referLongitude = longitude;
        this.referLatitude = latitude;
        this.referFlag = flag;
    }
    public void setReferFlag(String referFlag) {
        this.referFlag = referFlag;
    }
    public void setReferLatitude(Double referLatitude) {
        this.referLatitude = referLatitude;
    }
    public void setReferLongitude(Double referLongitude) {
        this.referLongitude = referLongitude;
    }
    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }
    public void setSearchScope(int searchScope) {
        this.searchScope = searchScope;
    }
}
