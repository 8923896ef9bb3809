/*
 * Loads one page of a user's follow list, fans list or mutual-follow list and turns each entry
 * into an LkUser. The constructor fixes the user id, page, extra params and listener, and
 * setListType must be called before loadUserList to choose the API method. Network failures go to
 * onRequestError, while empty or unreadable replies go to onLoadError; both are tagged with the
 * page.
 */
package app.net.api;

import app.http.callback.StringResponseListener;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.base.LkUser;
import com.belbenex.lvke.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class UserListLoader {

    private String userId;
    /**
     * page has no setter, so loading another page needs a new loader. listType stays 0 until
     * setListType is called.
     */
    private int page, listType;
    private HashMap<String, String> extraParams;
    private UserListListener listener;

    public UserListLoader(String uid, int page, HashMap<String, String> paramMap, UserListListener listener) {
        this.userId = uid;
        this.page = page;
        this.extraParams = paramMap;
        this.listener = listener;
    }

    public void loadUserList() {
        HashMap<String, String> params = new HashMap<>();
        String method = "";
        // 100 asks for interestList_v2, 101 for fansList_v2 and 102 for mutual_follow. Any other
        // value, including the default 0, leaves method_name empty.
        switch (this.listType) {
            case 100:
                method = "interestList_v2";
                break;
            case 101:
                method = "fansList_v2";
                break;
            case 102:
                method = "mutual_follow";
                break;
        }
        params.put("method_name", method);
        params.put("uid", this.userId);
        params.put("page", this.page + "");
        // Extra params are merged after the fixed keys and can override them.
        if (extraParams != null) {
            params.putAll(this.extraParams);
        }

        App.getInstance().getApiHelper()
                .postRequest()
                .setUrl(AppConfig.diaryApiUrl)
                .setParams(params)
                .setTag(this)
                .enqueue(new StringResponseListener() {
                    @Override
                    public void onError(int statusCode, String errorMsg) {
                        listener.onRequestError(UserListLoader.this.page, statusCode, "网络连接有误");
                    }

                    @Override
                    public void onStringSuccess(int code, String responseString) {
                        try {
                            JsonObject root = JsonParser.parseString(responseString).getAsJsonObject();
                            // A missing "users" field makes get return null, which throws here,
                            // and the catch reports it as "程序异常". A JSON-null or non-array value
                            // is reported as "没有数据".
                            if ((root.get("users").isJsonNull()) || (!root.get("users").isJsonArray())) {
                                listener.onLoadError(UserListLoader.this.page, "没有数据");
                                return;
                            }
                            JsonArray userArray = root.getAsJsonArray("users");
                            ArrayList<LkUser> users = new ArrayList<>();
                            // Each entry must be an object with uid, name, avatar, isfollow and
                            // bio present and non-null. Otherwise a getter throws and the whole
                            // page fails through the catch.
                            for (JsonElement e : userArray) {
                                String uid = e.getAsJsonObject().get("uid").getAsString();
                                String username = e.getAsJsonObject().get("name").getAsString();
                                String avatar = e.getAsJsonObject().get("avatar").getAsString();
                                int isFollowed = e.getAsJsonObject().get("isfollow").getAsInt();
                                String bio = e.getAsJsonObject().get("bio").getAsString();

                                LkUser user = new LkUser();
                                user.setUid(uid);
                                user.setUsername(username);
                                user.setAvatar(avatar);
                                // Only an isfollow of 1 marks the user as followed; 0 or any other
                                // number does not.
                                if (isFollowed == 1) {
                                    user.setFollowed(true);
                                } else {
                                    user.setFollowed(false);
                                }
                                user.setBio(bio);
                                users.add(user);
                            }
                            listener.onUserListLoaded(UserListLoader.this.page, users);
                        } catch (Exception e) {
                            listener.onLoadError(UserListLoader.this.page, "程序异常");
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public interface UserListListener {
        void onRequestError(int page, int statusCode, String errorMsg);
        void onLoadError(int page, String errorMsg);
        void onUserListLoaded(int page, ArrayList<LkUser> users);
    }
}
