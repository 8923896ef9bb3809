/*
 * Checks that a login token is present and then asks the diary endpoint to confirm the user's
 * authorization, reporting one of three outcomes to a listener. checkAuth posts a parameter map
 * asynchronously. A reply with status 1 goes to onAuthSuccess and any other status goes to
 * onAuthRejected. Transport failures, non-200 codes, null bodies and unparsable JSON go to
 * onAuthError.
 */
package app.net.api;

import com.belbenex.lvke.app.App;
import com.belbenex.lvke.utils.AppConfig;

import java.util.HashMap;

import org.json.JSONObject;

import app.http.callback.StringResponseListener;

public class AuthCheckApi {

	private String token;
	private HashMap<String, String> commonParams;
	private AuthCheckListener authListener;
	
	public AuthCheckApi(String token, HashMap<String, String> commonParams, AuthCheckListener listener){
		this.token = token;
		this.commonParams = commonParams;
		this.authListener = listener;
	}
	
	public void checkAuth(){
		// A null or empty token ends here with code 0, and no request is sent.
		if(this.token == null || this.token.equals("")){
			authListener.onAuthError(0, "未登录");
			return;
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method_name", "check_user_auth_v2");
		if(commonParams != null){
			// These are merged after method_name, so a common entry with that key would replace
			// it.
			params.putAll(commonParams);
		}

		App.getInstance().getApiHelper().postRequest().setUrl(AppConfig.diaryApiUrl).setParams(params).setTag(this).enqueue(new StringResponseListener(){

			@Override
			public void onError(int code, String body) {
				authListener.onAuthError(code, "网络连接有误");
			}

			@Override
			public void onStringSuccess(int code, String body) {
				if(body == null || code != 200){
					authListener.onAuthError(code, "网络连接有误");
					return;
				}
				try{
					JSONObject json = new JSONObject(body);
					// optInt yields 0 when status is absent, which falls to the rejected branch.
					int status = json.optInt("status");
					String msg = json.optString("msg");
					if(status == 1){
						authListener.onAuthSuccess(status, msg);
					}else{
						authListener.onAuthRejected(status, msg);
					}
				}catch(Exception e){
					e.printStackTrace();
					// -100 marks a reply that arrived but could not be parsed as a JSON object.
					authListener.onAuthError(-100, "数据格式错误，服务器异常");
				}
			}
			
		});
	}
	
	public void setOnCheckAuthListener(AuthCheckListener l){
		this.authListener = l;
	}
	public interface AuthCheckListener{
		public void onAuthSuccess(int status, String msg);
		
		public void onAuthRejected(int status, String msg);
		
		public void onAuthError(int code, String msg);
	}
}
