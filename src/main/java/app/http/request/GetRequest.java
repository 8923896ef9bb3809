/*
 * Builds and sends an asynchronous GET. The parameters are appended to the URL as an encoded query
 * string, then headers and the tag are applied, and the call is enqueued on the manager's shared
 * client with a ResponseCallback wrapping the listener.
 */
package app.http.request;

import app.http.HttpManager;

import app.http.callback.ResultListener;

import app.net.callback.ResponseCallback;

import app.net.log.HttpLog;

import java.io.UnsupportedEncodingException;

import java.net.URLEncoder;

import java.util.Map;

import okhttp3.Request;

public class GetRequest extends ParamsRequestBuilder<GetRequest> {

    public GetRequest(HttpManager manager){
        super(manager);
    }

    private String buildUrl(String url, Map<String,String> params){
        StringBuilder sb = new StringBuilder();
        // The '?' is always added so the final deleteCharAt drops either the trailing '&' or, with
        // no params, the '?' itself; e.g. "u" with {a="b c"} gives "u?a=b+c".
        sb.append(url + "?");
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                sb.append(key).append("=").append(encodeValue(params.get(key))).append("&");
            }
        }
        sb = sb.deleteCharAt(sb.length()-1);
        return sb.toString();
    }

    private static String encodeValue(String value) {
        try {
            // String.valueOf turns a null value into the text "null" instead of failing.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }


    public void enqueue(ResultListener listener){
        try {
            if (this.url == null || this.url.length() == 0) {
                throw new IllegalArgumentException("url can not be null !");
            }
            if (this.params != null && this.params.size() > 0) {
                this.url = buildUrl(this.url,this.params);
            }
            Request.Builder build = new Request.Builder();
            build.url(this.url);
            build.get();
            applyHeaders(build,this.headers);
            if (this.tag != null) {
                build.tag(this.tag);
            }
            Request request = build.build();

            manager.getClient().newCall(request).enqueue(new ResponseCallback(listener));
        }catch (Exception e){
            HttpLog.error("Get enqueue error:"+e.getMessage());
            listener.onError(0,e.getMessage());
        }

    }

}
