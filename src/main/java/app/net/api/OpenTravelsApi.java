/*
 * Requests one page of public travels, optionally filtered by keyword, and hands that page's
 * organize list to an OpenTravelsListener. The requested page number is echoed in every callback,
 * so a caller can match each reply to the page it asked for. Extra parameters, if set, are merged
 * over the fixed ones.
 */
package app.net.api;

import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.CollectionsBean;
import com.belbenex.lvke.utils.AppConfig;

import app.http.callback.BeanCallback;
import app.http.request.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;

public class OpenTravelsApi {
	private HashMap<String, String> extraParams;
	public OpenTravelsListener listener;

	public void loadOpenTravels(final int page, String keyword) {
		HashMap<String, String> params = new HashMap<>();
		params.put("method_name", "get_open_travels");
		params.put("page", page + "");
		// The keyword is sent only when non-null and non-empty; the equals call is null-safe
		// because the literal is the receiver.
		if (!"".equals(keyword) && keyword != null) {
			params.put("keywords", keyword);
		}
		if (extraParams != null) {
			params.putAll(extraParams);
		}
		HttpRequest request = App.getInstance().getApiHelper().postRequest();
		request.setUrl(AppConfig.diaryApiUrl);
		request.setParams(params);
		request.setTag(this);

		request.enqueue(new BeanCallback<CollectionsBean>() {
			@Override
			public void onError(int errorCode, String errorMessage) {
				listener.onOpenTravelsError(page, errorCode, "网络连接有误");
			}

			@Override
			public void onBeanSuccess(int code, CollectionsBean info) {
				// A null or empty organize list is reported as onOpenTravelsEmpty rather than as
				// an error, signalling that this page has nothing more to show.
				ArrayList<CollectionsBean.OrganizeBean> beans = info.organize;
				if (beans != null && beans.size() > 0) {
					listener.onOpenTravelsLoaded(page, beans);
				} else {
					listener.onOpenTravelsEmpty(page, "没有数据了~");
				}
			}
		});

	}

	public void setExtraParams(HashMap<String, String> params) {
		this.extraParams = params;
	}

	public void setOnGetOpenTravelsListener(OpenTravelsListener listener) {
		this.listener = listener;
	}

	public interface OpenTravelsListener {
		void onOpenTravelsLoaded(int page, ArrayList<CollectionsBean.OrganizeBean> beans);

		void onOpenTravelsError(int page, int errorCode, String errorMsg);

		void onOpenTravelsEmpty(int page, String msg);
	}
}
