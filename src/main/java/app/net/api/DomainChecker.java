/*
 * Checks whether a base address serves the diary API by posting a domain_check call to a fixed
 * path under it, then reports to a DomainCheckListener. The listener comes from the constructor or
 * the later setter. A reply whose status is 1 goes to onDomainValid; any other status, or a
 * transport failure, goes to onDomainCheckError with a fixed message.
 */
package app.net.api;

import com.belbenex.lvke.app.App;

import app.http.callback.JsonObjectCallback;
import app.http.request.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DomainChecker {
	private DomainCheckListener listener;

	public DomainChecker(DomainCheckListener listener) {
		this.listener = listener;
	}

	public void checkDomain(final String domain) {
		Map<String, String> params = new HashMap<>();
		params.put("method_name", "domain_check");

		HttpRequest request = App.getInstance().getApiHelper().postRequest();
		request.setUrl(domain + "/api/202/travel_diary_v2.php");
		request.setParams(params);
		request.setTag(this);
		request.enqueue(new JsonObjectCallback() {
			@Override
			public void onJsonSuccess(int code, JSONObject obj) {
				// A missing status defaults to 0, so such a reply is treated as an unusable
				// domain.
				int status = obj.optInt("status", 0);
				if (status == 1) {
					listener.onDomainValid(domain);
				} else {
					listener.onDomainCheckError(domain, code, "域名不可用");
				}
			}

			@Override
			public void onError(int code, String errorMessage) {
				listener.onDomainCheckError(domain, code, "网络连接有误");
			}
		});
	}

	public void setOnCheckDomainListener(DomainCheckListener listener) {
		this.listener = listener;
	}

	public interface DomainCheckListener {
		void onDomainCheckError(String domain, int code, String errorMsg);

		void onDomainValid(String url);
	}
}
