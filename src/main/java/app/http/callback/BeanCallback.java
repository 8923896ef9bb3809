package app.http.callback;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import app.net.log.HttpLog;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Desc:返回实体对象的回调; T 取自子类声明的泛型参数, 例如 new BeanCallback&lt;LkReport&gt;(){...}
 */
public abstract class BeanCallback<T> extends StringResponseListener {

    private final Type beanType;

    public BeanCallback() {
        // The subclass (usually anonymous) names T in its superclass declaration.
        Type superType = getClass().getGenericSuperclass();
        beanType = ((ParameterizedType) superType).getActualTypeArguments()[0];
    }

    /**
     * Called on the main thread with the body parsed by Gson; an empty body gives null.
     */
    public abstract void onBeanSuccess(int statusCode, T response);

    /**
     * A body Gson cannot read as T goes to onError with the HTTP status code.
     */
    @Override
    public void onStringSuccess(int statusCode, String response) {
        T bean;
        try {
            bean = new Gson().fromJson(response, beanType);
        } catch (JsonParseException e) {
            HttpLog.error("onResponse fail parse bean, body=" + response);
            onError(statusCode, "fail parse bean, body=" + response);
            return;
        }
        onBeanSuccess(statusCode, bean);
    }
}
