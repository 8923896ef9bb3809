/*
 * Asks the diary API for the latest travel record through latest_travel and reports its oid and
 * name to a registered LatestTravelListener. extraParams are merged into the request map last, so
 * their entries override the fixed method_name. The listener must be set before
 * requestLatestTravel, because every outcome is delivered through it asynchronously.
 */
package app.net.api;

import com.belbenex.lvke.app.App;
import com.belbenex.lvke.utils.AppConfig;

import app.http.HttpManager;
import app.http.callback.JsonObjectCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class LatestTravelRequest
{
    private HashMap<String, String> extraParams;
    private LatestTravelListener latestTravelListener;

    public void requestLatestTravel()
    {
        HttpManager httpManager = App.getInstance().getApiHelper();
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "latest_travel");
        if (extraParams != null)
            params.putAll(extraParams);

        httpManager.postRequest().setUrl(AppConfig.diaryApiUrl).setParams(params).setTag(this).enqueue(new JsonObjectCallback()
        {
            @Override
            public void onError(int code, String message)
            {
                latestTravelListener.onNetworkFailed(code, "网络连接有误");
            }

            @Override
            public void onJsonSuccess(int code, JSONObject json)
            {
                // Stays 0 if status is missing or not an int, so such replies go to
                // onNoTravelFound.
                int status = 0;
                try
                {
                    status = json.getInt("status");
                }
                catch (Exception ignore)
                {
                }

                if (status == 1)
                {
                    try
                    {
                        // optJSONObject returns null when travel is missing, which makes optString
                        // throw. The catch only prints the trace, so no listener method runs in
                        // that case.
                        JSONObject obj = json.optJSONObject("travel");
                        String name = obj.optString("name");
                        int oid = obj.optInt("oid");
                        latestTravelListener.onLatestTravelLoaded(oid, name);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // Any status other than 1 is reported with code 0 and a fixed no-travel
                    // message, not with the server status.
                    latestTravelListener.onNoTravelFound(0, "没有游记");
                }
            }
        });
    }

    public void setExtraParams(HashMap<String, String> extraParams)
    {
        this.extraParams = extraParams;
    }

    public void setOnLatestTravelListener(LatestTravelListener latestTravelListener)
    {
        this.latestTravelListener = latestTravelListener;
    }

    public interface LatestTravelListener
    {
        void onLatestTravelLoaded(int oid, String oname);

        void onNoTravelFound(int statusCode, String msg);

        void onNetworkFailed(int statusCode, String msg);
    }
}
