package app.net.api;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.DynamicMenuBean;
import com.belbenex.lvke.bean.base.LkDynamic;
import com.belbenex.lvke.utils.AppConfig;

import app.zalderia.json.BeanJsonParser;
import app.http.callback.JsonObjectCallback;
import app.http.callback.StringResponseListener;
import app.http.request.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Extra params can come from the constructor or the setter. They are merged after the fixed keys
 * in every call, so they override keys with the same name.
 */
public class DynamicMessageApi {
	private HashMap<String, String> extraParams;

	private DynamicMessageListener messageListener;

	private UnreadDynamicListener unreadListener;

	public DynamicMessageApi() {
	}

	public DynamicMessageApi(HashMap<String, String> params) {
		extraParams = params;
	}

	public void loadDynamicMessages(final int page, int dynamicType) {
		HashMap<String, String> params = new HashMap<>();
		params.put("method_name", "get_dynamic_message");
		params.put("page", "" + page);
		params.put("dynamic_type", "" + dynamicType);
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
				ArrayList<LkDynamic> dynamicMessages = new ArrayList<>();
				JsonObject json = JsonParser.parseString(string).getAsJsonObject();
				// A missing or JSON null dynamic_messages value is reported as onLoadFailed
				// with status -1.
				if (json.get("dynamic_messages") == null || json.get("dynamic_messages").isJsonNull()) {
					messageListener.onLoadFailed(page, -1);
					return;
				}
				JsonArray messages = json.getAsJsonArray("dynamic_messages");
				// Each element is parsed in server order. An empty array still goes to
				// onMessagesLoaded with an empty list, not to onLoadFailed.
				if (messages.isJsonArray()) {
					for (JsonElement message : messages) {
						LkDynamic dynamicMessage= BeanJsonParser.parseDynamic(message);
						dynamicMessages.add(dynamicMessage);
					}
					messageListener.onMessagesLoaded(page, dynamicMessages);
				} else {
					messageListener.onLoadFailed(page, -1);
				}
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				// The error code is passed through, but the server message is replaced by a fixed
				// text.
				messageListener.onMessagesError(page, errorCode, "出错啦！网络异常");
			}
		});
	}

	public void loadUnreadCount() {
		Map<String, String> params = new HashMap<>();
		params.put("method_name", "get_unread_dynamic_count");
		if (extraParams != null) {
			params.putAll(extraParams);
		}

		final HttpRequest request = App.getInstance().getApiHelper().postRequest();
		request.setUrl(AppConfig.diaryApiUrl);
		request.setParams(params);
		request.setTag(this);
		request.enqueue(new StringResponseListener() {
			@Override
			public void onStringSuccess(int code, String string) {
				ArrayList<DynamicMenuBean> subtitles = new ArrayList<>();
				// Any missing or mistyped field throws, and the catch reports "程序异常" with the HTTP
				// code. No partial list is ever delivered.
				try {
					JsonObject json = JsonParser.parseString(string).getAsJsonObject();
					// A missing or null dynamic_counts is reported as an error, carrying the HTTP
					// success code.
					if (json.get("dynamic_counts") == null || json.get("dynamic_counts").isJsonNull()) {
						unreadListener.onUnreadError(code, "请求数据失败");
						return;
					}
					JsonArray dynamicCounts = json.getAsJsonArray("dynamic_counts");
					for (JsonElement object : dynamicCounts) {
						DynamicMenuBean subtitle = new DynamicMenuBean();
						// Each entry needs type, title, subtitle, icon and count. If one is
						// missing, the whole list is aborted through the catch.
						int dynamicType = object.getAsJsonObject().get("type").getAsInt();
						String menuTitle = object.getAsJsonObject().get("title").getAsString();
						String menuSubTitle = object.getAsJsonObject().get("subtitle").getAsString();
						String imagePath = object.getAsJsonObject().get("icon").getAsString();
						int dynamicCount = object.getAsJsonObject().get("count").getAsInt();

						subtitle.setMenuTitle(menuTitle);
						subtitle.setMenuSubTitle(menuSubTitle);
						subtitle.setDynamicType(dynamicType);
						subtitle.setImagePath(imagePath);
						subtitle.setDynamicCount(dynamicCount);
						subtitles.add(subtitle);
					}
					unreadListener.onUnreadLoaded(subtitles);
				} catch (Exception e) {
					e.printStackTrace();
					unreadListener.onUnreadError(code, "程序异常");
				}
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				unreadListener.onUnreadError(errorCode, "网络连接有误");
			}

		});
	}

	public void setExtraParams(HashMap<String, String> params) {
		this.extraParams = params;
	}

	/**
	 * There is no listener for this call. Success and failure are only logged, so callers cannot
	 * react to the result.
	 */
	public void setMessageStatus(String type) {
		HashMap<String, String> params = new HashMap<>();
		params.put("method_name", "set_dynamic_message_status");
		params.put("message_type", type);
		if (extraParams != null) {
			params.putAll(extraParams);
		}
		HttpRequest request = App.getInstance().getApiHelper().postRequest();
		request.setUrl(AppConfig.diaryApiUrl);
		request.setParams(params);
		request.setTag(this);
		request.enqueue(new JsonObjectCallback() {
			@Override
			public void onError(int code, String errorMsg) {
				Log.e("Lvke", "Change dynamic status :" + errorMsg);
			}

			@Override
			public void onJsonSuccess(int i, JSONObject jsonObject) {
				int status = jsonObject.optInt("status", 0);
				Log.i("Lvke", "Change dynamic status :" + status);
			}
		});
	}

	public void setOnLoadDynamicMessageListener(DynamicMessageListener listener) {
		this.messageListener = listener;
	}

	public void setOnLoadUnreadDynamicListener(UnreadDynamicListener listener) {
		this.unreadListener = listener;
	}

	public interface DynamicMessageListener {
		void onMessagesLoaded(int page, ArrayList<LkDynamic> messages);

		void onLoadFailed(int page, int status);

		void onMessagesError(int page, int errorCode, String errorMsg);
	}

	public interface UnreadDynamicListener {
		void onUnreadLoaded(ArrayList<DynamicMenuBean> subtitles);

		void onUnreadError(int errorCode, String errorMsg);
	}
}
