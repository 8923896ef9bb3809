/*
 * Wraps note-related calls to two remote endpoints: paged newest notes, notes for a given
 * temporary id, paged theme notes, and liking a note from either list. Each public call builds a
 * parameter map from a fixed method name plus its arguments, merges the shared common parameters,
 * and enqueues an asynchronous POST tagged with this instance. Results go to the one listener
 * field that matches the call. That listener is used without a null check, so it must be set
 * before its call. The paged calls echo the requested page back in every callback.
 */
package app.net.api;

import android.util.Log;

import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.NewestNotesBean;
import com.belbenex.lvke.bean.NotesByTmpIdBean;
import com.belbenex.lvke.bean.ThemeNotesBean;
import com.belbenex.lvke.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import app.http.HttpManager;
import app.http.callback.BeanCallback;
import app.http.callback.JsonObjectCallback;

public class NoteApi {
	
	/**
	 * There is one listener per call type, and each setter replaces the previous one rather than
	 * adding to it.
	 */
	private NewestNotesListener newestNotesListener;
	private NotesByTmpIdListener notesByTmpIdListener;
	private ThemeNotesListener themeNotesListener;
	private LikeInNewestNotesListener likeInNewestNotesListener;
	private LikeListener likeListener;
	
	/**
	 * These shared parameters are added to every request, and null means none. The setter stores
	 * the caller's map itself, so later changes to that map affect later requests.
	 */
	private HashMap<String, String> commonParams;
	
	/**
	 * Every call goes through the application-wide helper returned by App.
	 */
	private HttpManager getHttpClient(){
		return App.getInstance().getApiHelper();
	}
	
	/**
	 * 获取最新游记接口
	 * @param page 页码
	 */
	public void loadNewestNotes(final int page){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method_name", "get_new_notes_group");
		// The page is sent as its decimal string, e.g. 3 becomes "3".
		params.put("page", page+"");
		if(commonParams != null){
			// These are merged last, so a common entry with a key such as page would override the
			// value set above.
			params.putAll(commonParams);
		}
		getHttpClient().postRequest().setUrl(AppConfig.scenicApiUrl).setParams(params).setTag(this).enqueue(new BeanCallback<NewestNotesBean>() {
			
			@Override
			public void onError(int code, String body) {
				newestNotesListener.onNewestNotesError(page, code, "网络连接有误");
			}

			@Override
			public void onBeanSuccess(int code, NewestNotesBean bean) {
				// A status other than 1 reaches no listener method, so the caller gets neither
				// data nor an error for that request.
				if(bean.status == 1){
					ArrayList<NewestNotesBean.NotesBean> notes = bean.notes;
					// A null or empty list is reported as empty rather than as an error, with its
					// own message.
					if(notes != null && notes.size() > 0){
						newestNotesListener.onNewestNotesLoaded(page, notes);
					}else{
						newestNotesListener.onNewestNotesEmpty(page, "没有数据了~");
					}
				}
			}
		});
	}
	
	/**
	 * 根据tmpId查找游记接口
	 */
	public void loadNotesByTmpId(String tmpid, String id){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method_name", "get_notes_by_tmpid");
		// tmp_tid carries the tmpid argument and id carries the second argument, both sent as
		// given.
		params.put("tmp_tid", tmpid);
		params.put("id", id);
		if(commonParams != null){
			params.putAll(commonParams);
		}
		getHttpClient().postRequest().setUrl(AppConfig.scenicApiUrl).setParams(params).setTag(this).enqueue(new BeanCallback<NotesByTmpIdBean>() {
			
			@Override
			public void onError(int code, String body) {
				notesByTmpIdListener.onNotesByTmpIdError(code, "网络连接有误");
			}

			@Override
			public void onBeanSuccess(int code, NotesByTmpIdBean bean) {
				if(bean.status == 1){
					ArrayList<NotesByTmpIdBean.NotesBean> notes = bean.notes;
					NotesByTmpIdBean.TravelInfoBean travel_info = bean.travel_info;
					// Unlike the paged calls, an empty result is reported through the error
					// callback with the received HTTP code.
					if(notes != null && notes.size() > 0){
						// is_followed and travel_info are passed along with the notes, but only
						// the notes list is checked here.
						notesByTmpIdListener.onNotesByTmpIdLoaded(notes,bean.is_followed,travel_info);
					}else{
						notesByTmpIdListener.onNotesByTmpIdError(code, "没有数据");
					}
				}else{
					notesByTmpIdListener.onNotesByTmpIdError(code, "网络连接有误");
				}
			}
		});
	}
	
