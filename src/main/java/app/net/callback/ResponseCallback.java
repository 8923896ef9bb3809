/*
 * Adapts OkHttp's Callback to a ResultListener. Each response first adds its byte counts to
 * traffic totals, which are kept as a JSON string in AppConfig.prefs and split by wifi or mobile.
 * Successful statuses then go to onSuccess on OkHttp's own thread. Error statuses and transport
 * failures are posted to HttpManager.mainHandler as onError calls.
 */
package app.net.callback;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.http.HttpManager;
import app.http.callback.ResultListener;
import app.net.log.HttpLog;

import com.belbenex.lvke.app.App;
import com.belbenex.lvke.utils.AppConfig;

import java.io.IOException;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Desc:网络请求回调
 */
public class ResponseCallback implements Callback {

    private ResultListener listener;

    public ResponseCallback(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * 流量统计（TrafficStatsActivity）：请求发出和收到的字节数按当前网络（wifi / mobile）累加到
     * AppConfig.TRAFFIC_STATS 的 JSON 里。
     */
    private static synchronized void countTraffic(Call call, Response response) {
        // contentLength is -1 when unknown, and Math.max turns that into 0. The read-add-write of
        // the preference string runs under the class lock, so concurrent responses cannot
        // overwrite each other's totals. For example, a stored {"wifi_send":100} plus a 50-byte
        // wifi request becomes wifi_send 150.
        try {
            long sent = call.request().body() == null ? 0 : Math.max(0, call.request().body().contentLength());
            long received = response.body() == null ? 0 : Math.max(0, response.body().contentLength());
            NetworkInfo network = ((ConnectivityManager) App.getInstance()
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // No active network also counts as mobile.
            String type = network != null && network.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
            JSONObject stats = new JSONObject(AppConfig.prefs.getString(AppConfig.TRAFFIC_STATS, "{}"));
            stats.put(type + "_send", stats.optLong(type + "_send") + sent);
            stats.put(type + "_receive", stats.optLong(type + "_receive") + received);
            // Any exception in this step is only logged, so traffic counting never stops the
            // response from being delivered.
            AppConfig.prefs.edit().putString(AppConfig.TRAFFIC_STATS, stats.toString()).commit();
        } catch (Exception e) {
            HttpLog.error("traffic stats: " + e);
        }
    }

    @Override
    public void onResponse(Call call, final Response response) {
        countTraffic(call, response);
        // 请求成功，无http异常
        if (response.isSuccessful()) {
            // This is not switched to the main thread here; StringResponseListener does that after
            // reading the body.
            listener.onSuccess(response);
        } else {
            // http status code 异常, 如404、505
            int statusCode = response.code();
            HttpLog.error("onResponse fail status=" + statusCode);
            // 主线程回调
            HttpManager.mainHandler.post(new Runnable() {
                @Override
                public void run() {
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
                // Status 0 marks a failure that produced no HTTP response.
                listener.onError(0, exception.toString());
            }
        });
    }
}
