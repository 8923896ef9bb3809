/*
 * Requests a phone verification code from the scenic API. The constructor stores the parameter
 * map, the request type and the listener, and requestPhoneCode writes the method_name and fun_type
 * chosen by the type into that map before posting it. The reply is reduced to a status and a
 * message: status 1 goes to onCodeSent and every other outcome goes to onCodeError.
 */
package app.net.api;

import com.belbenex.lvke.app.App;
import com.belbenex.lvke.utils.AppConfig;

import app.http.callback.StringResponseListener;
import app.http.request.HttpRequest;

import java.util.HashMap;

import org.json.JSONObject;

public class PhoneCodeLoader {

    private PhoneCodeListener listener;
    private HashMap<String, String> commonParams;
    private int requestType;

    /**
     * The params map is kept by reference. requestPhoneCode writes into it, so the caller's own
     * map gains method_name and fun_type.
     */
    public PhoneCodeLoader( String phone, HashMap<String, String> params, int type, PhoneCodeListener listener){

        this.commonParams = params;
        this.requestType = type;
        this.listener = listener;
    }

    public void requestPhoneCode() {
        // Types 102 and 101 use get_phone_checkcode with fun_type 0 and 11; types 100 and 104 use
        // the by_uid variant with 13 and 14. Any other type adds neither key, and the map is sent
        // as it already was.
        switch (requestType) {
            case 102:
                commonParams.put("method_name", "get_phone_checkcode");
                commonParams.put("fun_type", "0");
                break;
            case 101:
                commonParams.put("method_name", "get_phone_checkcode");
                commonParams.put("fun_type", "11");
                break;
            case 100:
                commonParams.put("method_name", "get_phone_checkcode_by_uid");
                commonParams.put("fun_type", "13");
                break;
            case 104:
                commonParams.put("method_name", "get_phone_checkcode_by_uid");
                commonParams.put("fun_type", "14");
                break;
        }

        HttpRequest request = App.getInstance().getApiHelper().postRequest();
        request.setUrl(AppConfig.scenicApiUrl);
        request.setParams(commonParams);
        request.setTag(this);
        request.enqueue(new StringResponseListener() {
            @Override
            public void onStringSuccess(int code, String body) {
                // The status stays -100 when the code is not 200 or the body fails to parse, so
                // both cases end as onCodeError(-100, msg).
                int status = -100;
                String msg = "";
                if (code == 200) {
                    try {
                        JSONObject phoneJson = new JSONObject(body);
                        status = phoneJson.optInt("status");
                        msg = phoneJson.optString("msg");
                    } catch (Exception e) {
                        msg = "程序异常";
                        e.printStackTrace();
                    }
                } else {
                    msg = "网络错误";
                }
                if (status == 1) {
                    listener.onCodeSent(status, msg);
                } else {
                    listener.onCodeError(status, msg);
                }
            }

            @Override
            public void onError(int code, String msg) {
                listener.onCodeError(code, "网络连接有误");
            }
        });

    }

    /**
     * The callbacks read this field when they run, so a request that is already queued also
     * reports to the new listener.
     */
    public void setOnGetPhoneCodeListener(PhoneCodeListener listener) {
        this.listener = listener;
    }

    public interface PhoneCodeListener{
        void onCodeSent(int status, String msg);
        void onCodeError(int status, String msg);
    }
}
