/*
 * Searches points of interest through the diary API and turns the reply into a NotePoisSuggestion.
 * searchPois assembles the query. For a status-1 reply, the callback reads the search scope,
 * reference city, coordinates, flag and echoed key. parsePois then turns the "address_components"
 * string, itself a JSON array, into PoiBean objects. The listener comes from setListener and is
 * read when the reply arrives, so it must be set by then. Each callback carries the caller's did
 * back as its flag, which lets overlapping searches be told apart.
 */
package app.net.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.NotePoisSuggestion;
import com.belbenex.lvke.bean.PoiBean;
import com.belbenex.lvke.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

import app.http.callback.JsonObjectCallback;
import app.http.request.HttpRequest;

import org.json.JSONObject;

public class PoiSearch2 {

    private HashMap<String, String> extraParams;
    private SearchListener listener;

    public PoiSearch2(HashMap<String, String> extraParams) {
        this.extraParams = extraParams;
    }

    /**
     * 解析json数据
     */
    private ArrayList<PoiBean> parsePois(String address_components) {
        // The list is built one element at a time. Any exception stops the loop, and the items
        // built so far are returned. Causes include malformed JSON or a missing "location", lat,
        // lng or location field. For example, a failure at the third element yields the first two
        // items.
        ArrayList<PoiBean> poiBeans = new ArrayList<>();
        try {
            // The input is parsed twice, once here for validation and again below. Text that is
            // valid JSON but not an array gives an empty list.
            if (isValidPoiJson(address_components)) {
                JsonArray array = JsonParser.parseString(address_components).getAsJsonArray();
                if (array != null && array.size() > 0) {
                    for (int i = 0; i < array.size(); i++) {
                        PoiBean item = new PoiBean();
                        JsonObject item_obj = array.get(i).getAsJsonObject();
                        // When coordinate is absent or not an object, the bean keeps whatever
                        // default longitude and latitude PoiBean has, and the item can still be
                        // added.
                        if (item_obj.get("coordinate") != null && item_obj.get("coordinate").isJsonObject()) {
                            JsonObject coordinate = item_obj.get("coordinate").getAsJsonObject();
                            if (coordinate != null) {
                                Double lat = coordinate.get("lat").getAsDouble();
                                Double lng = coordinate.get("lng").getAsDouble();
                                item.setLongitude(lng);
                                item.setLatitude(lat);
                            }
                        }

                        // An entry is added only when "location" is an object. A missing location
                        // key, or any missing string field inside it, makes get return null, and
                        // the following call throws into the catch below.
                        if (item_obj.get("location").isJsonObject()) {
                            JsonObject location = item_obj.getAsJsonObject("location").getAsJsonObject();
                            if (location != null) {
                                String poi_id = location.get("poi_id").getAsString();
                                String poi_name = location.get("poi_name").getAsString();
                                String poi_type = location.get("poi_type").getAsString();
                                String address = location.get("address").getAsString();
                                String country = location.get("country").getAsString();
                                String city = location.get("city").getAsString();
                                String district = location.get("district").getAsString();
                                String province = location.get("province").getAsString();
                                item.setId(poi_id);
                                item.setPoiName(poi_name);
                                item.setPoiType(poi_type);
                                item.setAddress(address);
                                item.setCountry(country);
                                item.setProvince(province);
                                item.setCity(city);
                                item.setDistrict(district);
                                poiBeans.add(item);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return poiBeans;
    }

    private boolean isValidPoiJson(String address_components) {
        // Non-array JSON gives false. Text that is not JSON throws from parseString instead of
        // returning false, and parsePois's catch absorbs it.
        JsonElement je = JsonParser.parseString(address_components);
        if (je == null) return false;
        if (!je.isJsonArray()) return false;
        return true;
    }

    /**
     * did and page are always sent. The search key, scope and input-tip flag are added only when
     * searchKey is not empty, so an empty key requests results without a search term. Extra
     * parameters are merged last and override keys with the same name.
     */
    public void searchPois(int page, int scope, String did, String searchKey, int inputTip) {
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "search_pois");
        params.put("did", did);
        if (!"".equals(searchKey)) {
            params.put("search_key", searchKey);
            params.put("scope", scope + "");
            params.put("inputtip", inputTip + "");
        }
        params.put("page", page + "");
        if (this.extraParams != null) {
            params.putAll(this.extraParams);
        }
        HttpRequest request = App.getInstance().getApiHelper().postRequest();
        request.setUrl(AppConfig.diaryApiUrl);
        request.setParams(params);
        request.setTag(this);
        request.enqueue(new JsonObjectCallback() {
                    @Override
                    public void onError(int status, String errorMsg) {
                        // Transport failures are reported with the transport status and a fixed
                        // message, tagged with did.
                        listener.onSearchError(did, status, "加载数据失败，网络错误。");
                    }

                    @Override
                    public void onJsonSuccess(int code, JSONObject json) {
                        // A missing status defaults to 0 and counts as failure. The server's msg,
                        // or a default text, then goes to onSearchError with that status.
                        int status = json.optInt("status", 0);
                        if (status == 1) {
                            int scope = json.optInt("search_scope", 1);
                            String city = json.optString("refer_city", "");
                            // Missing reference coordinates default to 0, and a missing
                            // search_scope defaults to 1.
                            Double lng = json.optDouble("refer_longitude", 0);
                            Double lat = json.optDouble("refer_latitude", 0);
                            String flag = json.optString("refer_flag", "");
                            String search_key = json.optString("search_key", "");
                            NotePoisSuggestion notePoiSearchResultInfo = new NotePoisSuggestion();
                            notePoiSearchResultInfo.setSearchScope(scope);
                            notePoiSearchResultInfo.setReferData(city, lng, lat, flag);
                            notePoiSearchResultInfo.setSearchKey(search_key);
                            // parsePois catches its own exceptions, so a bad POI list still
                            // produces onSearchSuccess with an empty or partial list.
                            String poiJson = json.optString("address_components");
                            ArrayList<PoiBean> pois = parsePois(poiJson);
                            notePoiSearchResultInfo.setPois(pois);
                            listener.onSearchSuccess(did, notePoiSearchResultInfo);
                        } else {
                            String msg = json.optString("msg", "加载数据失败");
                            listener.onSearchError(did, status, msg);
                        }
                    }
                });
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    /**
     * Both methods receive, as flag, the did that was passed to searchPois.
     */
    public interface SearchListener {
        void onSearchSuccess(String flag, NotePoisSuggestion poisSuggestion);

        void onSearchError(String flag, int code, String msg);
    }

}
