/*
 * Base for fluent request builders: holds the url, tag, headers and owning manager, and each
 * setter returns the subclass type through an unchecked cast so calls can chain.
 */
package app.http.request;

import app.http.HttpManager;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;

public abstract class RequestBuilder<T extends RequestBuilder> {


    protected String url;
    protected Object tag;
    protected Map<String ,String> headers;
    protected HttpManager manager;

    public RequestBuilder(HttpManager manager){
        this.manager = manager;
    }

    public T setTag(Object tag){
        this.tag = tag;
        return (T) this;
    }

    public T setUrl(String url){
        this.url = url;
        return (T) this;
    }



    protected void applyHeaders(Request.Builder builder, Map<String,String> headers){
        Headers.Builder headersBuilder = new Headers.Builder();
        // With null or empty headers the builder is left as it is; otherwise the built set
        // replaces any headers already on it.
        if(headers == null || headers.isEmpty()){
            return;
        }
        for (String key:headers.keySet()){
            headersBuilder.add(key,headers.get(key));
        }
        builder.headers(headersBuilder.build());
    }

}
