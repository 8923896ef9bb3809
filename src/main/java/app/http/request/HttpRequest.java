package app.http.request;

import app.http.HttpManager;

import app.http.callback.ResultListener;

import app.net.callback.ResponseCallback;

import app.net.log.HttpLog;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * POST 请求：参数以表单(application/x-www-form-urlencoded)提交
 */
public class HttpRequest extends ParamsRequestBuilder<HttpRequest> {

    public HttpRequest(HttpManager manager) {
        super(manager);
    }

    /**
     * Each entry becomes one form field; a null value is sent as an empty string.
     */
    private FormBody buildBody() {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                builder.add(key, value == null ? "" : value);
            }
        }
        return builder.build();
    }

    /**
     * Runs asynchronously. Every outcome reaches the listener on the main thread: 2xx through
     * onSuccess, other status codes, transport failures and build errors (code 0) through onError.
     */
    public void enqueue(final ResultListener listener) {
        try {
            if (this.url == null || this.url.length() == 0) {
                throw new IllegalArgumentException("url can not be null !");
            }
            Request.Builder build = new Request.Builder();
            build.url(this.url);
            build.post(buildBody());
            applyHeaders(build, this.headers);
            if (this.tag != null) {
                build.tag(this.tag);
            }
            Request request = build.build();

            manager.getClient().newCall(request).enqueue(new ResponseCallback(listener));
        } catch (final Exception e) {
            HttpLog.error("Post enqueue error:" + e.getMessage());
            // 主线程回调
            HttpManager.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(0, e.getMessage());
                }
            });
        }
    }

}
