/*
 * Adds a params map to RequestBuilder; setParams keeps the caller's map as given and returns the
 * subclass type for chaining.
 */
package app.http.request;

import app.http.HttpManager;

import java.util.Map;

public abstract class ParamsRequestBuilder<T extends ParamsRequestBuilder> extends RequestBuilder<T> {

    protected Map<String,String> params;

    public ParamsRequestBuilder(HttpManager manager) {
        super(manager);
    }

    public T setParams(Map<String,String> params){
        this.params = params;
        return (T) this;
    }



}
