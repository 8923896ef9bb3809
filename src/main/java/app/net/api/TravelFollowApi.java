/*
 * Wraps two diary API calls about one travel: a paged list of mutually following users, and
 * revoking a user's authorization on the travel. Each call reports to its own listener, which must
 * be set through its setter before the call. extraParams is shared and merged into both requests.
 * Mutual-follow replies are parsed with Gson and unauthorization replies with org.json.
 */
package app.net.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.MutualFollowUser;
import com.belbenex.lvke.utils.AppConfig;
import com.belbenex.lvke.utils.JsonUtils;

import app.http.callback.JsonObjectCallback;
import app.http.callback.StringResponseListener;
import app.http.request.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class TravelFollowApi {
	private HashMap<String, String> extraParams;
	private MutualFollowListener mutualFollowListener;
	private UnauthTravelListener unauthListener;

	public void loadMutualFollow(final int tid, final int page) {
		HashMap<String, String> params = new HashMap<>();
		params.put("method_name", "mutual_follow");
		params.put("tid", tid + "");
		params.put("page", page + "");
		if (extraParams != null) {
			params.putAll(extraParams);
		}
		HttpRequest request = App.getInstance().getApiHelper().postRequest();
		request.setUrl(AppConfig.diaryApiUrl);
		request.setParams(params);
		request.setTag(this);

		request.enqueue(new StringResponseListener() {
			@Override
			public void onStringSuccess(int code, String string) {
				JsonObject json;
				JsonPrimitive status;
				try {
					json = JsonParser.parseString(string).getAsJsonObject();
					// A body that is not JSON, or not an object, or has a non-primitive status
					// throws a RuntimeException here, so all of these become onMutualFollowError.
					status = json.getAsJsonPrimitive("status");
				} catch (RuntimeException e) {
					mutualFollowListener.onMutualFollowError(page, 0, "程序错误");
					return;
				}
				ArrayList<MutualFollowUser> users = new ArrayList<>();
				// A missing or non-numeric status counts as 0 and goes to the error branch.
				int s = 0;
				if (status != null) {
					try {
						s = status.getAsInt();
					} catch (NumberFormatException e) {
						s = 0;
					}
				}
				if (s == 1) {
					JsonElement jsonUsers = json.get("users");
					// Users are parsed only when "users" is present as an array; otherwise the
					// list stays empty and the reply goes to onMutualFollowEmpty.
					if (jsonUsers != null && jsonUsers.isJsonArray()) {
						users = JsonUtils.parseList(json.getAsJsonArray("users"), MutualFollowUser.class);
					}
					if (users.size() > 0) {
						mutualFollowListener.onUsersLoaded(page, users);
					} else {
						mutualFollowListener.onMutualFollowEmpty(page);
					}
				} else {
					// The error code here is always 0, whatever status the server sent.
					mutualFollowListener.onMutualFollowError(page, 0, "程序错误");
				}
			}


			@Override
			public void onError(int errorCode, String errorMessage) {
				mutualFollowListener.onMutualFollowError(page, errorCode, "网络连接有误");
			}

		});
	}

	public void setExtraParams(HashMap<String, String> params) {
		this.extraParams = params;
	}

	public void setMutualFollowListener(MutualFollowListener listener) {
		this.mutualFollowListener = listener;
	}

	public void setUnauthTravelListener(UnauthTravelListener listener) {
		this.unauthListener = listener;
	}

	/**
	 * Sends tid and uid; the success callback echoes userId so the caller knows which user lost
	 * access.
	 */
	public void unauthTravel(int tid, final int userId) {
		HashMap<String, String> params = new HashMap<>();
		params.put("method_name", "unauth_travel");
		params.put("tid", tid + "");
		params.put("uid", userId + "");
		if (extraParams != null) {
			params.putAll(extraParams);
		}
		HttpRequest request = App.getInstance().getApiHelper().postRequest();
		request.setUrl(AppConfig.diaryApiUrl);
		request.setParams(params);
		request.setTag(this);

		request.enqueue(new JsonObjectCallback() {
			@Override
			public void onError(int errorCode, String errorMessage) {
				unauthListener.onUnauthError(errorCode, "网络连接有误");
			}

			@Override
			public void onJsonSuccess(int code, JSONObject obj) {
				int s = obj.optInt("status", 0);
				String msg = obj.optString("msg", "");
				if (s == 1) {
					unauthListener.onUnauthSuccess(userId);
				} else {
					// On failure the server's status and its own msg are passed on as the error
					// code and text.
					unauthListener.onUnauthError(s, msg);
				}
			}
		});
	}

	public interface MutualFollowListener {
		void onUsersLoaded(int page, ArrayList<MutualFollowUser> users);

		void onMutualFollowError(int page, int errorCode, String errorMsg);

		void onMutualFollowEmpty(int page);
	}

	public interface UnauthTravelListener {
		void onUnauthSuccess(int userId);

		void onUnauthError(int errorCode, String errorMsg);
	}
}
