/*
 * Loads one page of organization travel lists, picking the server method from the list type fixed
 * at construction, and reports to a TravelListListener. All inputs are set in the constructor, so
 * loadOrgs repeats the same request each time it is called. A reply with status 1 goes to
 * onTravelsLoaded if travels parse, or to onTravelsEmpty if none do. Any other status, a parse
 * failure or a network error goes to onTravelError.
 */
package app.net.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.TravelBean;
import com.belbenex.lvke.utils.AppConfig;
import com.belbenex.lvke.utils.JsonUtils;

import app.http.callback.StringResponseListener;
import app.http.request.HttpRequest;
import app.listener.TravelListListener;

import java.util.ArrayList;
import java.util.HashMap;

public class OrgListRequest {
	private HashMap<String, String> extraParams;
	private int listType;
	private int page;
	private TravelListListener listener;

	public OrgListRequest(int page, HashMap<String, String> params, int type, TravelListListener listener) {
		this.page = page;
		this.extraParams = params;
		this.listType = type;
		this.listener = listener;
	}

	public void loadOrgs() {
		HashMap<String, String> params = new HashMap<>();
		String methodName;
		// Type 101 loads the sea list, every other type the recommended list
		switch (listType) {
			case 100: {
				methodName = "recommendOrg_v2";
				break;
			}
			case 101: {
				methodName = "seaOrg_v2";
				break;
			}
			default: {
				methodName = "recommendOrg_v2";
			}
		}
		params.put("method_name", methodName);
		// Extra parameters are merged after page and method_name, so they can override either.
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
			public void onError(int code, String errorMsg) {
				listener.onTravelError(page, code, "网络连接有误");
			}

			@Override
			public void onStringSuccess(int code, String string) {
				try {
					JsonObject object = JsonParser.parseString(string).getAsJsonObject();
					// A missing status field throws, and the catch below then reports
					// onTravelError with the HTTP code rather than a status.
					int status = object.getAsJsonObject().get("status").getAsInt();
					ArrayList<TravelBean> travels;
					if (status == 1) {
						travels = JsonUtils.parseTravelList(string);
						if (travels != null && travels.size() > 0) {
							listener.onTravelsLoaded(page, travels);
						} else {
							// A status of 1 with no travels goes to onTravelsEmpty, not to
							// onTravelError.
							listener.onTravelsEmpty(page, status, "没有数据");
						}
					} else {
						// Here the error code passed on is the server status, not the HTTP code.
						listener.onTravelError(page, status, "数据加载失败");
					}
				} catch (Exception e) {
					listener.onTravelError(page, code, "程序异常");
					e.printStackTrace();
				}
			}
		});
	}
}
