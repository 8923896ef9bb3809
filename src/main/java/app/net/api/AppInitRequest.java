/*
 * Sends the app-initialization call to the diary API and splits the JSON answer into three
 * listener callbacks. request() builds a POST with method_name app_init_v2 plus any
 * caller-supplied parameters and enqueues it. The anonymous StringResponseListener then parses the
 * body and reports search keywords, settings and calendar data in that order, or a single
 * onInitError instead. The listener and extra parameters are fixed in the constructor, so one
 * instance sends the same inputs on every call.
 */
package app.net.api;

import com.belbenex.lvke.app.App;
import com.belbenex.lvke.utils.AppConfig;

import app.http.callback.StringResponseListener;
import app.http.request.HttpRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInitRequest {

    private AppInitListener listener;
    /**
     * Optional; when null, only method_name is sent.
     */
    HashMap<String, String> extraParams;

    public AppInitRequest(HashMap<String, String> extraParams, AppInitListener listener) {
        this.extraParams = extraParams;
        this.listener = listener;
    }

    public void request() {
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "app_init_v2");
        if (extraParams != null) {
            // putAll runs after method_name is set, so an extraParams entry with the key
            // method_name replaces app_init_v2.
            params.putAll(extraParams);
        }

        ((HttpRequest) (App.getInstance().getApiHelper().postRequest()
                .setUrl(AppConfig.diaryApiUrl)
                .setParams(params))
                .setTag(this))
                .enqueue(new StringResponseListener() {
                    @Override
                    public void onError(int httpCode, String errorMsg) {
                        // Transport failures report code 0 and a fixed message; the httpCode and
                        // errorMsg from the client are not passed on.
                        listener.onInitError(0, "网络连接有误");
                    }

                    @Override
                    public void onStringSuccess(int statusCode, String responseBody) {
                        // Only a non-null body with status 200 goes to parsing; a null body or any
                        // other status falls to the else branch and reports an error.
                        if (responseBody != null && statusCode == 200) {
                            if ("".equals(responseBody)) {
                                // An empty 200 body ends the call with no listener method invoked,
                                // so the caller gets neither success nor error.
                                return;
                            }

                            // These defaults remain when a section is missing: 0 for numbers and
                            // "" for strings, which matches what optInt and optString return for
                            // absent keys.
                            int delay = 0;
                            int originalPic = 0;
                            String today = "";
                            String displayWeek = "";
                            String sentence = "";
                            String app_token = "";
                            String login_status = "";
                            String pic = "";
                            int anim = 0;
                            String search_keywords = "";
                            String search_key = "";

                            String footprint_background_pic = "";
                            String member_bg_pic = "";

                            try {
                                JSONObject jo = new JSONObject(responseBody);
                                JSONObject daily = jo.optJSONObject("daily");
                                if (daily != null) {
                                    sentence = daily.optString("sentence");
                                    // Inserts a line break after every full-width comma, e.g.
                                    // "A，B" becomes "A，\nB", so the sentence wraps at clause
                                    // breaks.
                                    sentence = sentence.replaceAll("，", "，\n");
                                }
                                JSONObject calendar = jo.optJSONObject("calendar");
                                if (calendar != null) {
                                    today = calendar.optString("today");
                                    displayWeek = calendar.optString("displayweek");
                                }
                                JSONObject setting = jo.optJSONObject("setting");
                                if (setting != null) {
                                    originalPic = setting.optInt("originalPic", 0);
                                    login_status = setting.optString("login_state", "");
                                }
                                pic = jo.optString("pic");
                                member_bg_pic = jo.optString("member_bg_pic", "");
                                footprint_background_pic = jo.optString("footprint_bg_pic", "");
                                app_token = jo.optString("app_token");
                                delay = jo.optInt("delay");
                                anim = jo.optInt("anim");
                                search_keywords = jo.optString("search_keywords");
                                search_key = jo.optString("search_key");

                                // The three callbacks run only after every field is read, in this
                                // fixed order, so onCalendarLoaded is always the last one on
                                // success.
                                listener.onSearchKeywordsLoaded(search_keywords, search_key);
                                listener.onSettingsLoaded(delay, originalPic, app_token, footprint_background_pic, member_bg_pic, login_status);
                                listener.onCalendarLoaded(today, displayWeek, sentence, pic, anim);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                                listener.onInitError(0, "APP初始化失败");
                            }
                        } else {
                            listener.onInitError(0, "APP初始化失败,网络错误");
                        }
                    }
                });
    }

    public interface AppInitListener {
        void onSearchKeywordsLoaded(String keywords, String key);

        /**
         * httpCode is 0 in every call this class makes.
         */
        void onInitError(int httpCode, String errorMsg);

        /*
        * 用于设置日历数据
        * */
        void onCalendarLoaded(String today, String displayWeek, String sentence, String pic, int anim);

        /**
         * originalPic and login_status come from the setting object (login_status from its
         * login_state key); the other values come from the top level of the response.
         */
        void onSettingsLoaded(int delay, int originalPic, String app_token, String footprint_background_pic, String member_bg_pic, String login_status);


    }
}
