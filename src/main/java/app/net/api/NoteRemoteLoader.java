/*
 * Fetches note-related data from the diary API (like lists, travel notes, comments, comment
 * replies and per-year note statistics) and posts reports. Each public load or report method
 * builds a parameter map with its own method_name, merges the shared commonParams into it, and
 * enqueues a POST request. The response callback parses the body with Gson, or with org.json for
 * reports, into bean objects and hands the result to the listener registered for that kind of
 * request. The callbacks read the listener fields directly when a response arrives, so the
 * matching setter must be called before the request is made.
 */
package app.net.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.NotesStatisItemsBean;
import com.belbenex.lvke.bean.NotesYearsStatisBean;
import com.belbenex.lvke.bean.base.LkComment;
import com.belbenex.lvke.bean.base.LkLikedItem;
import com.belbenex.lvke.bean.base.LkNote;
import com.belbenex.lvke.bean.base.LkUser;
import com.belbenex.lvke.utils.AppConfig;

import app.zalderia.json.BeanJsonParser;
import app.zalderia.json.JsonFieldReader;
import app.http.callback.JsonObjectCallback;
import app.http.callback.StringResponseListener;
import app.http.request.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class NoteRemoteLoader {

    private UpdateNotesListener updateListener;
    private CommentsListener commentsListener;
    private CommentReplyListListener commentReplyListener;
    private UserStatisListener statisListener;
    private ReportNoteListener reportListener;
    /**
     * Extra parameters merged into every request after the method-specific ones, so on a key clash
     * the common value replaces the local one; for example a common "page" would override the page
     * argument. When null, nothing is merged.
     */
    private HashMap<String, String> commonParams;
    private LikeUserListener likeUserListener;

    public void setOnGetLikeUserListener(LikeUserListener listener) {
        this.likeUserListener = listener;
    }

    public void setOnUpdateNotesListener(UpdateNotesListener listener) {
        this.updateListener = listener;
    }

    public void setOnGetCommentsListener(CommentsListener listener) {
        commentsListener = listener;
    }

    public void setOnGetCommentReplyListListener(CommentReplyListListener listener) {
        commentReplyListener = listener;
    }

    public void setOnGetUserNotesStatisticListener(UserStatisListener listener) {
        statisListener = listener;
    }

    public void setOnReportNoteListener(ReportNoteListener listener) {
        reportListener = listener;
    }


    /**
     * Keeps the caller's map reference, so changes the caller later makes to that map appear in
     * every request built afterwards.
     */
    public void setCommonParams(HashMap<String, String> params) {
        commonParams = params;
    }

    /**
     * 加载点赞列表
     * @param note_id       notes文章的id
     * @param page          分页页数
     * @param pagesize      分页一页加载的个数
     */
    public void loadLikeUsers(String note_id, final int page, int pagesize) {
        // Asks for one page of users who liked note_id; page is carried into every callback so the
        // listener can tell which page answered.
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name","read_like_users_v3");
        params.put("note_id", note_id);
        params.put("page", page + "");
        params.put("pageSize", pagesize + "");
        if (commonParams != null) {
            params.putAll(commonParams);
        }

        HttpRequest request = App.getInstance().getApiHelper().postRequest();
        request.setUrl(AppConfig.diaryApiUrl);
        request.setParams(params);
        request.setTag(this);
        request.enqueue(new StringResponseListener() {
            @Override
            public void onStringSuccess(int code, String body) {
                ArrayList<LkLikedItem> list = new ArrayList<>();
                // Everything below runs inside the try, so a malformed body, a missing field or a
                // wrong type ends in onLikeUsersError with the same page.
                try {
                    JsonObject data = JsonParser.parseString(body)
                            .getAsJsonObject();
                    JsonElement first = data.get("liked_users");
                    // A missing liked_users key leaves first null and throws here, which lands in
                    // the catch; an explicit JSON null goes to onNoLikeUsers instead.
                    if (!first.isJsonNull() && !"".equals(first.toString()) && first.toString() != null) {
                        JsonArray likes = data.getAsJsonArray("liked_users");
                        for (JsonElement like : likes) {
                            LkLikedItem item = new LkLikedItem();
                            JsonElement user = like.getAsJsonObject().get("user");
                            LkUser lkUser = BeanJsonParser.parseUser(user);
                            // The user is set only when parseUser returns non-null, but log_time
                            // is required: getAsString on a missing key throws and fails the whole
                            // page.
                            if (lkUser != null) item.setUser(lkUser);
                            String date = like.getAsJsonObject().get("log_time").getAsString();
                            if (date != null) item.setDateTime(date);
                            list.add(item);
                        }
                        // An empty array still reports loaded with an empty list, not the no-data
                        // callback.
                        likeUserListener.onLikeUsersLoaded(page, list);
                    } else {
                        likeUserListener.onNoLikeUsers(page);
                    }
                } catch (Exception e) {
                    likeUserListener.onLikeUsersError(page, code, "程序异常");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String msg) {
                likeUserListener.onLikeUsersError(page, code, "网络连接有误");
            }
        });

    }

    /**
     * Requests one page of notes for travel_id; onNotesError receives the response code but not
     * the page, unlike the other callbacks.
     */
    public void loadTravelNotes(final int page, String travel_id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name","travel_notes_v3");
        params.put("travel_id", travel_id);
        params.put("page", page + "");
        if (commonParams != null) {
            params.putAll(commonParams);
        }

        HttpRequest request = App.getInstance().getApiHelper().postRequest();
        request.setUrl(AppConfig.diaryApiUrl);
        request.setParams(params);
        request.setTag(this);
        request.enqueue(new StringResponseListener() {
            @Override
            public void onStringSuccess(int code, String body) {
                try {

                    // The status check runs on the raw body before it is parsed here, so a
                    // rejected status gives the same message as a parse failure.
                    if (!JsonFieldReader.isStatusOk(body)) {
                        updateListener.onNotesError(code, "程序异常");
                        return;
                    }

                    JsonObject data = JsonParser.parseString(body)
                            .getAsJsonObject();
                    ArrayList<LkNote> items = new ArrayList<>();

                    // A JSON null notes field means no data; a missing key throws instead and
                    // reaches onNotesError through the catch.
                    if (data.get("notes").isJsonNull()) {
                        updateListener.onNotesNoData(page);
                        return;
                    }

                    JsonArray array = data.getAsJsonArray("notes");
                    if (array == null || !array.isJsonArray()) {
                        updateListener.onNotesNoData(page);
                        return;
                    }

                    for (JsonElement element : array) {
                        // Each element is added exactly as parseNote returns it, with no null
                        // filtering, unlike the comment loaders.
                        LkNote note = BeanJsonParser.parseNote(element);
                        items.add(note);
                    }

                    // An empty array arrives here as a loaded page with an empty list.
                    updateListener.onNotesLoaded(page, items);
                } catch (Exception e) {
                    updateListener.onNotesError(code, "程序异常");
                }
            }

            @Override
            public void onError(int code, String msg) {
                updateListener.onNotesError(code, "网络连接有误");
            }
        });
    }

    /** 加载评论回复列表
     * @param did 笔记id
     * @param cid 评论id
     * @param page 分页加载 页数
     */
    public void loadCommentReplies(String did, String cid, final int page) {
        // The comment_type "reply" value turns the shared readComment_v3 call into a request for
        // replies to comment cid on note did.
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name","readComment_v3");
        params.put("comment_type", "reply");
        params.put("did", did);  //下载的是这篇旅课评论的回复
        params.put("cid", cid);
        params.put("page", page + "");

        if (commonParams != null) {
            params.putAll(commonParams);
        }

        HttpRequest request = App.getInstance().getApiHelper().postRequest();
        request.setUrl(AppConfig.diaryApiUrl);
        request.setParams(params);
        request.setTag(this);
        request.enqueue(new StringResponseListener() {
            @Override
            public void onStringSuccess(int code, String body) {
                try {
                    ArrayList<LkComment> comments = new ArrayList<>();
                    // The comments parsed below are all linked to this bare note, which holds only
                    // the id.
                    LkNote note = new LkNote();
                    note.setId(did);

                    JsonObject data = JsonParser.parseString(body)
                            .getAsJsonObject();
                    // When the replied-to comment is present it is added first, so index 0 of the
                    // delivered list is the parent and replies follow it; a missing key throws and
                    // ends in onReplyError.
                    if (!data.get("replied_comment").isJsonNull()){
                        //被回复的评论
                        JsonElement cmt = data.get("replied_comment");
                        if (cmt != null) {
                            LkComment comment = BeanJsonParser.parseCommentForNote(note, cmt, 104);
                            if (comment != null) {
                                comments.add(comment);
                            }
                        }
                    }

                    // comment_count is required and is passed through as replyCount; it is not
                    // recomputed from the list, which may also hold the parent comment.
                    int count = data.get("comment_count").getAsInt();
                    //评论的 回复
                    if (data.get("comments").isJsonNull()) {
                        // After onNoReplies, execution still reaches onRepliesLoaded below, which
                        // then carries only the replied-to comment, if there was one.
                        commentReplyListener.onNoReplies(page);
                    } else {
                        JsonArray array = data.getAsJsonArray("comments");
                        for (JsonElement element : array) {
                            // Replies for which parseCommentForNote returns null are dropped, so
                            // the list can be shorter than the server array.
                            LkComment comment = BeanJsonParser.parseCommentForNote(note, element, 104);
                            if (comment != null) {
                                comments.add(comment);
                            }
                        }

                    }
                    commentReplyListener.onRepliesLoaded(page, count, comments);

                } catch (Exception e) {
                    commentReplyListener.onReplyError(page, code, "程序异常");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String msg) {
                commentReplyListener.onReplyError(page, code, "网络连接有误");
            }
        });
    }

    /** 加载评论列表
     * @param did 笔记id
     * @param page 分页加载 页数
     */
    public void loadComments(String did, final int page) {
        // Without comment_type this readComment_v3 call returns the top-level comments of note
        // did.
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name","readComment_v3");
        params.put("did", did);
        params.put("page", page + "");
        if (commonParams != null) {
            params.putAll(commonParams);
        }

        HttpRequest request = App.getInstance().getApiHelper().postRequest();
        request.setUrl(AppConfig.diaryApiUrl);
        request.setParams(params);
        request.setTag(this);
        request.enqueue(new StringResponseListener() {
            @Override
            public void onStringSuccess(int code, String body) {
                try {
                    ArrayList<LkComment> comments = new ArrayList<>();

                    JsonObject data = JsonParser.parseString(body)
                            .getAsJsonObject();

                    // The status must be exactly 1; any other value is passed to the listener as
                    // the code, so status 0 gives onCommentsError(page, 0, ...).
                    int status = data.get("status").getAsInt();
                    if (status != 1) {
                        commentsListener.onCommentsError(page, status, "操作失败");
                        return;
                    }

                    String count = "";
                    String likes = "";
                    // Both counts are optional and default to empty strings. They are sent before
                    // the list callbacks, so the listener gets the counts even when the page has
                    // no comments.
                    if (data.get("comment_count") != null) count = data.get("comment_count").getAsString();
                    if (data.get("likes_cnt") != null) likes = data.get("likes_cnt").getAsString();
                    commentsListener.onCommentCountLoaded(count, likes);

                    if (data.get("comments").isJsonNull()) {
                        commentsListener.onNoComments(page);
                    } else {
                        // The note object is built only when there are comments to attach it to.
                        LkNote note = new LkNote();
                        note.setId(did);
                        JsonArray array = data.getAsJsonArray("comments");
                        for (JsonElement element : array ) {
                            LkComment comment = BeanJsonParser.parseCommentForNote(note, element, 104);
                            if (comment != null) {
                                comments.add(comment);
                            }
                        }
                        commentsListener.onCommentsLoaded(page, comments);
                    }

                } catch (Exception e) {
                    commentsListener.onCommentsError(page, code, "程序异常");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String msg) {
                commentsListener.onCommentsError(page, code, "网络连接有误");
            }
        });
    }

    /** 加载某人的主页展示里的笔记统计数据
     * @param uid 用户id
     */
    public void loadUserNotesStatistic( String uid) {
        // Loads the per-year note statistics shown on user uid's home page; this call takes no
        // page.
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name","user_notes_statistics");
        params.put("uid", uid);
        if (commonParams != null) {
            params.putAll(commonParams);
        }

        HttpRequest request = App.getInstance().getApiHelper().postRequest();
        request.setUrl(AppConfig.diaryApiUrl);
        request.setParams(params);
        request.setTag(this);
        request.enqueue(new StringResponseListener() {
            @Override
            public void onStringSuccess(int code, String body) {
                ArrayList<NotesYearsStatisBean> statis = new ArrayList<>();
                try {
                    JsonObject data = JsonParser.parseString(body)
                            .getAsJsonObject();

                    // A JSON null years_statis reports no data; a missing key throws and is
                    // reported as onStatisError instead.
                    if (data.get("years_statis").isJsonNull()) {
                        statisListener.onStatisNoData(code, "没有数据");
                        return;
                    }
                    JsonArray array = data.getAsJsonArray("years_statis");
                    if (array == null) {
                        statisListener.onStatisNoData(code, "没有数据");
                        return;
                    }
                    // Each year entry needs both title and value. If either is missing, the
                    // exception turns the whole response into onStatisError rather than skipping
                    // that year.
                    for (JsonElement element : array) {
                        ArrayList<NotesStatisItemsBean> items = new ArrayList<>();
                        String title = element.getAsJsonObject().get("title").getAsString();
                        String value = element.getAsJsonObject().get("value").getAsString();

                        NotesYearsStatisBean years = new NotesYearsStatisBean();
                        years.setTitle(title);
                        years.setValue(value);

                        JsonObject object = element.getAsJsonObject();
                        JsonElement item = object.get("statis_items");
                        // A JSON null statis_items leaves that year with an empty items list; the
                        // year itself is still added.
                        if (!item.isJsonNull() && item.toString() != null) {
                            JsonArray items_array = object.getAsJsonArray("statis_items");
                            if (items_array == null) return;
                            for (JsonElement itemEle : items_array) {
                                String itemTitle = itemEle.getAsJsonObject().get("title").getAsString();
                                String itemValue = itemEle.getAsJsonObject().get("value").getAsString();
                                // Each item requires title, value and type, all read as strings.
                                String itemType = itemEle.getAsJsonObject().get("type").getAsString();
                                NotesStatisItemsBean bean = new NotesStatisItemsBean();
                                bean.setTitle(itemTitle);
                                bean.setValue(itemValue);
                                bean.setType(itemType);
                                items.add(bean);
                            }
                        }
                        years.setStatis_items(items);

                        statis.add(years);
                    }
                    // The response code, not a page, is the first argument here, because
                    // statistics are not paged.
                    statisListener.onStatisLoaded(code, statis);
                } catch (Exception e) {
                    statisListener.onStatisError(code, "程序异常");
                }
            }

            @Override
            public void onError(int code, String msg) {
                statisListener.onStatisError(code, "网络连接有误");
            }
        });
    }

    /**
     * 举报
     * 优先评论ID
     */
    public void reportNote(String note_id, String cid, String tag) {
        // Only one target id is sent. reportNote("n1", "c9", t) sends cid=c9 alone, while
        // reportNote("n1", "", t) or a null cid sends note_id=n1.
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name","report");
        if (cid == null || "".equals(cid))  {
            params.put("note_id", note_id);
        } else {
            params.put("cid", cid);
        }
        params.put("tag", tag);

        if (commonParams != null) {
            params.putAll(commonParams);
        }

        HttpRequest request = App.getInstance().getApiHelper().postRequest();
        request.setUrl(AppConfig.diaryApiUrl);
        request.setParams(params);
        request.setTag(this);
        // This uses the org.json callback. optInt yields 0 when status is absent or not numeric,
        // and that goes to onReportError.
        request.enqueue(new JsonObjectCallback() {

            @Override
            public void onJsonSuccess(int code, JSONObject json) {
                int status = json.optInt("status");
                if (status == 1) {
                    reportListener.onReportSuccess();
                } else {
                    reportListener.onReportError();
                }
            }

            @Override
            public void onError(int code, String msg) {
                // A network failure and a rejected report both arrive as the same argument-free
                // onReportError.
                reportListener.onReportError();
            }
        });
    }


    /**
     * Callbacks for loadTravelNotes; an empty but present notes array arrives through
     * onNotesLoaded, not onNotesNoData.
     */
    public interface UpdateNotesListener{
        void onNotesLoaded(int page, ArrayList<LkNote> notes);
        void onNotesError(int code, String msg);
        void onNotesNoData(int page);
    }

    /**
     * On a status-1 response, onCommentCountLoaded fires before either onCommentsLoaded or
     * onNoComments.
     */
    public interface CommentsListener{
        void onCommentsLoaded(int page, ArrayList<LkComment> comments);
        void onCommentsError(int page, int code, String msg);
        void onNoComments(int page);
        void onCommentCountLoaded(String commentCount, String likesCount);
    }

    /**
     * replyCount is the server's comment_count. replies may start with the comment being replied
     * to.
     */
    public interface CommentReplyListListener{
        void onRepliesLoaded(int page, int replyCount, ArrayList<LkComment> replies);
        void onReplyError(int page, int code, String msg);
        void onNoReplies(int page);
    }

    public interface UserStatisListener{
        void onStatisLoaded(int code, ArrayList<NotesYearsStatisBean> years);
        /**网络数据加载到了，然后数据是空的*/
        void onStatisNoData(int code, String msg);
        /**网络加载或解析出错了*/
        void onStatisError(int code, String msg);
    }

    public interface ReportNoteListener{
        void onReportSuccess();
        void onReportError();
    }

    /**
     * onNoLikeUsers fires only when liked_users is JSON null; an empty array comes through
     * onLikeUsersLoaded.
     */
    public interface LikeUserListener{
        void onLikeUsersLoaded(int page, ArrayList<LkLikedItem> items);
        void onLikeUsersError(int page, int code, String msg);
        void onNoLikeUsers(int page);
    }

}
