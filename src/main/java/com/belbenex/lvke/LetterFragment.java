/*
 * Fills the private letters tab. It posts method_name private_letters with the page number, hands
 * the parsed letters array to loaded, and opens the conversation of a tapped row.
 */
package com.belbenex.lvke;

import android.content.Intent;

import app.http.callback.JsonObjectCallback;

import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.MessagePrivateBean;
import com.belbenex.lvke.utils.AppConfig;
import com.belbenex.lvke.utils.JsonUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 消息：私信，每个对话一行（最后一封），点一条打开对话
 */
public class LetterFragment extends MessageListFragment<MessagePrivateBean> {

	@Override
	void load(final int page) {
		HashMap<String, String> params = params();
		params.put("method_name", "private_letters");
		// The page number goes into the form as text, for example "2" for page 2.
		params.put("page", page + "");
		App.getInstance().getApiHelper().postRequest().setUrl(AppConfig.diaryApiUrl).setParams(params)
				.setTag(this).enqueue(new JsonObjectCallback() {
					@Override
					public void onJsonSuccess(int code, JSONObject json) {
						// A reply whose status is not 1 is routed to onError, so the tab reports a
						// failure instead of showing an empty page.
						if (json.optInt("status") != 1) {
							onError(code, json.optString("msg"));
							return;
						}
						loaded(page, JsonUtils.parseList(json.optJSONArray("letters").toString(), MessagePrivateBean.class));
					}

					@Override
					public void onError(int code, String message) {
						failed();
					}
				});
	}

	@Override
	String[] texts(MessagePrivateBean letter) {
		return new String[] { letter.avatar_url, letter.to_username, letter.message };
	}

	@Override
	void open(MessagePrivateBean letter) {
		Intent intent = new Intent(getActivity(), MessagePrivateDetailActivity.class);
		// The conversation screen is started with the letter's plid and the other user's name as
		// extras.
		intent.putExtra("plid", letter.plid);
		intent.putExtra("to_username", letter.to_username);
		startActivity(intent);
	}
}
