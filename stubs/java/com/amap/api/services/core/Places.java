// Not an AMap class: the place list the AMap stand-ins answer from (geocoding, POI search, input
// tips, default location). It is read once from places.txt beside this class on the class path:
// tab-separated poiId, name, typeCode, latitude, longitude (GCJ-02), province, city, district,
// adcode, address; '#' starts a comment line.
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Places {

    private static List<PoiItem> places;

    private Places() {
    }

    public static synchronized List<PoiItem> all() {
        if (places == null) {
            List<PoiItem> list = new ArrayList<>();
            try (InputStream in = Places.class.getResourceAsStream("places.txt")) {
                if (in == null) {
                    throw new IllegalStateException("places.txt is missing from the class path");
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = line.split("\t", -1);
                    list.add(new PoiItem(f[0], f[1], f[2],
                            new LatLonPoint(Double.parseDouble(f[3]), Double.parseDouble(f[4])),
                            f[5], f[6], f[7], f[8], f[9]));
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read places.txt", e);
            }
            places = Collections.unmodifiableList(list);
        }
        return places;
    }

    /** 两点间的地面距离，单位米 */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371008.8;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    public static double distance(LatLonPoint a, LatLonPoint b) {
        return distance(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
    }

    /** 离该点最近的地点 */
    public static PoiItem nearest(LatLonPoint point) {
        PoiItem best = null;
        double bestDistance = Double.MAX_VALUE;
        for (PoiItem item : all()) {
            double d = distance(point, item.getLatLonPoint());
            if (d < bestDistance) {
                bestDistance = d;
                best = item;
            }
        }
        return best;
    }

    /** 名称、地址、区县、城市、省份之一含有关键字（不区分大小写） */
    public static boolean matchesKeyword(PoiItem item, String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) {
            return true;
        }
        String k = keyword.trim().toLowerCase();
        return item.getTitle().toLowerCase().contains(k) || item.getSnippet().toLowerCase().contains(k)
                || item.getAdName().contains(k) || item.getCityName().contains(k) || item.getProvinceName().contains(k);
    }

    /** 城市可写城市名、区县名、省份名或 adcode；空表示全国 */
    public static boolean matchesCity(PoiItem item, String city) {
        if (city == null || city.trim().isEmpty()) {
            return true;
        }
        String c = city.trim();
        return item.getCityName().contains(c) || c.contains(item.getCityName()) || item.getAdName().contains(c)
                || item.getProvinceName().contains(c) || item.getAdCode().equals(c);
    }
}
