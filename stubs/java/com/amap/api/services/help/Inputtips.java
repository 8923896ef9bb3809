// Stand-in for AMap's Inputtips: tips from the stand-in place list whose name, address or area
// contains the keyword; with a city, places in that city come first (or alone, with the city
// limit). The tips reach the listener on the main thread, after the call returns.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tipList, int rCode);
    }

    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        final List<Tip> tips = new ArrayList<>();
        String keyword = query.getKeyword() == null ? "" : query.getKeyword().trim();
        if (!keyword.isEmpty()) {
            List<Tip> others = new ArrayList<>();
            for (PoiItem item : Places.all()) {
                if (!Places.matchesKeyword(item, keyword)) {
                    continue;
                }
                boolean inCity = Places.matchesCity(item, query.getCity());
                if (!inCity && query.getCityLimit()) {
                    continue;
                }
                String area = item.getProvinceName()
                        + (item.getCityName().equals(item.getProvinceName()) ? "" : item.getCityName())
                        + item.getAdName();
                Tip tip = new Tip(item.getPoiId(), item.getTitle(), item.getSnippet(), area, item.getLatLonPoint());
                (inCity ? tips : others).add(tip);
            }
            tips.addAll(others);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onGetInputtips(tips, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
