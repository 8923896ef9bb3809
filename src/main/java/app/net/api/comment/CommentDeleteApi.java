/*
 * Deletes a comment on the server by its id and reports the result to a DeleteCommentListener.
 * deleteComment posts "delete_comment" with the comment id and any extras from setExtraParams. The
 * string response is then parsed with Gson. Status 1 hands the same LkComment object that was
 * passed in to onDeleteSuccess, along with the server message. Any other status is passed on as
 * the error code.
 */
package app.net.api.comment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.base.LkComment;
import com.belbenex.lvke.utils.AppConfig;

import java.util.HashMap;

import app.http.callback.StringResponseListener;
import app.http.request.HttpRequest;

public class CommentDeleteApi {

    private HashMap<String, String> extraParams;
    private DeleteCommentListener listener;

    public void deleteComment(LkComment comment) {
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "delete_comment");
        params.put("cid", comment.getId() + "");
        if (extraParams != null) {
            params.putAll(extraParams);
        }
        HttpRequest request = App.getInstance().getApiHelper().postRequest();
        request.setUrl(AppConfig.diaryApiUrl);
        request.setParams(params);
        request.setTag(this);
        request.enqueue(new StringResponseListener() {
                    @Override
                    public void onError(int code, String errorMsg) {
                        listener.onDeleteError(code, "网络连接有误");
                    }

                    @Override
                    public void onStringSuccess(int code, String result) {
                        // Any parse problem lands in the catch and is reported with the HTTP code.
                        // This includes a body that is not a JSON object or lacks status or msg.
                        // An exception thrown by the listener's own success or error handler lands
                        // there too and leads to a second callback.
                        try {
                            JsonObject json = JsonParser.parseString(result).getAsJsonObject();
                            int status = json.get("status").getAsInt();
                            String msg = json.get("msg").getAsString();
                            if (status == 1) {
                                listener.onDeleteSuccess(comment, msg);
                            } else {
                                listener.onDeleteError(status, msg);
                            }
                        } catch (Exception e) {
                            listener.onDeleteError(code, "程序异常");
                        }
                    }

                });
    }

    public void setExtraParams(HashMap<String, String> extraParams) {
        this.extraParams = extraParams;
    }

    public void setOnDeleteCommentListener(DeleteCommentListener listener) {
        this.listener = listener;
    }

    public interface DeleteCommentListener {
        public void onDeleteSuccess(LkComment comment, String msg);

        public void onDeleteError(int code, String errorMsg);

    }

}
