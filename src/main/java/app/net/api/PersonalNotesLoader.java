/*
 * Loads one page of a user's notes filtered by two values from the diary API and hands them to one
 * PersonalNotesListener as DiaryBean objects. setOnPersonalNotesListener must be called before
 * loadPersonalNotes, because the callback calls the listener field directly. The common parameters
 * are merged last, so their keys override the request's own.
 */
package app.net.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.DiaryBean;
import com.belbenex.lvke.utils.AppConfig;
import com.belbenex.lvke.utils.JsonUtils;

import app.http.callback.JsonObjectCallback;
import app.http.request.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class PersonalNotesLoader {

    private PersonalNotesListener listener;
    private HashMap<String, String> commonParams;

    public void setOnPersonalNotesListener(PersonalNotesListener listener) {
        this.listener = listener;
    }

    public void setCommonParams(HashMap<String, String> commonParams) {
        this.commonParams = commonParams;
    }

    public void loadPersonalNotes(String v1, String v2, String uid, final int page) {
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "user_notes_statis_query");
        params.put("uid", uid);
        // The arguments go out crosswise: the v2 argument is sent as "v1" and v1 as "v2". For
        // example, loadPersonalNotes("a", "b", uid, 1) sends v1=b and v2=a.
        params.put("v1", v2);
        params.put("v2", v1);
        params.put("page", page + "");

        if (commonParams != null) {
            params.putAll(commonParams);
        }

        HttpRequest request = App.getInstance().getApiHelper().postRequest();
        request.setUrl(AppConfig.diaryApiUrl);
        request.setParams(params);
        request.setTag(this);
        request.enqueue(new JsonObjectCallback(){

            @Override
            public void onJsonSuccess(int code, JSONObject json) {

                // The status defaults to 0 when absent, so such a body is reported through
                // onPersonalNotesError with status 0.
                int status = json.optInt("status", 0);
                if (status == 1) {
                    String json_s = json.optString("notes");
                    // notes is read back as text and reparsed with Gson. Only a JSON array is
                    // mapped through JsonUtils.parseList; anything else goes to the no-data
                    // callback with status 1.
                    if (isJsonArrayString(json_s)) {
                        ArrayList<DiaryBean> list = JsonUtils.parseList(
                                JsonParser.parseString(json_s).getAsJsonArray(),
                                DiaryBean.class);
                        listener.onPersonalNotesLoaded(page, list);
                    } else {
                        listener.onPersonalNotesNoData(page, status, "没有数据~");
                    }

                } else {
                    listener.onPersonalNotesError(page, status, "获取数据出错");
                }

            }

            @Override
            public void onError(int code, String msg) {
                listener.onPersonalNotesError(page, code, "网络连接有误");
            }
        });
    }

    /**
     * Returns true only when the text parses to a JSON array; objects and primitives give false.
     */
    private boolean isJsonArrayString(String json) {
        JsonElement element = JsonParser.parseString(json);
        if (element == null) return false;
        if (!element.isJsonArray()) return false;
        return true;
    }

    public interface PersonalNotesListener {
        void onPersonalNotesLoaded(int page, ArrayList<DiaryBean> notes);
        void onPersonalNotesError(int page, int status, String msg);
        void onPersonalNotesNoData(int page, int status, String msg);
    }

}
