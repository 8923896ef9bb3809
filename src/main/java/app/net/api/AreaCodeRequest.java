/*
 * Fetches the list of phone area codes from the scenic API and hands it to a listener as AreaCode
 * beans. requestAreaCodes() posts method_name get_area_codes plus optional extra parameters. The
 * response is parsed with Gson and converted through JsonUtils.parseList. setAreaCodeListener must
 * be called before the response arrives, because both callbacks call the listener directly.
 */
package app.net.api;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.AreaCode;
import com.belbenex.lvke.utils.AppConfig;
import com.belbenex.lvke.utils.JsonUtils;

import app.http.callback.StringResponseListener;
import app.http.request.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;

public class AreaCodeRequest {

    private AreaCodeListener listener;
    private HashMap<String, String> extraParams;

    public AreaCodeRequest() {

    }

    public void setExtraParams(HashMap<String, String> extraParams) {
        this.extraParams = extraParams;
    }

    /*
     * API：请求手机号区号列表
     * */
    public void requestAreaCodes() {
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "get_area_codes");
        if (extraParams != null) {
            // Merged after method_name, so a caller entry with that key overrides get_area_codes.
            params.putAll(extraParams);
        }
        ((HttpRequest) (App.getInstance().getApiHelper().postRequest()
                .setUrl(AppConfig.scenicApiUrl)
                .setParams(params))
                .setTag(this))
                .enqueue(new StringResponseListener() {
                    @Override
                    public void onError(int httpCode, String errorMsg) {
                        Log.e("__",errorMsg);
                        // The client's HTTP code is passed through here, while the message is
                        // replaced by a fixed one.
                        listener.onAreaCodesError(httpCode, "网络连接有误");
                    }

                    @Override
                    public void onStringSuccess(int statusCode, String responseBody) {
                        // The status code is not checked: any body is parsed, and a body that is
                        // not a JSON object ends in the catch block.
                        try {
                            JsonElement json = JsonParser.parseString(responseBody);
                            JsonObject jsonObject = json.getAsJsonObject();
                            JsonArray codes = jsonObject.getAsJsonArray("codes");
                            ArrayList<AreaCode> areaCodes = JsonUtils.parseList(codes, AreaCode.class);
                            Log.e("____","____"+areaCodes.size());
                            listener.onAreaCodesLoaded(areaCodes);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Catching Exception also covers anything thrown inside
                            // onAreaCodesLoaded, in which case the listener receives both the
                            // loaded and the error call.
                            listener.onAreaCodesError(statusCode, "程序异常");
                        }
                    }
                });
    }

    public void setAreaCodeListener(AreaCodeListener listener) {
        this.listener = listener;
    }

    public interface AreaCodeListener {
        void onAreaCodesError(int httpCode, String errorMsg);

        void onAreaCodesLoaded(ArrayList<AreaCode> areaCodes);
    }
}
