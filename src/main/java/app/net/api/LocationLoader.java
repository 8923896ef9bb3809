/*
 * Fetches the stored location of one note, keyed by note_key, and turns it into a PoiBean for a
 * LocationListener. A missing location object is reported as empty and a network error as a
 * failure with a fixed message. Any map set with setParams is merged into the request last.
 */
package app.net.api;

import android.util.Log;

import app.http.callback.JsonObjectCallback;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.PoiBean;
import com.belbenex.lvke.utils.AppConfig;

import java.util.HashMap;

import org.json.JSONObject;

public class LocationLoader {
    private HashMap<String, String> params;
    private LocationListener listener;

    public void loadNoteLocation(final String noteKey) {
        HashMap<String, String> params = new HashMap<>();

        params.put("method_name", "get_note_latlng_by_key");
        params.put("note_key", noteKey);

        if (this.params != null) {
            params.putAll(this.params);
        }

        App.getInstance()
                .getApiHelper()
                .postRequest()
                .setUrl(AppConfig.diaryApiUrl)
                .setParams(params)
                .setTag(this)
                .enqueue(new JsonObjectCallback() {
                    @Override
                    public void onError(int code, String message) {
                        // The helper's own message is only logged; the listener gets a fixed
                        // network-failure text with the helper's code.
                        Log.e("lk", message);
                        listener.onFailure(code, "操作失败，网络异常");
                    }

                    @Override
                    public void onJsonSuccess(int code, JSONObject object) {
                        // optJSONObject returns null when location is absent or not an object,
                        // which leads to onEmpty.
                        JSONObject locationJson = object.optJSONObject("location");

                        if (locationJson != null) {
                            // Missing fields fall back to defaults. A location object with no
                            // coordinates yields latitude 0, longitude 0 and an empty address, and
                            // is still reported as loaded.
                            double lon = locationJson.optDouble("longitude", 0);
                            String address = locationJson.optString("address", "");
                            double lat = locationJson.optDouble("latitude", 0);

                            PoiBean poiBean = new PoiBean();
                            poiBean.setAddress(address);
                            poiBean.setLatitude(lat);
                            poiBean.setLongitude(lon);

                            listener.onLocationLoaded(poiBean);

                        } else {
                            listener.onEmpty();
                        }
                    }
                });
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public void setOnGetNoteLatlngListener(LocationListener listener) {
        this.listener = listener;
    }

    public interface LocationListener {
        void onLocationLoaded(PoiBean location);

        void onEmpty();

        void onFailure(int code, String message);
    }
}
