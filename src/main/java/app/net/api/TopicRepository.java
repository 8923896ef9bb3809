/*
 * Sends topic-related requests and delivers each outcome to a listener kept for that operation:
 * tab labels, topics by tag, collecting, liking, comments and comment replies. Every public
 * operation builds a parameter map with a method_name and its arguments and merges extraParams
 * last. It then posts the map asynchronously through the app's HTTP helper to either the diary or
 * the scenic API URL and returns at once. Listeners are set through the setter methods and are
 * called without null checks, so each must be registered before its operation's reply arrives.
 */
package app.net.api;

import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.DetailTopicsBean;
import com.belbenex.lvke.bean.ScenicTypeBean;
import com.belbenex.lvke.bean.TopicCommentsDetailBean;
import com.belbenex.lvke.bean.TopicsBean;
import com.belbenex.lvke.bean.TopicsCommentsBean;
import com.belbenex.lvke.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import app.http.HttpManager;
import app.http.callback.BeanCallback;
import app.http.callback.JsonObjectCallback;

public class TopicRepository {

    /**
     * Optional shared parameters added to every request after the fixed keys, so a matching key
     * overrides them; null means none.
     */
    private HashMap<String, String> extraParams;

    /**
     * One listener per operation; each setter replaces the previous one, so a repository has a
     * single receiver for each kind of result.
     */
    private TopicTypeListListener typeListListener;
    private TopicsTagsListener tagsListener;
    private CollectTopicsListener collectListener;
    private SendCommentListener sendCommentListener;
    private ReplyCommentListener replyListener;
    private LoadTopicCommentsListener loadCommentsListener;
    private TopicLikeListener likeListener;
    private TopicCommentReplyListener commentReplyListener;

    /**
     * Every request goes through the application-wide helper obtained from App; nothing is cached
     * in this class.
     */
    private HttpManager requestClient() {
        return App.getInstance().getApiHelper();
    }

    public void setExtraParams(HashMap<String, String> extraParams) {
        this.extraParams = extraParams;
    }

    public void setOnGetTopicTypeListListener(TopicTypeListListener listener) {
        typeListListener = listener;
    }
    public void setOnGetTopicsTagsListener(TopicsTagsListener listener) {
        tagsListener = listener;
    }
    public void setOnCollectTopicsListener(CollectTopicsListener listener) {
        collectListener = listener;
    }
    public void setOnSendCommentListener(SendCommentListener listener) {
        sendCommentListener = listener;
    }
    public void setOnReplyCommentListener(ReplyCommentListener listener) {
        replyListener = listener;
    }
    public void setOnLoadTopicCommentsListener(LoadTopicCommentsListener listener) {
        loadCommentsListener = listener;
    }
    public void setOnTopicLikeListener(TopicLikeListener listener) {
        likeListener = listener;
    }
    public void setOnGetTopicCommentReplyListener(TopicCommentReplyListener listener) {
        commentReplyListener = listener;
    }

