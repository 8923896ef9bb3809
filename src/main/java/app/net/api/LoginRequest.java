/*
 * Logs a user in by phone code, WeChat code, or user name and password through the diary API. Each
 * login method builds its own parameter map, merges the extra params and calls requestLogin with a
 * type number (103 phone, 101 WeChat, 102 password), which is echoed back to the LoginListener.
 * requestLogin turns the JSON reply into a UserBean via parseUser, or reports an error carrying
 * the server's message.
 */
package app.net.api;

import app.http.callback.JsonObjectCallback;

import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.UserBean;
import com.belbenex.lvke.utils.AppConfig;
import com.belbenex.lvke.utils.DensityUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginRequest {

    private HashMap<String, String> extraParams;
    private LoginListener listener;

    /**
     * Returns null when "uid" is missing or empty, and requestLogin reports that as a failed
     * login. Other missing fields become "", and a missing expire_time becomes "0".
     */
    private UserBean parseUser(JSONObject jsonObject){
        UserBean currentUser;

        String token = jsonObject.optString("biji_token", "");
        String userName = jsonObject.optString("username", "");
        String userid = jsonObject.optString("uid", "");
        String expireTime = jsonObject.optString("expire_time", "0");

        if (!"".equals(userid)) {
            currentUser = new UserBean();
            currentUser.u_id = userid;
            currentUser.u_biji_token = token;
            // Each user built here is marked active.
            currentUser.u_active = "1";
            currentUser.u_name = userName;
            currentUser.u_expires = expireTime;
            return currentUser;
        } else {
            return null;
        }
    }

    public void requestLogin(final int loginType, HashMap<String, String> params) {
        App.getInstance().getApiHelper()
                .postRequest()
                .setUrl(AppConfig.diaryApiUrl)
                .setParams(params)
                .setTag(this)
                .enqueue(new JsonObjectCallback() {

                    @Override
                    public void onError(final int statusCode, String errorMsg) {
                        // Network failures carry the HTTP status code, while the server-side
                        // rejections below pass 0 instead.
                        listener.onLoginError(statusCode, loginType, "登录失败：网络连接有误");
                    }

                    @Override
                    public void onJsonSuccess(int jsonCode, JSONObject root) {
                        int result;
                        result = root.optInt("status",0);
                        // Any status other than 1, including a missing one (which defaults to 0),
                        // is a rejection. The msg passed on may be empty.
                        if (result != 1) {
                            String message = root.optString("msg","");
                            listener.onLoginError(0, loginType, message);
                        } else {
                            UserBean currentUser = parseUser(root);
                            if (currentUser != null) {
                                listener.onLoginSuccess(loginType, currentUser);
                            } else {
                                listener.onLoginError(0, loginType, "登录失败");
                            }
                        }
                    }
                });
    }

    public void loginByPhone(String areaCode, String phoneNumber, String verificationCode) {
        final HashMap<String,String> getParams = new HashMap<>();
        getParams.put("method_name", "login_phone");
        getParams.put("area_code", areaCode);
        getParams.put("phone_number", phoneNumber);
        getParams.put("check_code", verificationCode);
        // Merged after the fixed keys, so extra params can override them. The same holds in the
        // other two login methods.
        if (extraParams != null) {
            getParams.putAll(extraParams);
        }
        requestLogin(103, getParams);
    }

    public void loginByWeixin(String weixinCode) {
        final HashMap<String,String> getParams = new HashMap<>();
        getParams.put("method_name", "login_weixin");
        getParams.put("code", weixinCode);
        getParams.put("app_id", "YOUR_APP_ID");
        getParams.put("type", "5");
        if (extraParams != null) {
            getParams.putAll(extraParams);
        }
        requestLogin(101, getParams);
    }

    public void loginByPassword(String username, String password) {
        final HashMap<String,String> getParams = new HashMap<>();
        getParams.put("method_name", "login_v2");
        getParams.put("user_name", username);
        // The password is sent through DensityUtils.encodePassword rather than as entered.
        getParams.put("password", DensityUtils.encodePassword(password));
        getParams.put("question_id", "0");
        getParams.put("answer", "");
        if (extraParams != null) {
            getParams.putAll(extraParams);
        }
        requestLogin(102, getParams);
    }

    public void setExtraParams(HashMap<String, String> extraParams) {
        this.extraParams = extraParams;
    }

    /**
     * Must be set before a login reply arrives, since each callback path calls the listener.
     */
    public void setOnLoginListener(LoginListener listener) {
        this.listener = listener;
    }

    public interface LoginListener {
        void onLoginError(int statusCode, int loginType, String errorMsg);
        void onLoginSuccess(int loginType, UserBean currentUser);
    }
}
