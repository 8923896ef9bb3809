/*
 * Loads one page of travel records, either for a destination or for a recommendation sub-tag, and
 * passes the parsed TravelBean list to a TravelListListener. The constructor fixes listType, mddId
 * and subTag. Each requestTravels call then posts the matching method with the page number,
 * merging extraParams last. Every callback carries the requested page, so the listener can place
 * results or errors for that page.
 */
package app.net.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.TravelBean;
import com.belbenex.lvke.utils.AppConfig;
import com.belbenex.lvke.utils.JsonUtils;

import app.http.callback.StringResponseListener;
import app.listener.TravelListListener;

import java.util.ArrayList;
import java.util.HashMap;

public class TravelListRequest
{
    private String listType;       //请求列表类型（1目的地游记，2推荐游记）
    private String mddId;          //目的地id（加载列表类型=1时，此项参数有值）
    private String subTag;         //推荐子标签（加载列表类型=2时使用）

    private HashMap<String, String> extraParams;

    private TravelListListener travelsListener;

    public TravelListRequest(String listType, String mddId, String subTag)
    {
        this.listType = listType;
        this.mddId = mddId;
        this.subTag = subTag;
    }

    public void requestTravels(int page)
    {
        HashMap<String, String> params = new HashMap<>();
        // "1" sends mdd_travels with mdd_id, and "2" sends recommendOrg_v2 with sub_tag. Any other
        // listType adds no method_name unless extraParams supplies one, and a null listType makes
        // the switch throw NullPointerException.
        switch (listType)
        {
            case "1":
                params.put("method_name", "mdd_travels");
                params.put("mdd_id", mddId);
                break;
            case "2":
                params.put("method_name", "recommendOrg_v2");
                params.put("sub_tag", subTag);
                break;
        }
        // The page number is sent as text, so 3 becomes "3".
        params.put("page", page + "");
        if (extraParams != null)
            params.putAll(extraParams);

        App.getInstance().getApiHelper().postRequest().setUrl(AppConfig.diaryApiUrl).setParams(params).setTag(this).enqueue(new StringResponseListener()
        {
            @Override
            public void onError(int code, String message)
            {
                travelsListener.onTravelError(page, code, "网络连接有误");
            }

            @Override
            public void onStringSuccess(int code, String response)
            {
                try
                {
                    JsonObject jo = JsonParser.parseString(response).getAsJsonObject();
                    JsonObject obj = jo.getAsJsonObject();
                    // A missing or non-numeric status throws and lands in the catch, which reports
                    // onTravelError with the HTTP code.
                    int status = obj.get("status").getAsInt();
                    // A status other than 1 is passed as the error code, while exceptions use the
                    // HTTP code instead.
                    if (status == 1)
                    {
                        // JsonUtils parses the raw response text again, separately from the Gson
                        // object read above.
                        ArrayList<TravelBean> listItems = JsonUtils.parseTravelList(response);
                        // A status of 1 with an empty or unreadable list goes to onTravelsEmpty,
                        // which marks the end of the data rather than an error.
                        if (listItems != null && listItems.size() > 0)
                            travelsListener.onTravelsLoaded(page, listItems);
                        else
                            travelsListener.onTravelsEmpty(page, status, "没有数据");
                    }
                    else
                        travelsListener.onTravelError(page, status, "数据加载失败");
                }
                catch (Exception e)
                {
                    travelsListener.onTravelError(page, code, "程序异常");
                    e.printStackTrace();
                }
            }
        });
    }

    public void setExtraParams(HashMap<String, String> extraParams)
    {
        this.extraParams = extraParams;
    }

    public void setOnGetTravelsListener(TravelListListener travelsListener)
    {
        this.travelsListener = travelsListener;
    }
}
