/*
 * Fetches the users invited to a travel entry from the diary API and turns the "friends" array
 * into AutorizedUser objects. loadInvitedFriends builds the POST params and queues the request,
 * and the response callback reports to the listener. That listener is set through
 * setOnGetInvitedFriendsListener and must be set before the response arrives.
 */
package app.net.api;

import app.zalderia.json.BeanJsonParser;
import app.http.callback.StringResponseListener;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.AutorizedUser;
import com.belbenex.lvke.bean.base.LkUser;
import com.belbenex.lvke.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class InvitedFriendsLoader {

    private HashMap<String, String> extraParams;
    private InvitedFriendsListener listener;

    public void loadInvitedFriends(String travelId) {
        final HashMap<String,String> getParams = new HashMap<>();
        getParams.put("method_name", "invitedFriends_v2");
        getParams.put("travel_id", travelId);
        // Extra params are merged last, so a key such as method_name or travel_id among them
        // replaces the value set above.
        if (extraParams != null) {
            getParams.putAll(extraParams);
        }

        App.getInstance().getApiHelper()
                .postRequest()
                .setUrl(AppConfig.diaryApiUrl)
                .setParams(getParams)
                .setTag(this)
                .enqueue(new StringResponseListener() {
                    @Override
                    public void onError(int statusCode, String errorMsg) {
                        listener.onLoadError(statusCode, "操作失败，网络异常");
                    }

                    @Override
                    public void onStringSuccess(int code, String responseString) {
                        ArrayList<AutorizedUser> users = new ArrayList<>();
                        JsonObject root;
                        try {
                            root = JsonParser.parseString(responseString).getAsJsonObject();
                            // A missing or JSON-null "friends" field is treated as no data, not as
                            // an error.
                            if ((root.get("friends") == null) || root.get("friends").isJsonNull()) {
                                listener.onNoData("没有数据");
                                return;
                            }
                            // If "friends" is not an array, this throws; the catch below only
                            // prints it, and the listener hears nothing.
                            JsonArray userArray = root.getAsJsonArray("friends");
                            if(userArray.isJsonArray()){
                                for(JsonElement e: userArray){
                                    JsonObject obj;
                                    AutorizedUser authorizedUser = new AutorizedUser();
                                    // Non-object elements still add an empty AutorizedUser, so the
                                    // list length matches the array length.
                                    if(e.isJsonObject()){
                                        obj = e.getAsJsonObject();
                                        JsonElement author_obj = obj.get("user");
                                        // log_time is read before the user check. If it is
                                        // missing, this throws and the whole response is dropped
                                        // with no callback.
                                        String addFriendTime = obj.get("log_time").getAsString();
                                        // An entry without "user" is still added, with neither
                                        // user nor log time set.
                                        if (author_obj != null) {
                                            LkUser authorizer = BeanJsonParser.parseUser(author_obj);
                                            authorizedUser.setUser(authorizer);
                                            authorizedUser.setLogTime(addFriendTime);
                                        }
                                    }
                                    users.add(authorizedUser);
                                }
                            }
                            // An empty array still reaches here and delivers an empty list.
                            listener.onFriendsLoaded(users);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void setExtraParams(HashMap<String, String> extraParams) {
        this.extraParams = extraParams;
    }

    public void setOnGetInvitedFriendsListener(InvitedFriendsListener listener) {
        this.listener = listener;
    }

    public interface InvitedFriendsListener {
        void onLoadError(int statusCode, String errorMsg);
        void onNoData(String errorMsg);
        void onFriendsLoaded(ArrayList<AutorizedUser> users);
    }
}
