/*
 * Looks up a user by phone number through the diary API's search_user method. searchUserByPhone
 * posts the number plus optional extra parameters and deserializes the reply into UserByPhoneBean.
 * Whether the reply contains a user object picks onUserFound or onUserNotFound. The listener must
 * be set with setOnSearchUserByPhoneListener before the response arrives.
 */
package app.net.api;

import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.UserByPhoneBean;
import com.belbenex.lvke.utils.AppConfig;

import app.http.HttpManager;
import app.http.callback.BeanCallback;
import app.http.request.HttpRequest;

import java.util.HashMap;

public class UserSearchRequest {
    private HashMap<String, String> extraParams;
    private UserSearchListener listener;

    /**
     * Returns the same HttpManager that the other request classes reach through
     * App.getInstance().getApiHelper().
     */
    private HttpManager getClient() {
        return App.getInstance().getApiHelper();
    }

    public void setExtraParams(HashMap<String, String> extraParams) {
        this.extraParams = extraParams;
    }

    /*
    * API:根据手机号查找用户
    * */
    public void searchUserByPhone(String phone) {
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "search_user");
        params.put("phone_number", phone);
        if (extraParams != null) {
            // Merged last, so an extra phone_number or method_name entry overrides the argument.
            params.putAll(extraParams);
        }
        ((HttpRequest) (getClient().postRequest()
                .setUrl(AppConfig.diaryApiUrl)
                .setParams(params))
                .setTag(this))
                .enqueue(new BeanCallback<UserByPhoneBean>() {
                    @Override
                    public void onError(int httpCode, String errorMsg) {
                        listener.onRequestError(httpCode,"网络连接有误");
                    }

                    @Override
                    public void onBeanSuccess(int statusCode, UserByPhoneBean result) {
                        UserByPhoneBean.UserBean userBean = result.user;
                        // No status field is checked; a non-null user alone counts as found.
                        if (userBean != null) {
                            listener.onUserFound(userBean);
                        } else {
                            // The HTTP status and the server's msg are passed through unchanged.
                            listener.onUserNotFound(statusCode, result.msg);
                        }
                    }
                });
    }

    public void setOnSearchUserByPhoneListener(UserSearchListener listener) {
        this.listener = listener;
    }


    public interface UserSearchListener {
        void onUserNotFound(int code, String msg);

        void onUserFound(UserByPhoneBean.UserBean userBean);

        void onRequestError(int code, String msg);
    }
}