    /**
     * Success needs status 1 and at least one tab. An empty tab list goes to onTabsEmpty, and any
     * other status or a null bean goes to onTabsError with the response code.
     */
    public void loadTabLabels() {
        HashMap<String, String> param = new HashMap<>();
        param.put("method_name", "tab_label");
        if (extraParams != null) {
            param.putAll(extraParams);
        }
        requestClient()
                .postRequest()
                .setUrl(AppConfig.diaryApiUrl)
                .setParams(param)
                .setTag(this)
                .enqueue(new BeanCallback<ScenicTypeBean>() {
                    @Override
                    public void onBeanSuccess(int code, ScenicTypeBean content) {
                        if (content != null) {
                            if (content.status == 1) {
                                ArrayList<ScenicTypeBean.TabsBean> tabsBeans = content.tabs;
                                if (tabsBeans.size() > 0) {
                                    typeListListener.onTabsLoaded(tabsBeans);
                                } else {
                                    typeListListener.onTabsEmpty(code, "没有数据");
                                }
                            } else {
                                typeListListener.onTabsError(code, "程序错误");
                            }
                        } else {
                            typeListListener.onTabsError(code, "程序错误");
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        typeListListener.onTabsError(code, "网络连接有误");
                    }
                });
    }

    /**
     * Posts to the scenic API with a fixed channel_id of "h5" and the tag sent as sub_tag. Page is
     * final so the callback can echo it, e.g. page 3 is reported back as 3 whatever the result. A
     * null or empty featured list is reported as empty.
     */
    public void loadTopicsByTag(final int page, String tag) {
        HashMap<String, String> param = new HashMap<>();
        param.put("method_name", "tv_topic_list");
        param.put("channel_id", "h5");
        param.put("sub_tag", tag);
        param.put("page", page+"");
        if (extraParams != null) {
            param.putAll(extraParams);
        }
        requestClient()
                .postRequest()
                .setUrl(AppConfig.scenicApiUrl)
                .setParams(param)
                .setTag(this)
                .enqueue(new BeanCallback<TopicsBean>() {
                    @Override
                    public void onBeanSuccess(int code, TopicsBean content) {
                        ArrayList<TopicsBean.FeaturedBean> featuredBeans = content.featured;
                        if (featuredBeans != null && featuredBeans.size() > 0) {
                            tagsListener.onTopicsLoaded(page, featuredBeans);
                        } else {
                            tagsListener.onTopicsEmpty(page, "没有数据");
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        tagsListener.onTopicsError(page, code, "网络连接有误");
                    }
                });
    }

    /**
     * Collects a topic with type "1" and writes the outcome into the given travelBean's is_collect
     * field before notifying collectListener, so the caller already sees the updated flag inside
     * its callback.
     */
    public void collectTopic(final DetailTopicsBean.TravelBean travelBean, String id) {
        HashMap<String, String> param = new HashMap<>();
        param.put("method_name", "collect_v2");
        param.put("oid", id);
        param.put("type", "1");
        if (extraParams != null) {
            param.putAll(extraParams);
        }
        requestClient()
                .postRequest()
                .setUrl(AppConfig.diaryApiUrl)
                .setParams(param)
                .setTag(this)
                .enqueue(new JsonObjectCallback() {
                    @Override
                    public void onJsonSuccess(int code, JSONObject content) {
                        String msg = "程序异常";
                        int status = 0;
                        // If content is null, the empty catch keeps status 0 and the default
                        // message, which leads to the error branch.
                        try {
                            status = content.optInt("status");
                            msg = content.optString("msg");
                        } catch (Exception e){}
                        // Any positive status and the specific status -2 both count as collected
                        // and set is_collect to "1". Every other value, including a missing status
                        // read as 0, sets "0" and passes the status itself as the error code, e.g.
                        // status -1 gives onCollectError(-1, msg).
                        if (status > 0) {
                            travelBean.is_collect = "1";
                            collectListener.onCollectSuccess(msg);
                        } else if (status == -2) {
                            travelBean.is_collect = "1";
                            collectListener.onCollectSuccess(msg);
                        } else {
                            travelBean.is_collect = "0";
                            collectListener.onCollectError(status, msg);
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        collectListener.onCollectError(code, "网络连接有误");
                    }
                });
    }

    /**
     * Posts a comment for oid within cid, and its results go to replyListener rather than
     * sendCommentListener. Status defaults to 0 when absent, so only an explicit 1 succeeds, and a
     * server-side failure reports code 0 instead of the response code.
     */
    public void sendComment(String oid, String cid, String text) {
        HashMap<String, String> param = new HashMap<>();
        param.put("method_name", "comment_virtual_organize");
        param.put("oid", oid);
        param.put("cid", cid);
        param.put("comment", text);
        if (extraParams != null) {
            param.putAll(extraParams);
        }
        requestClient()
                .postRequest()
                .setUrl(AppConfig.scenicApiUrl)
                .setParams(param)
                .setTag(this)
                .enqueue(new JsonObjectCallback() {
                    @Override
                    public void onJsonSuccess(int code, JSONObject content) {
                        String msg = content.optString("msg");
                        int status = content.optInt("status", 0);
                        if (status == 1) {
                            replyListener.onReplySuccess(msg);
                        } else {
                            replyListener.onReplyError(0, msg);
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        replyListener.onReplyError(code, "网络连接有误");
                    }
                });
    }

    /**
     * Uses the same method_name as sendComment but sends cid as the oid value and no cid key. Its
     * results go to sendCommentListener, and a server-side failure reports the response code.
     */
    public void replyComment(String cid, String text) {
        HashMap<String, String> param = new HashMap<>();
        param.put("method_name", "comment_virtual_organize");
        param.put("oid", cid);
        param.put("comment", text);
        if (extraParams != null) {
            param.putAll(extraParams);
        }
        requestClient()
                .postRequest()
                .setUrl(AppConfig.scenicApiUrl)
                .setParams(param)
                .setTag(this)
                .enqueue(new JsonObjectCallback() {
                    @Override
                    public void onJsonSuccess(int code, JSONObject content) {
                        String msg = content.optString("msg");
                        int status = content.optInt("status");
                        if (status == 1) {
                            sendCommentListener.onSendCommentSuccess(msg);
                        } else {
                            sendCommentListener.onSendCommentError(code, msg);
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        sendCommentListener.onSendCommentError(code, "网络连接有误");
                    }
                });
    }

    /**
     * Loads one page of comments for oid. The page is captured by the callback and echoed
     * unchanged, and a null or empty comments list gives onCommentsEmpty with that page.
     */
    public void loadTopicComments(int page, String oid) {
        HashMap<String, String> param = new HashMap<>();
        param.put("method_name", "topic_comment_list");
        param.put("oid", oid);
        param.put("page", page+"");
        if (extraParams != null) {
            param.putAll(extraParams);
        }
        requestClient()
                .postRequest()
                .setUrl(AppConfig.scenicApiUrl)
                .setParams(param)
                .setTag(this)
                .enqueue(new BeanCallback<TopicsCommentsBean>() {
                    @Override
                    public void onBeanSuccess(int code, TopicsCommentsBean content) {
                        ArrayList<TopicsCommentsBean.CommentsBean> list = content.comments;
                        if (list != null && list.size() > 0) {
                            loadCommentsListener.onCommentsLoaded(page, list);
                        } else {
                            loadCommentsListener.onCommentsEmpty(page, "没有评论");
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        loadCommentsListener.onCommentsError(page, code, "网络连接有误");
                    }
                });
    }

    /**
     * Likes a topic with type "topic". As in collectTopic, a null body leaves status 0 and the
     * default message. Only status exactly 1 counts as success, and any other status is passed on
     * as the error code.
     */
    public void likeTopic(String oid) {
        HashMap<String, String> param = new HashMap<>();
        param.put("method_name", "xihuan_v2");
        param.put("oid", oid);
        param.put("type", "topic");
        if (extraParams != null) {
            param.putAll(extraParams);
        }
        requestClient()
                .postRequest()
                .setUrl(AppConfig.diaryApiUrl)
                .setParams(param)
                .setTag(this)
                .enqueue(new JsonObjectCallback() {
                    @Override
                    public void onJsonSuccess(int code, JSONObject content) {
                        String msg = "程序异常";
                        int status = 0;
                        try {
                            status = content.optInt("status");
                            msg = content.optString("msg");
                        } catch (Exception e){}
                        if (status == 1) {
                            likeListener.onLikeSuccess(msg);
                        } else {
                            likeListener.onLikeError(status, msg);
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        likeListener.onLikeError(code, "网络连接有误");
                    }
                });
    }

    /**
     * Uses the same topic_comment_list method as loadTopicComments with a cid added, and parses
     * the reply as the replies of that one comment.
     */
    public void loadCommentReplies(final int page, String cid, String oid) {
        HashMap<String, String> param = new HashMap<>();
        param.put("method_name", "topic_comment_list");
        param.put("cid", cid);
        param.put("oid", oid);
        param.put("page", page+"");
        if (extraParams != null) {
            param.putAll(extraParams);
        }
        requestClient()
                .postRequest()
                .setUrl(AppConfig.scenicApiUrl)
                .setParams(param)
                .setTag(this)
                .enqueue(new BeanCallback<TopicCommentsDetailBean>() {
                    @Override
                    public void onBeanSuccess(int code, TopicCommentsDetailBean content) {
                        // Only status 1 is handled; for any other status no listener method is
                        // called, so the caller hears of neither success nor error.
                        if (content.status == 1) {
                            ArrayList<TopicCommentsDetailBean.CommentBean.CmtsBean> dataList = content.comment.cmts;
                            if (dataList != null && dataList.size() > 0) {
                                commentReplyListener.onCommentRepliesLoaded(page, dataList);
                            } else {
                                commentReplyListener.onCommentRepliesEmpty(page, "没有更多了~");
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        commentReplyListener.onCommentRepliesError(page, code,"网络连接有误");
                    }
                });
    }

    public interface TopicTypeListListener {
        void onTabsLoaded(ArrayList<ScenicTypeBean.TabsBean> list);
        void onTabsEmpty(int code, String msg);
        void onTabsError(int code, String msg);
    }

    /**
     * The page passed back is always the page that was requested, not the following one, despite
     * the parameter name.
     */
    public interface TopicsTagsListener {
        void onTopicsLoaded(int nextPage, ArrayList<TopicsBean.FeaturedBean> list);
        void onTopicsEmpty(int page, String msg);
        void onTopicsError(int page, int code, String msg);
    }

    public interface CollectTopicsListener {
        void onCollectSuccess(String msg);
        void onCollectError(int code, String msg);
    }

    public interface SendCommentListener {
        void onSendCommentSuccess(String msg);
        void onSendCommentError(int code, String msg);
    }

    public interface ReplyCommentListener {
        void onReplySuccess(String msg);
        void onReplyError(int code, String msg);
    }

    /**
     * As with the topic list, nextPage receives the requested page unchanged.
     */
    public interface LoadTopicCommentsListener {
        void onCommentsLoaded(int nextPage, ArrayList<TopicsCommentsBean.CommentsBean> dataList);
        void onCommentsEmpty(int nextPage, String msg);
        void onCommentsError(int nextPage, int code, String msg);
    }

    public interface TopicLikeListener {
        void onLikeSuccess(String msg);
        void onLikeError(int code, String msg);
    }

    /**
     * Called only for network errors or for replies with status 1.
     */
    public interface TopicCommentReplyListener {
        void onCommentRepliesLoaded(int nextPage, ArrayList<TopicCommentsDetailBean.CommentBean.CmtsBean> dataList);
        void onCommentRepliesEmpty(int nextPage, String msg);
        void onCommentRepliesError(int nextPage, int code, String msg);
    }

}
