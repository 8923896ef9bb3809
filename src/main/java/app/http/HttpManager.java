/*
 * Keeps one OkHttpClient shared by every HttpManager instance and hands out GET and POST builders
 * tied to this manager, which later read that client through getClient. mainHandler posts work to
 * the main thread.
 */
package app.http;

import android.os.Handler;
import android.os.Looper;

import app.http.request.GetRequest;
import app.http.request.HttpRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpManager {

    private static OkHttpClient client ;
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpManager(){
        this(null);
    }

    public HttpManager(OkHttpClient httpClient){
        // Only the first construction sets the client; a client passed to any later constructor is
        // ignored.
        if(client == null){
            synchronized (HttpManager.class){
                if(client == null){
                    if(httpClient == null){
                        // With no client given, builds one with 30-second connect and read
                        // timeouts and a 30-second ping interval.
                        client = new OkHttpClient.Builder()
                                .connectTimeout(30, TimeUnit.SECONDS)
                                .readTimeout(30, TimeUnit.SECONDS)
                                .pingInterval(30, TimeUnit.SECONDS)
                                .build();
                    }else{
                        client = httpClient;
                    }
                }
            }
        }
    }

    public OkHttpClient getClient(){
        return client;
    }

    public HttpRequest postRequest(){

        return new HttpRequest(this);
    }

    public GetRequest getRequest(){

        return new GetRequest(this);
    }


}