	/**
	 * 获取主题游记
	 * @param page 页码
	 */
	public void loadThemeNotes(final int page, String tagId, String myuid){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method_name", "travelDiary_v2");
		params.put("page", page+"");
		// type is fixed at 5, and uid carries the myuid argument.
		params.put("type", "5");
		params.put("tag_id", tagId);
		params.put("uid", myuid);
		if(commonParams != null){
			params.putAll(commonParams);
		}
		getHttpClient().postRequest().setUrl(AppConfig.diaryApiUrl).setParams(params).setTag(this).enqueue(new BeanCallback<ThemeNotesBean>() {
			
			@Override
			public void onError(int code, String body) {
				themeNotesListener.onThemeNotesError(page, code, "网络连接有误");
			}

			@Override
			public void onBeanSuccess(int code, ThemeNotesBean bean) {
				if(bean.status == 1){
					ArrayList<ThemeNotesBean.DiaryBean> diary = bean.diary;
					if(diary != null && diary.size() > 0){
						themeNotesListener.onThemeNotesLoaded(page, diary);
					}else{
						themeNotesListener.onThemeNotesEmpty(page, "没有数据了~");
					}
				}else{
					// Here, unlike loadNewestNotes, a status other than 1 is reported as an error.
					themeNotesListener.onThemeNotesError(page, code, "网络连接有误");
				}
			}
		});
	}
	
	/**
	 * 最新游记点赞
	 */
	public void likeNewestNote(final NewestNotesBean.NotesBean note, final int position){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method_name", "xihuan_v2");
		// did is the note id, and the same xihuan_v2 method also serves likeThemeNote.
		params.put("did", note.id);
		if(commonParams != null){
			params.putAll(commonParams);
		}
		
		getHttpClient().postRequest().setUrl(AppConfig.diaryApiUrl).setParams(params).setTag(this).enqueue(new JsonObjectCallback() {
			
			@Override
			public void onError(int code, String body) {
				Log.d("____", "doPost onFailure:" + body);
				// Failures always report -100, so the transport code is not passed on.
				likeInNewestNotesListener.onLikeInNewestNotesFailure(-100, "网络连接有误");
			}
			
			@Override
			public void onJsonSuccess(int code, JSONObject json) {
				int status = json.optInt("status");
				// The new like count is forwarded as the server's string, unparsed.
				String xihuanCnt = json.optString("xihuanCnt");
				String msg = json.optString("msg");
				if (status == 1) {
					// position and note are returned exactly as they were given to the call,
					// together with a fixed success message.
					likeInNewestNotesListener.onLikeInNewestNotesSuccess(position, note, xihuanCnt, "操作成功");
				} else {
					// On rejection the server's msg is forwarded under the same -100 code used for
					// network failure.
					likeInNewestNotesListener.onLikeInNewestNotesFailure(-100, msg);
				}
			}
		});
	}
	
	/**
	 * 游记点赞
	 */
	public void likeThemeNote(final ThemeNotesBean.DiaryBean note, final int position){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method_name", "xihuan_v2");
		// This is the same request as likeNewestNote; only the note type and the listener that
		// receives the result differ.
		params.put("did", note.id);
		if(commonParams != null){
			params.putAll(commonParams);
		}
		
		getHttpClient().postRequest().setUrl(AppConfig.diaryApiUrl).setParams(params).setTag(this).enqueue(new JsonObjectCallback() {
			
			@Override
			public void onError(int code, String body) {
				Log.d("____", "doPost onFailure:" + body);
				likeListener.onLikeFailure(-100, "网络连接有误");
			}
			
			@Override
			public void onJsonSuccess(int code, JSONObject json) {
				int status = json.optInt("status");
				String xihuanCnt = json.optString("xihuanCnt");
				String msg = json.optString("msg");
				if (status == 1) {
					likeListener.onLikeSuccess(position, note, xihuanCnt, "操作成功");
				} else {
					likeListener.onLikeFailure(-100, msg);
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
	
	public void setOnGetNewestNotesListener(NewestNotesListener l){
		this.newestNotesListener = l;
	}
	
	public interface NewestNotesListener{
		public void onNewestNotesLoaded(int page, ArrayList<NewestNotesBean.NotesBean> notes);
		
		public void onNewestNotesEmpty(int page, String msg);
		
		public void onNewestNotesError(int page, int code, String msg);
	}
	
	public void setOnGetNotesByTmpIdListener(NotesByTmpIdListener l){
		this.notesByTmpIdListener = l;
	}
	
	public interface NotesByTmpIdListener{
		public void onNotesByTmpIdLoaded(ArrayList<NotesByTmpIdBean.NotesBean> notes, int followed, NotesByTmpIdBean.TravelInfoBean info);
		public void onNotesByTmpIdError(int code, String msg);
	}
	
	public void setOnGetThemeNotesListener(ThemeNotesListener l){
		this.themeNotesListener = l;
	}
	
	public interface ThemeNotesListener{
		public void onThemeNotesLoaded(int page, ArrayList<ThemeNotesBean.DiaryBean> notes);
		
		public void onThemeNotesEmpty(int page, String msg);
		
		public void onThemeNotesError(int page, int code, String msg);
	}
	
	public void setOnLikeInNewestNotesListener(LikeInNewestNotesListener l){
		this.likeInNewestNotesListener = l;
	}
	
	public interface LikeInNewestNotesListener {
		public void onLikeInNewestNotesSuccess(int position, NewestNotesBean.NotesBean note, String xihuanCnt, String msg);
		
		public void onLikeInNewestNotesFailure(int code, String msg);
	}
	
	public void setOnLikeListener(LikeListener l){
		this.likeListener = l;
	}
		
	public interface LikeListener{
		public void onLikeSuccess(int position, ThemeNotesBean.DiaryBean diary, String xihuanCnt, String msg);
		
		public void onLikeFailure(int code, String msg);
	}
}
