/*
 * Callback pair for one request: the raw Response on success, or a status code and message on
 * failure.
 */
package app.http.callback;

import okhttp3.Response;

/**
 * Desc:回调接口, 分别对应两种请求结果的情况
 */
public interface ResultListener {
    void onSuccess(Response response);

    void onError(int statusCode, String error_message);
}
