/*
 * Grants friends access to a travel entry by posting add_travel_permission_v2 with the entry id
 * and user ids to the diary API. shareToFriends builds and enqueues the request. The status in the
 * JSON reply decides between onShareSuccess and onShareError on the listener, which must be set
 * first.
 */
package app.net.api;

import com.belbenex.lvke.app.App;
import com.belbenex.lvke.utils.AppConfig;

import app.http.callback.JsonObjectCallback;
import app.http.request.HttpRequest;

import java.util.HashMap;

import org.json.JSONObject;

public class ShareToFriendsRequest {

    /**
     * The field is public, so it can also be assigned directly instead of through
     * setOnShareToFriendsListener.
     */
    public ShareToFriendsListener listener;
    private HashMap<String, String> extraParams;
    public void setExtraParams(HashMap<String, String> extraParams) {
        this.extraParams = extraParams;
    }

    public void shareToFriends(String tid, String uids) {
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "add_travel_permission_v2");
        params.put("tid", tid);
        // uids is sent as a single string; any joining of several ids is left to the caller.
        params.put("uids", uids);
        if (extraParams != null) {
            params.putAll(extraParams);
        }

        ((HttpRequest) (App.getInstance().getApiHelper().postRequest()
                .setUrl(AppConfig.diaryApiUrl)
                .setParams(params))
                .setTag(this))
                .enqueue(new JsonObjectCallback() {
                    @Override
                    public void onError(int httpCode, String errorMsg) {
                        listener.onShareError(httpCode, "网络连接有误");
                    }

                    @Override
                    public void onJsonSuccess(int statusCode, JSONObject jo) {
                        int status = jo.optInt("status");
                        String msg = jo.optString("msg");
                        if (status == 1) {
                            listener.onShareSuccess(msg);
                        } else {
                            // Server-side failures pass the status value in the httpCode slot,
                            // along with the server's msg; a missing status reads as 0 and lands
                            // here.
                            listener.onShareError(status, msg);
                        }
                    }
                });
    }

    public void setOnShareToFriendsListener(ShareToFriendsListener listener) {
        this.listener = listener;
    }

    public interface ShareToFriendsListener {
        void onShareError(int httpCode, String errorMsg);

        void onShareSuccess(String msg);
    }
}
