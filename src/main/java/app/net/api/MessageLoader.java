package app.net.api;

import android.util.Log;

import app.http.callback.JsonObjectCallback;
import app.http.callback.StringResponseListener;
import app.zalderia.json.BeanJsonParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.base.LkComment;
import com.belbenex.lvke.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Two requests share this class but report to separate listeners. Unread counts go to
 * unreadListener and comment pages go to listener, and each must be set before its own request.
 */
public class MessageLoader {
    private HashMap<String, String> params;

    public void loadUnreadCount() {
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "member_unreadmsg_cnt_v2");

        // Shared params are merged last and override method_name on a clash.
        if (this.params != null) {
            params.putAll(this.params);
        }

        App.getInstance()
                .getApiHelper()
                .postRequest()
                .setUrl(AppConfig.diaryApiUrl)
                .setParams(params)
                .setTag(this)
                .enqueue(new JsonObjectCallback() {
                    @Override
                    public void onError(int code, String message) {
                        unreadListener.onFailure(code, "网络连接有误");
                    }

                    @Override
                    public void onJsonSuccess(int code, JSONObject object) {
                        int status = object.optInt("status", 0);

                        // Any status other than 1 is passed to onFailure as the code. This
                        // includes a missing status, which defaults to 0.
                        if (status == 1) {
                            JSONObject unread = object.optJSONObject("unread");
                            // A missing count field defaults to 0.
                            int unreadCommentCnt = unread.optInt("unreadCommentCnt", 0);
                            int unreadDynamicCnt = unread.optInt("unreadDynamicCnt", 0);
                            
                            unreadListener.onUnreadCountLoaded(unreadCommentCnt, unreadDynamicCnt);
                        } else {
                            unreadListener.onFailure(status, "程序异常");
                        }
                    }
                });
    }

    public void loadComments(final int page) {
        Map<String, String> params = new HashMap<>();

        params.put("method_name", "get_comments_by_uid");
        params.put("page", page + "");

        // Shared params are merged last, so they can override method_name and page.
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
                        listener.onFailure(page, code, "网络连接有误");
                    }

                    @Override
                    public void onStringSuccess(int code, String string) {
                        ArrayList<LkComment> comments = new ArrayList<>();
                        JsonObject jsonObj = JsonParser.parseString(string).getAsJsonObject();

                        // A missing key or an explicit JSON null counts as empty. An empty array
                        // goes to onCommentsLoaded with an empty list, and no status field is checked.
                        if (jsonObj.get("comments") == null || jsonObj.get("comments").isJsonNull()){
                            Log.e("-----", "没有数据");
                            listener.onEmpty(page, code);
                        }else {
                            for (JsonElement comment: jsonObj.getAsJsonArray("comments")){

                                // Entries for which parseComment returns null are dropped, so the
                                // list can be shorter than the array.
                                LkComment LkComment = BeanJsonParser.parseComment(comment, 104);
                                if (LkComment != null) {
                                    comments.add(LkComment);
                                }
                            }

                            listener.onCommentsLoaded(page, comments);
                        }
                    }
                });
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public void setUnreadListener(UnreadCountListener unreadListener) {
        this.unreadListener = unreadListener;
    }

    public void setOnLoadMessageListener(CommentListener listener) {
        this.listener = listener;
    }

    private UnreadCountListener unreadListener;

    private CommentListener listener;

    public interface UnreadCountListener {
        void onUnreadCountLoaded(int unreadCommentCnt, int unreadDynamicCnt);

        void onFailure(int code, String message);
    }

    public interface CommentListener {
        void onCommentsLoaded(int page, ArrayList<LkComment> comments);

        void onFailure(int page, int code, String message);

        void onEmpty(int page, int code);
    }
}
