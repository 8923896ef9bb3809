// Stand-in for AMap's GeocodeSearch: reverse geocoding from the stand-in place list. Within the
// query radius of a place the address is the place's own (province, city, district, street,
// name); within 50 km of one, its province, city and district; farther away every field is empty.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

public class GeocodeSearch {

    public static final String GPS = "gps";
    public static final String AMAP = "autonavi";

    // 超出此距离不认为属于最近地点所在的区县
    private static final double DISTRICT_RANGE = 50000;

    private final Context context;

    public GeocodeSearch(Context context) throws AMapException {
        if (!MapsInitializer.isPrivacyAgreed(context)) {
            throw new AMapException("隐私合规校验未通过，请先调用 updatePrivacyShow 和 updatePrivacyAgree");
        }
        this.context = context;
    }

    /** 同步逆地理编码；坐标为 GPS 时先转成高德坐标 */
    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        LatLonPoint point = query.getPoint();
        if (point == null) {
            throw new AMapException("无效的参数 - IllegalArgumentException");
        }
        if (GPS.equals(query.getLatLonType())) {
            CoordinateConverter converter = new CoordinateConverter(context);
            converter.from(CoordinateConverter.CoordType.GPS);
            converter.coord(new LatLng(point.getLatitude(), point.getLongitude()));
            LatLng amap = converter.convert();
            point = new LatLonPoint(amap.latitude, amap.longitude);
        }
        PoiItem place = Places.nearest(point);
        double distance = place == null ? Double.MAX_VALUE : Places.distance(point, place.getLatLonPoint());
        if (distance > DISTRICT_RANGE) {
            return new RegeocodeAddress("", "", "", "", "");
        }
        // 直辖市的城市名与省名相同，只写一次
        String area = place.getProvinceName()
                + (place.getCityName().equals(place.getProvinceName()) ? "" : place.getCityName())
                + place.getAdName();
        String formatAddress = distance <= query.getRadius() ? area + place.getSnippet() + place.getTitle() : area;
        return new RegeocodeAddress(formatAddress, "中国", place.getProvinceName(), place.getCityName(), place.getAdName());
    }
}
