/*
 * Asks the server for the latest Android version code with a GET request. It passes the parsed
 * number, or an error message, to a listener that must be set beforehand.
 */
package app.net.api;

import com.belbenex.lvke.app.App;
import com.belbenex.lvke.utils.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.http.callback.StringResponseListener;

public class VersionCheckApi {

	private CheckUpdateListener checkUpdateListener;
	
	/**
	 * 检查版本更新	 
	 */
	public void checkUpdate(){
		String url = AppConfig.apiBaseUrl + "/android_version.php";
		App.getInstance().getApiHelper().getRequest().setUrl(url).setTag(this).enqueue(new StringResponseListener(){

			@Override
			public void onError(int code, String body) {
				checkUpdateListener.onCheckUpdateError("网络连接有误");
			}

			@Override
			public void onStringSuccess(int code, String body) {
				try {
					JSONArray array = new JSONArray(body);
					// Only the first array element is read, and an empty array is reported as an
					// error.
					if (array.length() > 0) {
						JSONObject json0 = array.getJSONObject(0);
						// verCode is read as a string and then parsed, so "12" yields 12. A
						// missing or non-numeric value throws and is reported as an error.
						int verCode = Integer.parseInt(json0.optString("verCode"));
						checkUpdateListener.onCheckUpdateSuccess(verCode);
					}else{
						checkUpdateListener.onCheckUpdateError("获取数据出错");
					}

				} catch (JSONException e) {
					// Malformed JSON is only logged, and the listener gets no callback in that
					// case.
					e.printStackTrace();
				} catch (NumberFormatException e) {
					checkUpdateListener.onCheckUpdateError("获取数据出错");
				}
			}
		});
	}	
	
	public void setOnCheckUpdateListener(CheckUpdateListener l){
		this.checkUpdateListener = l;
	}
	
	public interface CheckUpdateListener{
		public void onCheckUpdateSuccess(int versionCode);
		
		public void onCheckUpdateError(String msg);
	}
}
