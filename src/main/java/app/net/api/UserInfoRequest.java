/*
 * Drives several user-profile calls from one object: loading a profile, following or unfollowing
 * the user, and updating profile data. The action field, set before requestUser, picks both the
 * server method_name and the branch of the response handlers that runs. An empty action reports to
 * userInfoListener, follow and unfollow report to followListener, and the two update actions
 * report to userInfoUpdateListener, so the matching listener must be registered first. Every
 * request sends uid and an op of self or other, with extraParams merged last so they can override
 * these keys.
 */
package app.net.api;

import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.TravelerContentBean;
import com.belbenex.lvke.utils.AppConfig;
import com.belbenex.lvke.utils.JsonUtils;

import app.http.callback.StringResponseListener;

import java.util.HashMap;

import org.json.JSONObject;

public class UserInfoRequest
{
    /**
     * Sent as uid on every action and echoed back to onFollowSucceeded and onUnfollowSucceeded.
     */
    private String uid;
    /**
     * Starts empty, which selects member_v2 profile loading. An action outside the five handled
     * values still posts member_v2 but matches no case in either callback, so no listener hears
     * about it.
     */
    private String action = "";
    /**
     * Never sent to the server; it is only passed back through onFollowSucceeded.
     */
    private int sourceType;
    private boolean self;

    private HashMap<String, String> extraParams;

    private UserInfoListener userInfoListener;
    private FollowListener followListener;
    private UserInfoUpdateListener userInfoUpdateListener;

    /**
     * Sets the profile listener directly. The two-argument constructor leaves it null, so
     * setOnUserInfoListener must be used before a load with an empty action.
     */
    public UserInfoRequest(String uid, HashMap<String, String> params, UserInfoListener listener)
    {
        this.uid = uid;
        this.extraParams = params;
        this.userInfoListener = listener;
    }

    public UserInfoRequest(String uid, HashMap<String, String> params)
    {
        this.uid = uid;
        this.extraParams = params;
    }

    public void requestUser()
    {
        HashMap<String, String> params = new HashMap<>();
        String methodName = "member_v2";
        if (action.equals("follow"))
            methodName = "addInterest";
        else if (action.equals("unfollow"))
            methodName = "removeInterest";
        else if (action.equals("updateUserInfo"))
            methodName = "profileUpdate";
        else if (action.equals("updateUserName"))
            methodName = "update_phone_username";
        params.put("method_name", methodName);
        params.put("uid", uid);
        // The self flag picks op=self or op=other for every action, not only for profile loading.
        if (self)
            params.put("op", "self");
        else
            params.put("op", "other");
        if (extraParams != null)
            params.putAll(extraParams);

        App.getInstance().getApiHelper().postRequest().setUrl(AppConfig.diaryApiUrl).setParams(params).setTag(this).enqueue(new StringResponseListener()
        {
            @Override
            public void onError(int code, String message)
            {
                switch (action)
                {
                    case "":
                        userInfoListener.onUserInfoFailed(code, "网络连接有误");
                        break;
                    case "follow":
                        followListener.onFollowFailed(code, "网络连接有误");
                        break;
                    case "unfollow":
                        followListener.onUnfollowFailed(code, "网络连接有误");
                        break;
                    case "updateUserName":
                    case "updateUserInfo":
                        userInfoUpdateListener.onUpdateFailed(code, "网络连接有误");
                        break;
                }
            }

            @Override
            public void onStringSuccess(int code, String response)
            {
                String msg;
                int status;

                switch (action)
                {
                    case "":
                        // JsonUtils builds the profile bean; a null result is reported as a
                        // failure with the HTTP code.
                        TravelerContentBean bean = JsonUtils.parseTravelerContent(response);
                        if (bean != null)
                            userInfoListener.onUserInfoLoaded(bean);
                        else
                            userInfoListener.onUserInfoFailed(code, "数据读取失败");
                        break;
                    case "updateUserName":
                    case "updateUserInfo":
                        // The three status-based actions share one pattern. status and msg start
                        // at 0 and "", and optInt and optString default a missing key to 0 or "",
                        // so an unparsable body or missing status ends in the failure callback
                        // with status 0 and an empty message.
                        status = 0;
                        msg = "";
                        try
                        {
                            JSONObject json = new JSONObject(response);
                            status = json.optInt("status");
                            msg = json.optString("msg");
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        // Success requires status exactly 1; any other value is passed to
                        // onUpdateFailed as its status.
                        if (status == 1)
                            userInfoUpdateListener.onUpdateSucceeded(status, msg);
                        else
                            userInfoUpdateListener.onUpdateFailed(status, msg);
                        break;
                    case "follow":
                        status = 0;
                        msg = "";
                        try
                        {
                            JSONObject json = new JSONObject(response);
                            status = json.optInt("status");
                            msg = json.optString("msg");
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        // The uid and sourceType passed back come from this object's fields, not
                        // from the response.
                        if (status == 1)
                            followListener.onFollowSucceeded(status, uid, msg, sourceType);
                        else
                            followListener.onFollowFailed(status, msg);
                        break;
                    case "unfollow":
                        status = 0;
                        msg = "";
                        try
                        {
                            JSONObject json = new JSONObject(response);
                            status = json.optInt("status");
                            msg = json.optString("msg");
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        if (status == 1)
                            followListener.onUnfollowSucceeded(status, uid, msg);
                        else
                            followListener.onUnfollowFailed(status, msg);
                        break;
                }
            }
        });
    }

    public void setAction(String action)
    {
        this.action = action;
    }

    public void setSelf(boolean self)
    {
        this.self = self;
    }

    public void setSourceType(int sourceType)
    {
        this.sourceType = sourceType;
    }

    public void setOnFollowListener(FollowListener followListener)
    {
        this.followListener = followListener;
    }

    /**
     * Sets the same field as setOnFollowListener, so whichever setter is called last wins.
     */
    public void setOnFollowUserListener(FollowListener followListener)
    {
        this.followListener = followListener;
    }

    public void setOnUserInfoListener(UserInfoListener userInfoListener)
    {
        this.userInfoListener = userInfoListener;
    }

    public void setOnUserInfoUpdatedListener(UserInfoUpdateListener userInfoUpdateListener)
    {
        this.userInfoUpdateListener = userInfoUpdateListener;
    }

    /**
     * Receives follow and unfollow results; sourceType is only passed back for successful follows.
     */
    public interface FollowListener
    {
        /**
         * @param status    执行结果状态
         * @param msg       提示消息
         * @param uid       执行用户id
         * @param sourceType 关注来源
         */
        void onFollowSucceeded(int status, String uid, String msg,int sourceType);

        void onFollowFailed(int status, String msg);

        void onUnfollowSucceeded(int status, String uid, String msg);

        void onUnfollowFailed(int status, String msg);
    }

    public interface UserInfoListener
    {
        void onUserInfoLoaded(TravelerContentBean bean);

        void onUserInfoFailed(int status, String msg);
    }

    /**
     * Receives results of updateUserInfo and updateUserName. The succeeded callback always gets
     * status 1.
     */
    public interface UserInfoUpdateListener
    {
        void onUpdateSucceeded(int status, String msg);

        void onUpdateFailed(int status, String msg);
    }
}
