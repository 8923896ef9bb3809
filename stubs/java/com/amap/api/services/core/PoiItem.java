// Stand-in for AMap's PoiItem: one place of the stand-in's place list.
package com.amap.api.services.core;

public class PoiItem {

    private final String poiId;
    private final String title;
    private final String typeCode;
    private final LatLonPoint latLonPoint;
    private final String provinceName;
    private final String cityName;
    private final String adName;
    private final String adCode;
    private final String snippet;

    /**
     * AMap's PoiItem is built from an id, a point, a title and a snippet, with the other fields
     * set afterwards; this stub takes all nine at once.
     */
    public PoiItem(String poiId, String title, String typeCode, LatLonPoint latLonPoint, String provinceName,
                   String cityName, String adName, String adCode, String snippet) {
        this.poiId = poiId;
        this.title = title;
        this.typeCode = typeCode;
        this.latLonPoint = latLonPoint;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.adName = adName;
        this.adCode = adCode;
        this.snippet = snippet;
    }

    public String getPoiId() {
        return poiId;
    }

    public String getTitle() {
        return title;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    /** 区县名 */
    public String getAdName() {
        return adName;
    }

    public String getAdCode() {
        return adCode;
    }

    /** 地址 */
    public String getSnippet() {
        return snippet;
    }
}
