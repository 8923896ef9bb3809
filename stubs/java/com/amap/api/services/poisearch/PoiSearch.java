// Stand-in for AMap's PoiSearch: keyword, type, city and nearby (SearchBound) search over the
// stand-in place list, paged; nearby results come nearest first. The result reaches the listener
// on the main thread, after the call returns.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String query;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        /**
         * @param query    关键字，可为空
         * @param category 类型码，多个用 | 分隔；以 0000 结尾的码匹配整个大类，以 00 结尾的匹配中类
         * @param city     城市名、区县名或 adcode，空表示全国
         */
        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /** 页码从 1 开始 */
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        boolean matches(PoiItem item) {
            return Places.matchesKeyword(item, query) && Places.matchesCity(item, city) && matchesCategory(item.getTypeCode());
        }

        private boolean matchesCategory(String typeCode) {
            if (category == null || category.trim().isEmpty()) {
                return true;
            }
            for (String code : category.split("\\|")) {
                code = code.trim();
                String prefix = code.endsWith("0000") ? code.substring(0, 2)
                        : code.endsWith("00") ? code.substring(0, 4) : code;
                if (!code.isEmpty() && typeCode.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) throws AMapException {
        if (!MapsInitializer.isPrivacyAgreed(context)) {
            throw new AMapException("隐私合规校验未通过，请先调用 updatePrivacyShow 和 updatePrivacyAgree");
        }
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /**
     * This filters and pages the whole place list on the calling thread before posting, whereas
     * AMap's searchPOIAsyn returns at once and searches in the background; in both cases the
     * listener hears on the main thread.
     */
    public void searchPOIAsyn() {
        List<PoiItem> found = new ArrayList<>();
        for (PoiItem item : Places.all()) {
            if (!query.matches(item)) {
                continue;
            }
            if (bound != null && Places.distance(bound.center, item.getLatLonPoint()) > bound.radiusInMeters) {
                continue;
            }
            found.add(item);
        }
        if (bound != null) {
            final LatLonPoint center = bound.center;
            Collections.sort(found, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return Double.compare(Places.distance(center, a.getLatLonPoint()), Places.distance(center, b.getLatLonPoint()));
                }
            });
        }
        int pageSize = Math.max(1, query.pageSize);
        int from = (Math.max(1, query.pageNum) - 1) * pageSize;
        ArrayList<PoiItem> page = new ArrayList<>();
        for (int i = from; i < found.size() && i < from + pageSize; i++) {
            page.add(found.get(i));
        }
        final PoiResult result = new PoiResult(query, page);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
