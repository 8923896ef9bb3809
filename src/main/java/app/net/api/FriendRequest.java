/*
 * Sends friend and follow-group calls to the diary API and hands each parsed result to a listener
 * that the caller registers beforehand. Every public request method builds a parameter map keyed
 * by method_name and merges extraParams last. It then posts the map through the app's shared
 * HttpManager, tagged with this object, and the answer arrives asynchronously through one of five
 * listener interfaces. Each request method reports to its own listener field, so that listener
 * must be set before the call; operateFriendGroup also reads operationType, which setOperationType
 * must fill first. Network errors reach the listener with a fixed network-error message, and most
 * parse problems arrive with a fixed program-error message.
 */
package app.net.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.base.LkFriendGroupBean;
import com.belbenex.lvke.utils.AppConfig;

import app.zalderia.json.BeanJsonParser;
import app.http.HttpManager;
import app.http.callback.JsonObjectCallback;
import app.http.callback.StringResponseListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class FriendRequest
{
    /**
     * Selects the group operation in operateFriendGroup: 201, 202 and 203 map to delete_group,
     * modify_group and new_group. It stays 0 until setOperationType is called.
     */
    private int operationType;
    /**
     * Merged into every request's map after the fixed keys, so an entry here with the same key,
     * such as method_name or op, replaces the value the method set.
     */
    private HashMap<String, String> extraParams;

    private FriendGroupOperateListener operateListener;
    private FriendGroupListListener friendGroupListListener;
    private FriendGroupUsersListener friendGroupUsersListener;
    private FollowCountListener followCountListener;
    private MarkFriendListener markFriendListener;

    /**
     * Returns the application-wide HttpManager; some methods below reach the same helper through
     * App directly, with the same effect.
     */
    private HttpManager getRequestHub()
    {
        return App.getInstance().getApiHelper();
    }

    /**
     * Posts member_friend_count and reports the follow and fan totals to followCountListener,
     * which must be set first.
     */
    public void loadFriendCount()
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "member_friend_count");
        if (extraParams != null)
            params.putAll(extraParams);

        getRequestHub().postRequest().setUrl(AppConfig.diaryApiUrl).setParams(params).setTag(this).enqueue(new JsonObjectCallback()
        {
            @Override
            public void onError(int code, String message)
            {
                followCountListener.onCountFailed(code, "网络连接有误");
            }

            @Override
            public void onJsonSuccess(int code, JSONObject json)
            {
                // Only status 1 counts as success. A missing status reads as 0, and missing counts
                // read as 0, so {"status":1} reports 0 follows and 0 fans rather than a failure.
                if (json.optInt("status", 0) == 1)
                {
                    int followCount = json.optInt("follow_cnt", 0);
                    int fansCount = json.optInt("fans_cnt", 0);
                    followCountListener.onCountsLoaded(followCount, fansCount);
                }
                else
                    followCountListener.onCountFailed(0, "程序异常");
            }
        });
    }

    /**
     * 获取分组用户列表
     */
    public void loadGroupUsers(String uid)
    {
        // Sends friend_group with op group_users for the given login_uid; results go to
        // friendGroupUsersListener.
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "friend_group");
        params.put("op", "group_users");
        params.put("login_uid", uid);
        if (extraParams != null)
            params.putAll(extraParams);

        getRequestHub().postRequest().setUrl(AppConfig.diaryApiUrl).setParams(params).setTag(this).enqueue(new StringResponseListener()
        {
            @Override
            public void onError(int code, String message)
            {
                friendGroupUsersListener.onUsersFailed(code, "网络连接有误");
            }

            @Override
            public void onStringSuccess(int code, String response)
            {
                ArrayList<LkFriendGroupBean> beans = new ArrayList<>();
                try
                {
                    // Parses with Gson; a body that is not a JSON object throws and is reported as
                    // a failure by the catch below.
                    JsonObject object = JsonParser.parseString(response).getAsJsonObject();
                    // A JSON null group_users is a failure here, not an empty list. When the key
                    // is absent, Gson's get returns null and the call throws into the catch, which
                    // also reports failure.
                    if (object.get("group_users").isJsonNull())
                    {
                        friendGroupUsersListener.onUsersFailed(code, "程序异常");
                        return;
                    }
                    // getAsJsonArray casts the member, so a non-array value throws
                    // ClassCastException and lands in the catch.
                    JsonArray array = object.getAsJsonArray("group_users");
                    if (array.isJsonArray())
                    {
                        // Each element becomes a LkFriendGroupBean through BeanJsonParser, in
                        // server order. An empty array still reaches onUsersLoaded, with an empty
                        // list.
                        for (JsonElement json : array)
                            beans.add(BeanJsonParser.parseFriendGroup(json));
                        friendGroupUsersListener.onUsersLoaded(beans);
                    }
                    else
                        friendGroupUsersListener.onUsersFailed(code, "程序异常");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    friendGroupUsersListener.onUsersFailed(code, "程序异常");
                }
            }
        });
    }

    /**
     * 获取分组列表
     *
     * @param showDefault 是否显示默认分组
     * @param uid         用户id，用以区分是自己还是别人
     */
    public void loadFriendGroups(boolean showDefault, String uid)
    {

        // Builds the friend_group list call. uid and showDefault only add keys, so an empty uid
        // and false send just method_name and op, plus extraParams.
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "friend_group");
        params.put("op", "list");
        // Only the exact empty string omits friend_uid; a null uid is not equal to "" and is put
        // into the map as a null value.
        if (!"".equals(uid))
        {
            params.put("friend_uid", uid);
        }
        if (showDefault)
        {
            params.put("show_default", "1");
        }
        if (extraParams != null)
            params.putAll(extraParams);

        App.getInstance().getApiHelper().postRequest().setUrl(AppConfig.diaryApiUrl).setParams(params).setTag(this).enqueue(new StringResponseListener()
        {
            @Override
            public void onError(int code, String message)
            {
                friendGroupListListener.onListFailed(code, "网络连接有误");
            }

            @Override
            public void onStringSuccess(int code, String response)
            {
                ArrayList<LkFriendGroupBean> groupBeans = new ArrayList<>();
                try
                {
                    JsonObject jo = JsonParser.parseString(response).getAsJsonObject();
                    // A JSON null prints as "null", so a null friend_groups member routes to
                    // onFriendGroupsEmpty instead of failing. An absent member makes get return
                    // null and throws into the catch.
                    if (jo.get("friend_groups").toString().equals("null"))
                        friendGroupListListener.onFriendGroupsEmpty();
                    else
                    {
                        JsonArray data = jo.getAsJsonArray("friend_groups");
                        if (data.isJsonArray())
                        {
                            // Same element parsing as loadGroupUsers. An empty array still calls
                            // onFriendGroupsLoaded with an empty list rather than
                            // onFriendGroupsEmpty.
                            for (JsonElement json : data)
                                groupBeans.add(BeanJsonParser.parseFriendGroup(json));
                            friendGroupListListener.onFriendGroupsLoaded(groupBeans);
                        }
                        else
                            friendGroupListListener.onListFailed(code, "程序异常");
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    friendGroupListListener.onListFailed(code, "程序异常");
                }
            }
        });
    }

    /**
     * 重命名好友 或 设置分组
     *
     * @param friendUid 好友id
     * @param markName  好友备注
     * @param groupId   好友分组id
     * @param op        操作类型（204 设置备注，205 设置分组）
     */
    public void markFriend(String friendUid, String markName, String groupId, int op)
    {
        // Sends mark_friend for friendUid; op decides which optional keys go along.
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "mark_friend");
        params.put("friend_uid", friendUid);
        // With op 204 only mark_name is added; with 205, group_id and op=set_group are added. Any
        // other op sends only friend_uid.
        if (op == 204)
            params.put("mark_name", markName);
        if (op == 205)
        {
            params.put("group_id", groupId);
            params.put("op", "set_group");
        }
        if (extraParams != null)
            params.putAll(extraParams);

        App.getInstance().getApiHelper().postRequest().setUrl(AppConfig.diaryApiUrl).setParams(params).setTag(this).enqueue(new JsonObjectCallback()
        {
            @Override
            public void onError(int code, String message)
            {
                markFriendListener.onMarkFailed(code, "网络连接有误");
            }

            @Override
            public void onJsonSuccess(int code, JSONObject json)
            {
                int status = 0;
                String msg = "程序异常";
                // org.json getInt and getString throw when a key is missing, so both keys must be
                // present for success. For example, {"status":1} without msg resets status to 0
                // and calls onMarkFailed(0, the default program-error message).
                try
                {
                    status = json.getInt("status");
                    msg = json.getString("msg");
                }
                catch (Exception ignore)
                {
                    status = 0;
                }

                // The failure callback receives the server status as its code, not the HTTP code.
                if (status == 1)
                    markFriendListener.onMarkSucceeded(msg);
                else
                    markFriendListener.onMarkFailed(status, msg);
            }
        });
    }

    /**
     * 操作我的关注的分组
     *
     * @param loginUid  当前登录用户的id
     * @param groupId   分组id
     * @param groupName 分组名称
     */
    public void operateFriendGroup(String loginUid, String groupId, String groupName, String friendUid)
    {
        // Maps operationType to the server op name. Any value outside 201 to 203, including the
        // initial 0, sends an empty op together with group_id.
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "friend_group");
        String op;
        switch (operationType)
        {
            case 202:
                op = "modify_group";
                break;
            case 201:
                op = "delete_group";
                break;
            case 203:
                op = "new_group";
                break;
            default:
                op = "";
                break;
        }
        params.put("op", op);
        params.put("login_uid", loginUid);
        // Keys depend on the type: 203 (new_group) sends friend_uid and group_name but no
        // group_id. 201 (delete_group) sends group_id only, and 202 (modify_group) sends group_id
        // and group_name.
        if (operationType != 203)
            params.put("group_id", groupId);
        if (operationType == 203)
            params.put("friend_uid", friendUid);
        if (operationType == 203 || operationType == 202)
            params.put("group_name", groupName);
        if (extraParams != null)
            params.putAll(extraParams);

        getRequestHub().postRequest().setUrl(AppConfig.diaryApiUrl).setParams(params).setTag(this).enqueue(new JsonObjectCallback()
        {
            @Override
            public void onError(int code, String message)
            {
                operateListener.onOperateFailed(code, "网络连接有误");
            }

            @Override
            public void onJsonSuccess(int code, JSONObject json)
            {
                int status = 0;
                String msg = "程序异常";
                // Same parsing as markFriend: status stays 1 only when both status and msg are
                // readable, and the server's status becomes the failure code.
                try
                {
                    status = json.getInt("status");
                    msg = json.getString("msg");
                }
                catch (Exception ignore)
                {
                    status = 0;
                }

                if (status == 1)
                    operateListener.onOperateSucceeded(msg);
                else
                    operateListener.onOperateFailed(status, msg);
            }
        });
    }

    public void setExtraParams(HashMap<String, String> extraParams)
    {
        this.extraParams = extraParams;
    }

    public void setFollowCountListener(FollowCountListener followCountListener)
    {
        this.followCountListener = followCountListener;
    }

    /**
     * Must be called before operateFriendGroup; the value persists for later calls on this
     * instance.
     */
    public void setOperationType(int operationType)
    {
        this.operationType = operationType;
    }

    /**
     * Registers the receiver for loadFriendGroups results.
     */
    public void setGroupWithoutUserListener(FriendGroupListListener listener)
    {
        this.friendGroupListListener = listener;
    }

    /**
     * Registers the receiver for markFriend results.
     */
    public void setMarkOrGroupFriendListener(MarkFriendListener listener)
    {
        this.markFriendListener = listener;
    }

    /**
     * Registers the receiver for loadGroupUsers results.
     */
    public void setOnGetFriendGroupListener(FriendGroupUsersListener listener)
    {
        this.friendGroupUsersListener = listener;
    }

    /**
     * Registers the receiver for operateFriendGroup results.
     */
    public void setOnOperateFriendGroupListener(FriendGroupOperateListener listener)
    {
        this.operateListener = listener;
    }

    /**
     * Receives the totals from loadFriendCount. onCountFailed gets the HTTP error code, or 0 when
     * the status is not 1.
     */
    public interface FollowCountListener
    {
        void onCountsLoaded(int followCount, int fansCount);

        void onCountFailed(int code, String msg);
    }

    public interface FriendGroupListListener
    {
        void onFriendGroupsLoaded(ArrayList<LkFriendGroupBean> beans);

        /**
         * Fires only for a JSON null friend_groups; an empty array goes to onFriendGroupsLoaded
         * instead.
         */
        void onFriendGroupsEmpty();

        void onListFailed(int code, String msg);
    }

    public interface FriendGroupUsersListener
    {
        void onUsersLoaded(ArrayList<LkFriendGroupBean> beans);

        void onUsersFailed(int code, String msg);
    }

    public interface FriendGroupOperateListener
    {
        void onOperateSucceeded(String msg);

        void onOperateFailed(int code, String msg);
    }

    public interface MarkFriendListener
    {
        void onMarkSucceeded(String msg);

        void onMarkFailed(int code, String msg);
    }
}
