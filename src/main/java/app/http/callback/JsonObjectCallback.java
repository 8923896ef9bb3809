package app.http.callback;

import app.net.log.HttpLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc:返回JSONObject的回调
 */
public abstract class JsonObjectCallback extends StringResponseListener {

    /**
     * Called on the main thread with the body parsed as a JSON object.
     */
    public abstract void onJsonSuccess(int statusCode, JSONObject response);

    /**
     * A body that is not a JSON object goes to onError with the HTTP status code.
     */
    @Override
    public void onStringSuccess(int statusCode, String response) {
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            HttpLog.error("onResponse fail parse jsonobject, body=" + response);
            onError(statusCode, "fail parse jsonobject, body=" + response);
            return;
        }
        onJsonSuccess(statusCode, json);
    }
}
