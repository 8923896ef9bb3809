/*
 * Loads one page of a user's travel organizes and turns each entry into an LkTravel with an LkUser
 * author. The user id, extra parameters, page, year and keywords are fixed by the constructor, so
 * each call to loadOrganizes sends the same request unless setParams has changed the extra map.
 * The response body is read as a string and parsed with Gson inside one try block, so any missing
 * or mistyped field ends in onFailure.
 */
package app.net.api;

import app.http.callback.StringResponseListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.base.LkTravel;
import com.belbenex.lvke.bean.base.LkUser;
import com.belbenex.lvke.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class OrganizeLoader {
    private String userId;
    private HashMap<String, String> params;
    private String year;
    private String keywords;
    private OrganizeListener listener;
    private int page;

    /**
     * year and keywords may be null or empty; loadOrganizes then leaves them out of the request.
     */
    public OrganizeLoader(String userId, HashMap<String, String> params, int page, String year, String keywords) {
        this.userId = userId;
        this.params = params;
        this.page = page;
        this.year = year;
        this.keywords = keywords;
    }

    /**
     * Loads without year or keyword filters.
     */
    public OrganizeLoader(String userId, HashMap<String, String> params, int page) {
        this(userId, params, page, null, null);
    }

    /**
     * Reads the organize array from the response. name, oid, start_date, is_recommend, pic,
     * is_private, comment_cnt, like_cnt, organizer and organizer_id are required, and a missing
     * one throws, which the caller reports as a failure. Only summary may be absent or JSON null,
     * which gives an empty string.
     */
    private ArrayList<LkTravel> parseOrganizes(JsonObject jsonObj) {
        ArrayList<LkTravel> travels = new ArrayList<>();

        // getAsJsonArray fails if organize is not an array, so this runs only after the caller has
        // ruled out JSON null.
        for (JsonElement organize: jsonObj.getAsJsonArray("organize")){
            //解析数据
            String title = organize.getAsJsonObject().get("name").getAsString();
            String id = organize.getAsJsonObject().get("oid").getAsString();
            String startDate = organize.getAsJsonObject().get("start_date").getAsString();
            String summary = (organize.getAsJsonObject().get("summary")==null
                    || organize.getAsJsonObject().get("summary").isJsonNull()) ?
                    "" : organize.getAsJsonObject().get("summary").getAsString();
            String isRecommend = organize.getAsJsonObject().get("is_recommend").getAsString();
            String cover = organize.getAsJsonObject().get("pic").getAsString();
            String isPrivate = organize.getAsJsonObject().get("is_private").getAsString();
            String commentCnt = organize.getAsJsonObject().get("comment_cnt").getAsString();
            String likeCnt = organize.getAsJsonObject().get("like_cnt").getAsString();
            String userName = organize.getAsJsonObject().get("organizer").getAsString();
            String userUid = organize.getAsJsonObject().get("organizer_id").getAsString();

            //加入列表
            LkTravel travel = new LkTravel();
            travel.setTitle(title);
            travel.setId(id);
            travel.setStartDate(startDate);
            travel.setSummary(summary);
            travel.setIsRecommend(isRecommend);
            travel.setCover(cover);
            travel.setIsPrivate(isPrivate);
            travel.setCommentCnt(commentCnt);
            travel.setLikeCnt(likeCnt);
            // The organizer's id and name become the travel's author.
            LkUser LkUser = new LkUser();
            LkUser.setUid(userUid);
            LkUser.setUsername(userName);
            travel.setAuthor(LkUser);

            travels.add(travel);
        }
        return travels;
    }

    public void loadOrganizes() {
        HashMap<String, String> params = new HashMap<>();

        params.put("method_name", "seaUserAddOrg_v2");
        params.put("uid", userId);
        params.put("page", page+"");
        
        // 添加可选参数
        if (year != null && !"".equals(year)) {
            params.put("year", year);
        }
        if (keywords != null && !"".equals(keywords)) {
            params.put("keywords", keywords);
        }

        // Added last, so the extra map can replace uid, page, year or keywords set above.
        if (this.params != null){
            params.putAll(this.params);
        }

        App.getInstance()
                .getApiHelper()
                .postRequest()
                .setUrl(AppConfig.diaryApiUrl)
                .setParams(params)
                .setTag(this)
                .enqueue(new StringResponseListener() {
                    @Override
                    public void onError(int code, String message) {
                        // Every callback carries the page fixed at construction.
                        listener.onFailure(page, code, "网络连接有误");
                    }

                    @Override
                    public void onStringSuccess(int code, String string) {
                        try {
                            JsonObject jsonObj = JsonParser.parseString(string).getAsJsonObject();

                            // An explicit JSON null for organize means no travels. If the organize
                            // key is absent, get returns null, the call throws, and the catch
                            // below reports a failure.
                            if (jsonObj.get("organize").isJsonNull()){
                                // 无数据
                                listener.onEmpty(page, code, "没有游记");
                            }else {
                                // 有数据，正常加载
                                listener.onOrganizesLoaded(parseOrganizes(jsonObj), page);
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                            listener.onFailure(page, code, "程序异常");
                        }

                    }
                });
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public void setOnUserTravelsListener(OrganizeListener listener) {
        this.listener = listener;
    }

    public interface OrganizeListener {
        void onOrganizesLoaded(ArrayList<LkTravel> organizes, int page);

        void onFailure(int page, int code, String message);

        void onEmpty(int page, int code, String message);
    }
}
