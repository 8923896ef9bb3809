/*
 * Loads one page of FAQ entries from the diary API and converts them to UseDirectionBean objects.
 * loadUseDirections sends the page number and app type. The callback passes the same page back to
 * the listener, so a caller can tell which page each result belongs to.
 */
package app.net.api;

import app.http.callback.JsonObjectCallback;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.UseDirectionBean;
import com.belbenex.lvke.utils.AppConfig;
import com.belbenex.lvke.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class UseDirectionLoader {

    private HashMap<String, String> extraParams;
    private UseDirectionListener listener;

    /**
     * Reports whether the text parses as a JSON array. Malformed text throws from parseString
     * instead of returning false.
     */
    private boolean isJsonArrayText(String str) {
        JsonElement jsonElement = JsonParser.parseString(str);
        if (jsonElement == null) {
            return false;
        }
        if (!jsonElement.isJsonArray()) {
            return false;
        }
        return true;
    }

    public void loadUseDirections(final int page, final int appType) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "faq");
        params.put("page", page+"");//	获取页码数
        params.put("app_type", appType+"");
        // Merged last, so extra params can override method_name, page or app_type.
        if (extraParams != null) {
            params.putAll(extraParams);
        }
        App.getInstance().getApiHelper()
                .postRequest()
                .setUrl(AppConfig.diaryApiUrl)
                .setParams(params)
                .setTag(this)
                .enqueue(new JsonObjectCallback() {
                    @Override
                    public void onError(final int statusCode, String errorMsg) {
                        listener.onError(page, statusCode, "网络连接有误");
                    }

                    @Override
                    public void onJsonSuccess(int jsonCode, JSONObject root) {
                        int status = root.optInt("status",0);
                        if (status == 1){
                            // optString yields "" when faqs is absent, and the array's JSON text
                            // when it is present, which is why the value is parsed again with Gson
                            // here.
                            String faqs = root.optString("faqs");
                            // A successful status without an array is reported as no more data
                            // rather than as an error.
                            if (isJsonArrayText(faqs)){
                                ArrayList<UseDirectionBean> useDirections = JsonUtils.parseList(JsonParser.parseString(faqs).getAsJsonArray(), UseDirectionBean.class);
                                listener.onUseDirectionsLoaded(page, useDirections);
                            }else {
                                listener.onNoData(page, status, "没有数据了~");
                            }
                        }else {
                            // The server's status value is passed as statusCode, so it is 0 when
                            // the field is missing.
                            listener.onError(page, status, "获取数据出错");
                        }
                    }
                });
    }

    public void setExtraParams(HashMap<String, String> extraParams) {
        this.extraParams = extraParams;
    }

    public void setOnGetUseDirectionListener(UseDirectionListener listener) {
        this.listener = listener;
    }

    public interface UseDirectionListener {
        void onError(int page, int statusCode, String errorMsg);
        void onNoData(int page, int statusCode, String errorMsg);
        void onUseDirectionsLoaded(int page, ArrayList<UseDirectionBean> useDirections);
    }
}
