/*
 * Reads a successful OkHttp response body into text and hands it to onStringSuccess on the main
 * thread through HttpManager.mainHandler. If reading fails, onError gets the response code
 * instead.
 */
package app.http.callback;

import java.io.IOException;

import app.http.HttpManager;
import app.net.log.HttpLog;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Desc:请求返回封装字符串回调
 */
public abstract class StringResponseListener implements ResultListener {

    public abstract void onStringSuccess(int statusCode, String response);

    @Override
    public final void onSuccess(final Response response) {
        final ResponseBody body = response.body();
        final String content;
        try {
            // The body is read on the calling thread, and the finally block closes it whether or
            // not the read succeeded.
            content = body.string();
        } catch (IOException e) {
            e.printStackTrace();
            HttpLog.error("onResponse fail read response body");
            // 主线程回调
            HttpManager.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onError(response.code(), "fail read response body");
                }
            });
            // Returning here skips the success post, so each response reaches either onError or
            // onStringSuccess, not both.
            return;
        } finally {
            body.close();
        }

        // 主线程回调
        HttpManager.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onStringSuccess(response.code(), content);
            }
        });
    }
}
