package app.net.callback;

import app.http.HttpManager;
import app.http.callback.ResultListener;
import app.net.log.HttpLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Desc:网络请求回调
 */
public class ResponseCallback implements Callback {

    /**
     * Required: onResponse and onFailure call it without a null check.
     */
    private ResultListener listener;

    public ResponseCallback(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(Call call, final Response response) {
        // 请求成功，无http异常
        if (response.isSuccessful()) {
            // Runs on the OkHttp callback thread, not the main thread. Listeners must post to the
            // main thread themselves, as StringResponseListener does.
            listener.onSuccess(response);
        } else {
            // http status code 异常, 如404、505
            int statusCode = response.code();
            HttpLog.error("onResponse fail status=" + statusCode);
            // 主线程回调
            HttpManager.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Reads the status again inside the runnable; this is the same value as
                    // statusCode.
                    listener.onError(response.code(), "fail status=" + response.code());
                }
            });
        }
    }

    @Override
    public void onFailure(Call call, final IOException exception) {
        // 请求失败
        HttpLog.errorWithException("onFailure", exception);
        // 主线程回调
        HttpManager.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Status 0 marks a transport failure where no HTTP response arrived.
                listener.onError(0, exception.toString());
            }
        });
    }
}
