/*
 * Registers a new account through the diary API. register sends the user name, the password after
 * DensityUtils.encodePassword, and any extras from setExtraParams. The reply is mapped to
 * RegisterListener: status 1 is success, and any other status or a non-200 HTTP code is an error.
 * Extras are read when register is called, while the listener is read only when the reply arrives.
 */
package app.net.api;

import com.belbenex.lvke.app.App;
import com.belbenex.lvke.utils.AppConfig;
import com.belbenex.lvke.utils.DensityUtils;

import java.util.HashMap;

import app.http.callback.JsonObjectCallback;
import app.http.request.HttpRequest;

import org.json.JSONObject;

public class RegisterApi {

    private HashMap<String, String> extraParams;
    private RegisterListener listener;

    public void register(String userName, String pw) {
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "register_v2");
        params.put("user_name", userName);
        params.put("password", DensityUtils.encodePassword(pw));
        if (extraParams != null) {
            params.putAll(extraParams);
        }
        HttpRequest request = App.getInstance().getApiHelper().postRequest();
        request.setUrl(AppConfig.diaryApiUrl);
        request.setParams(params);
        request.setTag(this);
        request.enqueue(new JsonObjectCallback() {
                    @Override
                    public void onError(int code, String errorMsg) {
                        listener.onRegisterError(code, "网络连接有误");
                    }

                    @Override
                    public void onJsonSuccess(int code, JSONObject result) {
                        // Only HTTP 200 replies are inspected; for any other code the body is
                        // ignored and that code is reported. A missing status reads as 0 and so
                        // becomes an error carrying the server's msg.
                        if (code == 200) {
                            int status = result.optInt("status");
                            String msg = result.optString("msg");
                            if (status == 1) {
                                // On success the server status, always 1 here, is passed as the
                                // code.
                                listener.onRegisterSuccess(status, msg);
                            } else {
                                listener.onRegisterError(status, msg);
                            }
                        } else {
                            listener.onRegisterError(code, "注册失败，程序异常");
                        }
                    }
                });
    }

    public void setExtraParams(HashMap<String, String> extraParams) {
        this.extraParams = extraParams;
    }

    public void setOnRegisterListener(RegisterListener listener) {
        this.listener = listener;
    }

    public interface RegisterListener {
        void onRegisterSuccess(int code, String msg);

        void onRegisterError(int code, String errorMsg);
    }

}
