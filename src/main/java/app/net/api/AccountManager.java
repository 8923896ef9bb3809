/*
 * Sends account requests to the server: a three-step account termination, phone binding and
 * password reset. Each public method builds a fresh parameter map, merges in the map given to the
 * constructor, posts it through the app's API helper and reports the parsed result to a listener
 * set by one of the setters. Termination runs as separate calls with op set to init, check_code
 * and then confirm, and the op value also picks which parse method and which of the three
 * listeners get the response. The listener for a request must be set before its response arrives,
 * because the callbacks call it directly.
 */
package app.net.api;

import android.util.Log;

import app.http.callback.JsonObjectCallback;
import app.listener.IdNameListener;
import app.listener.IndexedTextListener;
import app.listener.PairTextListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.utils.AppConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager {
    /**
     * Extra parameters added to every request; may be null. They are merged last with putAll, so a
     * key here replaces the same key set by a method, method_name included.
     */
    private HashMap<String, String> params;

    public AccountManager(HashMap<String, String> params) {
        this.params = params;
    }

    /**
     * status is sent as op and must be init, check_code or confirm. Any other value still posts
     * the request, but neither callback switch matches it, so no listener hears back. checkCode is
     * sent only for confirm and is ignored otherwise.
     */
    public void terminateAccount(final String status, String checkCode) {
        HashMap<String, String> params = new HashMap<>();

        params.put("method_name", "terminate_account");
        params.put("op", status);

        if ("confirm".equals(status)){
            params.put("check_code", checkCode);
        }

        if (this.params != null){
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
                        // Network errors go straight to the failure method of this step's
                        // listener, with the helper's code and message unchanged.
                        switch (status){
                            case "init":
                                initListener.onInitFailed(code, message);
                                break;
                            case "check_code":
                                checkCodeListener.onTerminateCodeFailed(code, message);
                                break;
                            case "confirm":
                                confirmListener.onConfirmFailed(code, message);
                                break;
                        }
                    }

                    @Override
                    public void onJsonSuccess(int code, JSONObject json) {
                        Log.i("初始化结果：", json.toString());
                        switch (status){
                            case "init":
                                parseInitResult(json);
                                break;
                            case "check_code":
                                parseCheckCodeResult(json);
                                break;
                            case "confirm":
                                parseConfirmResult(json);
                                break;
                        }
                    }
                });
    }

    /**
     * 绑定手机号
     * @param areaCode 区号
     * @param phoneNumber 手机号
     * @param checkCode 验证码
     */
    public void bindPhone(String areaCode, String phoneNumber, String checkCode) {
        HashMap<String, String> params = new HashMap<>();

        params.put("method_name", "phone_number_bind");
        params.put("area_code", areaCode);
        params.put("phone_number", phoneNumber);
        params.put("check_code", checkCode);

        if (this.params != null) {
            params.putAll(this.params);
        }

        // Unlike the other requests here, phone binding posts to scenicApiUrl rather than
        // diaryApiUrl.
        App.getInstance()
                .getApiHelper()
                .postRequest()
                .setUrl(AppConfig.scenicApiUrl)
                .setParams(params)
                .setTag(this)
                .enqueue(new JsonObjectCallback() {
                    @Override
                    public void onError(int code, String message) {
                        // The helper's code is kept, but its message is replaced with a fixed
                        // network-error text.
                        bindPhoneListener.onBindFailure(code, "网络连接有误");
                    }

                    @Override
                    public void onJsonSuccess(int code, JSONObject json) {
                        // status starts at 0 and message at a fixed error text, so a response that
                        // cannot be read ends in onBindFailure with code 0.
                        int status = 0;
                        String message = "程序异常";
                        try {
                            status = json.getInt("status");
                            message = json.getString("msg");
                        } catch (Exception ignored) {
                            // Resetting matters when getInt succeeds but msg is missing. For
                            // example, {"status":1} with no msg gives status 0 and the default
                            // message, so it is reported as a failure.
                            status = 0;
                        }

                        // Only status 1 counts as success; any other server status is passed on as
                        // the failure code.
                        if (status == 1) {
                            bindPhoneListener.onBindSuccess(message);
                        } else {
                            bindPhoneListener.onBindFailure(status, message);
                        }
                    }
                });
    }

    /**
     * 重置密码
     * @param newPassword 新密码
     * @param checkCode 验证码
     */
    public void resetPassword(String newPassword, String checkCode) {
        HashMap<String, String> params = new HashMap<>();

        // The keys here are newpassword and checkcode, without the underscore the other requests
        // use.
        params.put("method_name", "reset_password");
        params.put("newpassword", newPassword);
        params.put("checkcode", checkCode);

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
                        resetPasswordListener.onResetFailure(code, "网络连接有误");
                    }

                    @Override
                    public void onJsonSuccess(int code, JSONObject json) {
                        // Same parsing as in bindPhone: a missing status or msg yields status 0
                        // and the default message.
                        int status = 0;
                        String message = "程序异常";
                        try {
                            status = json.getInt("status");
                            message = json.getString("msg");
                        } catch (Exception ignored) {
                            status = 0;
                        }

                        if (status == 1) {
                            // status is always 1 at this point.
                            resetPasswordListener.onResetSuccess(status, message);
                        } else {
                            resetPasswordListener.onResetFailure(status, message);
                        }
                    }
                });
    }

    /**
     * Handles the init step. On status 1, contract and user_info are required, and the
     * phone_number inside user_info is passed to onInitSucceeded with contract. msg is read only when
     * status is not 1.
     */
    private void parseInitResult(JSONObject json) {
        try {
            int status = json.getInt("status");

            if (status == 1){
                String contract = json.getString("contract");
                // user_info is read as a string and parsed again with Gson. If it does not hold a
                // JSON object, the step fails with the server status, which is 1 here, and a fixed
                // data-error message.
                JsonElement userInfo = JsonParser.parseString(json.optString("user_info"));
                if (!userInfo.isJsonObject()){
                    initListener.onInitFailed(status, "数据有误");
                }else {
                    String phone = userInfo.getAsJsonObject().get("phone_number").getAsString();
                    initListener.onInitSucceeded(phone, contract);
                }
            }else {
                // msg is required only on failure, so a successful response may omit it.
                String message = json.getString("msg");
                initListener.onInitFailed(status, message);
            }
        }catch (JSONException e){
            e.printStackTrace();
            initListener.onInitFailed(0, "程序异常");
        }
    }

    /**
     * Success goes to onTerminateCodeSent. A server failure, a parse error (code 0) and a network error
     * all go to onTerminateCodeFailed.
     */
    private void parseCheckCodeResult(JSONObject json) {
        try {
            int status = json.getInt("status");
            // msg is required even on success: {"status":1} without msg throws and is reported as
            // a failure with code 0.
            String message = json.getString("msg");

            if (status == 1){
                checkCodeListener.onTerminateCodeSent(status, message);
            }else {
                checkCodeListener.onTerminateCodeFailed(status, message);
            }

        }catch (JSONException e){
            e.printStackTrace();
            checkCodeListener.onTerminateCodeFailed(0, "程序异常");
        }
    }

    /**
     * Success goes to onConfirmSucceeded. A server failure, a parse error (code 0) and a network error
     * all go to onConfirmFailed.
     */
    private void parseConfirmResult(JSONObject json) {
        try {
            int status = json.getInt("status");
            // As in the check-code step, status and msg must both be present before status is
            // tested.
            String message = json.getString("msg");

            if (status == 1){
                confirmListener.onConfirmSucceeded(status, message);
            }else {
                confirmListener.onConfirmFailed(status, message);
            }

        }catch (JSONException e){
            e.printStackTrace();
            confirmListener.onConfirmFailed(0, "程序异常");
        }
    }


    /**
     * One listener for each termination step, then one each for phone binding and password reset.
     * Each setter replaces its field, so only the latest listener is called.
     */
    private PairTextListener initListener;
    private IndexedTextListener checkCodeListener;
    private IdNameListener confirmListener;
    private BindPhoneListener bindPhoneListener;
    private ResetPasswordListener resetPasswordListener;

    public void setOnConfirmListener(IdNameListener listener){
        confirmListener = listener;
    }


    public void setOnCheckCodeListener(IndexedTextListener listener){
        checkCodeListener = listener;
    }

    public void setOnInitListener(PairTextListener listener){
        initListener = listener;
    }


    public void setOnBindPhoneListener(BindPhoneListener listener){
        bindPhoneListener = listener;
    }

    public void setOnResetPasswordListener(ResetPasswordListener listener){
        this.resetPasswordListener = listener;
    }


    /**
     * Callbacks for bindPhone. onBindFailure receives the helper's error code, the server status,
     * or 0 when the response could not be read.
     */
    public interface BindPhoneListener {
        void onBindSuccess(String message);

        void onBindFailure(int code, String message);
    }

    /**
     * Callbacks for resetPassword. Both methods take a status, so success always sees 1, while
     * failure sees the server status, the helper's code on network errors, or 0 on a parse error.
     */
    public interface ResetPasswordListener {
        void onResetSuccess(int status, String message);

        void onResetFailure(int status, String message);
    }



}
