package com.belbenex.lvke;

import android.app.Dialog;

import com.belbenex.lvke.app.App;
import com.belbenex.lvke.utils.AppConfig;

import java.util.HashMap;

import org.json.JSONObject;

import app.http.callback.JsonObjectCallback;

/**
 * A method_name call of the older screens that answers {status, msg}: the progress dialog closes,
 * msg is toasted, and onDone runs when status is 1.
 */
final class StatusRequest {

	private StatusRequest() {
	}

	static void post(final BaseActivity activity, final Dialog dialog, HashMap<String, String> params,
			final Runnable onDone) {
		App.getInstance().getApiHelper().postRequest()
				.setUrl(AppConfig.diaryApiUrl)
				.setParams(params)
				.setTag(activity)
				.enqueue(new JsonObjectCallback() {
					@Override
					public void onError(int statusCode, String errorMsg) {
						dialog.dismiss();
						activity.showShortToast("网络连接有误");
					}

					@Override
					public void onJsonSuccess(int statusCode, JSONObject root) {
						dialog.dismiss();
						activity.showShortToast(root.optString("msg"));
						if (root.optInt("status") == 1) {
							onDone.run();
						}
					}
				});
	}
}
