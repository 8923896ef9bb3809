/*
 * Loads one page of a topic's notes plus the topic's travel summary from the scenic endpoint and
 * reports each part separately to a single listener. The raw body is parsed with Gson. The notes
 * array is turned into LkNote objects, and then the travel object is copied field by field into a
 * TravelBean. Both parts are handled in the same success callback, so a well-formed reply produces
 * two listener calls: one for notes (loaded or empty) and one for travel (loaded or error).
 */
package app.net.api;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.DetailTopicsBean;
import com.belbenex.lvke.bean.base.LkNote;
import com.belbenex.lvke.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

import app.http.callback.StringResponseListener;

public class TopicDetailApi {
	
private TopicDetailListener topicDetailListener;
	
	/**
	 * These shared parameters are merged into each request, and null means none.
	 */
	private HashMap<String, String> commonParams;
	
	/**
	 * 获取话题详情	 
	 */
	public void loadTopicDetail(final int page, String id){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method_name", "tv_travel_notes");
		// oid carries the topic id, while channel_id and pageSize are fixed, so each request asks
		// for 20 notes per page.
		params.put("oid", ""+id);
		params.put("channel_id", "h5");
		params.put("page", ""+page);
		params.put("pageSize", "20");
		if(commonParams != null){
			// These are merged last, so common entries override any of the keys above.
			params.putAll(commonParams);
		}
		App.getInstance().getApiHelper().postRequest().setUrl(AppConfig.scenicApiUrl).setParams(params).setTag(this).enqueue(new StringResponseListener() {
			
			@Override
			public void onError(int code, String body) {
				topicDetailListener.onTopicError(page, code, "网络连接有误");
			}
			
			@Override
			public void onStringSuccess(int code, String body) {
				Log.e("--------", body);
				// Gson throws on a body that is not a JSON object, and that exception leaves this
				// callback before any listener call.
				JsonObject json = JsonParser.parseString(body).getAsJsonObject();
				// A missing key or an explicit JSON null counts as empty. An empty array still
				// reaches onTopicNotesLoaded with an empty list.
				if(!json.has("notes") || json.get("notes").isJsonNull()){
					topicDetailListener.onTopicEmpty(page, code, "没有数据");
				}else{
					ArrayList<LkNote> notesBeans = new ArrayList<LkNote>();
					for (JsonElement notesBean : json.getAsJsonArray("notes")) {
						// Each element must be an object holding content, h5_pic, id and date.
						// h5_pic becomes the note's picture and date becomes its creation time.
						String content = notesBean.getAsJsonObject().get("content").getAsString();
						String pic = notesBean.getAsJsonObject().get("h5_pic").getAsString();
						String id = notesBean.getAsJsonObject().get("id").getAsString();
						String date = notesBean.getAsJsonObject().get("date").getAsString();
						
						LkNote note0 = new LkNote();
						note0.setId(id);
						note0.setContent(content);
						note0.setPic(pic);
						note0.setCreateTime(date);
						notesBeans.add(note0);
					}
					topicDetailListener.onTopicNotesLoaded(page, notesBeans);
				}
				
				// Travel parsing runs whatever the notes outcome was.
				DetailTopicsBean.TravelBean tb = new DetailTopicsBean.TravelBean();
				if(!json.has("travel") || json.get("travel").isJsonNull()){
					topicDetailListener.onTopicError(page, code, "数据错误");
				}else{
					JsonElement element = json.getAsJsonObject().get("travel");
					// A travel value that is present but is not an object, such as an array or a
					// string, is treated as a data error.
					if(element.isJsonObject() && element.getAsJsonObject() != null){
						String id = element.getAsJsonObject().get("id").getAsString();
						String title = element.getAsJsonObject().get("title").getAsString();
						String cover = element.getAsJsonObject().get("cover").getAsString();
						String travel_des = element.getAsJsonObject().get("travel_des").getAsString();
						String xihuan_cnt = element.getAsJsonObject().get("xihuan_cnt").getAsString();
						String read_cnt = element.getAsJsonObject().get("read_cnt").getAsString();
						String cmt_cnt = element.getAsJsonObject().get("cmt_cnt").getAsString();
						
						// The two flags arrive as numbers and are stored as strings, e.g. 1
						// becomes "1".
						int is_collect = element.getAsJsonObject().get("is_collect").getAsInt();
						int is_like = element.getAsJsonObject().get("is_like").getAsInt();	
						tb.setId(id);
						tb.setTitle(title);
						tb.setCover(cover);
						tb.setTravel_des(travel_des);
						tb.setXihuan_cnt(xihuan_cnt);
						tb.setRead_cnt(read_cnt);
						tb.setCmt_cnt(cmt_cnt);
						tb.setIs_collect(is_collect+"");
						tb.setIs_like(is_like+"");
						topicDetailListener.onTopicTravelLoaded(tb);
					}else{
						topicDetailListener.onTopicError(page, code, "数据错误");
					}
				}
			}
		});
	}	
	/**
	 * 公共参数
	 */
	public void setCommonParams(HashMap<String, String> params){
		this.commonParams = params;
	}
	
	public void setOnTopicDetailListener(TopicDetailListener l){
		this.topicDetailListener = l;
	}
	
	public interface TopicDetailListener{
		public void onTopicNotesLoaded(int page, ArrayList<LkNote> notes);
		public void onTopicTravelLoaded(DetailTopicsBean.TravelBean tb);
		
		public void onTopicError(int page, int code, String msg);
		
		public void onTopicEmpty(int page, int code, String msg);
	}
}
