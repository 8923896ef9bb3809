/*
 * Posts a footprint_map request to the diary API and turns the returned data array into
 * NoteCoordinate objects for a FootprintListener. Optional extra parameters set beforehand are
 * merged into the fixed ones. The listener must be set before the reply arrives, since every
 * callback calls it directly. Each reply is routed to a loaded, empty or error callback.
 */
package app.net.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.NoteCoordinate;
import com.belbenex.lvke.utils.AppConfig;

import app.http.callback.StringResponseListener;
import app.http.request.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;

public class FootprintApi {
	private HashMap<String, String> extraParams;
	private FootprintListener listener;

	public void uploadFootprint(String uid, String type, String placeName, String placeCode) {
		HashMap<String, String> params = new HashMap<>();
		params.put("login_uid", uid);
		params.put("method_name", "footprint_map");
		params.put("placeName", placeName);
		params.put("placeCode", placeCode);
		params.put("type", type);
		// putAll runs after the fixed keys, so an extra entry such as "type" replaces the value
		// set above.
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
				ArrayList<NoteCoordinate> noteCoordinates = new ArrayList<>();
				try {
					JsonObject obj = JsonParser.parseString(string).getAsJsonObject();
					// get("data") returns null when the key is absent, so isJsonNull throws and
					// the catch reports onFootprintError instead of onFootprintEmpty.
					if (!obj.get("data").isJsonNull()) {
						JsonArray array = obj.getAsJsonArray("data");
						if (array != null) {
							for (JsonElement o : array) {
								// Coordinates arrive as strings parsed with Double.valueOf. One
								// malformed value or missing field aborts the whole list into the
								// error path, even if earlier entries parsed.
								String lng = o.getAsJsonObject().get("longitude").getAsString();
								String lat = o.getAsJsonObject().get("latitude").getAsString();
								String travelId = o.getAsJsonObject().get("note_id").getAsString();
								NoteCoordinate coordinate = new NoteCoordinate();
								double longitude = Double.valueOf(lng);
								double latitude = Double.valueOf(lat);
								coordinate.setLatitude(latitude);
								coordinate.setLongitude(longitude);
								coordinate.setNoteId(travelId);
								noteCoordinates.add(coordinate);
							}
							// An empty data array still reaches onFootprintLoaded, with an empty
							// list.
							listener.onFootprintLoaded(noteCoordinates);
						} else {
							listener.onFootprintEmpty(code, "没有数据");
						}
					} else {
						listener.onFootprintEmpty(code, "没有数据");
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.onFootprintError(0, "程序异常");
				}
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				listener.onFootprintError(errorCode, "网络连接有误");
			}
		});
	}

	public void setExtraParams(HashMap<String, String> params) {
		this.extraParams = params;
	}

	public void setListener(FootprintListener listener) {
		this.listener = listener;
	}

	public interface FootprintListener {
		void onFootprintLoaded(ArrayList<NoteCoordinate> coordinates);

		void onFootprintEmpty(int errorCode, String errorMsg);

		void onFootprintError(int errorCode, String errorMsg);
	}
}
