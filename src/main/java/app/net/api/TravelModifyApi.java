/*
 * Sends a TravelBean's editable fields to the diary API's modTravel_v2 method and reports the
 * outcome to the listener given in the constructor, along with optional extra parameters. Status 1
 * goes to onModifySuccess; any other status, or a transport failure, goes to onModifyError.
 */
package app.net.api;

import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.TravelBean;
import com.belbenex.lvke.utils.AppConfig;

import app.http.callback.JsonObjectCallback;
import app.http.request.HttpRequest;

import java.util.HashMap;

import org.json.JSONObject;

public class TravelModifyApi {
	private HashMap<String, String> extraParams;
	private TravelModifyListener listener;

	public TravelModifyApi(HashMap<String, String> params, TravelModifyListener listener) {
		this.extraParams = params;
		this.listener = listener;
	}

	public void modifyTravel(TravelBean bean) {
		HashMap<String, String> params = new HashMap<>();
		params.put("method_name", "modTravel_v2");
		params.put("oid", bean.oid);
		params.put("start_date", bean.start_date);
		params.put("name", bean.name);
		params.put("summary", bean.summary);
		// The bean's is_private value is sent under the key "status".
		params.put("status", bean.is_private);
		if (extraParams != null) {
			// Extra parameters go in last and replace any bean field above with the same key, so
			// an extra "name" wins over bean.name.
			params.putAll(extraParams);
		}

		HttpRequest request = App.getInstance().getApiHelper().postRequest();
		request.setUrl(AppConfig.diaryApiUrl);
		request.setParams(params);
		request.setTag(this);

		request.enqueue(new JsonObjectCallback() {
			@Override
			public void onError(int errorCode, String errorMessage) {
				listener.onModifyError(errorCode, "网络连接有误");
			}

			@Override
			public void onJsonSuccess(int code, JSONObject obj) {
				// optInt without a default yields 0 for a missing status, so such replies are
				// reported as errors.
				int status = obj.optInt("status");
				String msg = obj.optString("msg");
				if (status == 1) {
					listener.onModifySuccess(status, msg);
				} else {
					listener.onModifyError(status, msg);
				}
			}
		});
	}

	public interface TravelModifyListener {
		void onModifySuccess(int status, String msg);

		void onModifyError(int status, String msg);
	}
}
