/*
 * Sends travel-journal and diary requests to the server as POST requests to AppConfig.diaryApiUrl,
 * and reports each result through a matching listener interface. Every operation builds a
 * parameter map whose "method_name" entry selects the server action, then merges in the shared
 * extraParams and enqueues the request. The response callback reads a "status" field, which for
 * most actions must equal 1 for success, and calls the listener field stored by the matching
 * setter. That setter therefore has to be called before the operation it serves. Responses arrive
 * as typed beans, as org.json objects, or as raw strings that are parsed with Gson.
 */
package app.net.api;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.CountriesBean;
import com.belbenex.lvke.bean.DiaryBean;
import com.belbenex.lvke.bean.ProvincesBean;
import com.belbenex.lvke.bean.TmpNote;
import com.belbenex.lvke.bean.TravelFilterBean;
import com.belbenex.lvke.bean.base.LkDatePreface;
import com.belbenex.lvke.bean.base.LkNote;
import com.belbenex.lvke.bean.base.LkTravel;
import com.belbenex.lvke.utils.AppConfig;
import com.belbenex.lvke.utils.JsonUtils;

import app.http.HttpManager;
import app.http.callback.BeanCallback;
import app.http.callback.JsonObjectCallback;
import app.http.callback.StringResponseListener;
import app.http.request.HttpRequest;
import app.zalderia.json.BeanJsonParser;
import app.zalderia.json.JsonFieldReader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 游记相关网络请求
 */
public class TravelApi {

    /**
     * Receives the results of both diary lookups; the key argument echoes whichever identifier the
     * caller passed (message id or note key), so one listener can serve both.
     */
    public interface NoteListener {
        void onNoteLoaded(DiaryBean bean);

        /**
         * Called when the server answered but the bean has no did; statusCode is then always 0.
         */
        void onNoteNotFound(int statusCode, String key, String message);

        /**
         * Transport failure; the server's message is dropped and a fixed network-error text is
         * passed instead.
         */
        void onNoteError(int statusCode, String key, String msg);
    }

    /**
     * Results of deleteDiary; the id passed back is the message id the caller supplied.
     */
    public interface DeleteNoteListener {
        void onNoteDeleted(String id);

        /**
         * statusCode is 0 when the server refused the delete, or the transport code when the
         * request itself failed.
         */
        void onNoteDeleteError(int statusCode, String id, String msg);
    }

    /**
     * Results of updateNote; on success the listener gets a note rebuilt from the server's
     * "note_info", not the local TmpNote.
     */
    public interface UpdateNoteListener {
        void onNoteUpdated(LkNote note);

        /**
         * statusCode is -1 for a failed status check or a missing note_info, otherwise the
         * transport code.
         */
        void onNoteUpdateError(int statusCode, String id, String msg);
    }

    /**
     * Results of createTravel; onTravelCreated gets the new travel's tid.
     */
    public interface CreateTravelListener {
        void onTravelCreated(String id);

        /**
         * statusCode is 0 when the server refused or returned no tid, otherwise the transport
         * code.
         */
        void onCreateTravelError(int statusCode, String msg);
    }

    /**
     * Results of commentDiary; both callbacks carry the server's "msg" when a response was parsed.
     */
    public interface CommentNoteListener {
        void onCommentPosted(String msg);

        void onCommentError(int statusCode, String msg);
    }

    /**
     * Results of toggleCollect, which picks the success callback from the travel's collected flag,
     * not from the response.
     */
    public interface CollectListener {
        void onCollected(String msg);

        void onCancelCollected(String msg);

        /**
         * statusCode is the server's non-1 status, or the transport code on network failure.
         */
        void onCollectError(int statusCode, String msg);
    }

    /**
     * Results of likeDiary; count is the server's "xihuanCnt" value kept as a string.
     */
    public interface LikeListener {
        void onLiked(String count, String msg);

        /**
         * likeDiary passes -100 here for both server refusals and network failures.
         */
        void onLikeError(int statusCode, String msg);
    }

    /**
     * Results of loadTravelDates; the list can be empty when "dates" is present but is not an
     * array.
     */
    public interface DirectoryListener {
        void onDirectoryLoaded(ArrayList<LkDatePreface> dates);

        void onDirectoryError(int statusCode, String msg);
    }

    /**
     * Results of deleteTravel; unlike the other error callbacks, the error callback takes the id
     * before the status code.
     */
    public interface DeleteTravelListener {

        void onTravelDeleted(String tid);

        /**
         * statusCode is the server status for a refusal, or -100 for a network failure.
         */
        void onDeleteTravelError(String tid, int statusCode, String msg);
    }

    /**
     * Results of loadMusicUrl; a successful status with an empty URL also ends in onMusicError.
     */
    public interface MusicListener {
        void onMusicLoaded(String url);

        void onMusicError(int statusCode, String msg);
    }

    /**
     * Results of loadFootprintCities; either list may be null when the server sent that field
     * missing, empty or as JSON null.
     */
    public interface FootprintCityListener {
        void onFootprintLoaded(ArrayList<ProvincesBean> provinces,
                               ArrayList<CountriesBean> countries, String basicInfo,
                               int chinaCities, int foreignCities);

        void onFootprintError(int statusCode, String msg);
    }

    /**
     * Results of loadTravelYears: a non-empty list, no years, or an error.
     */
    public interface TravelFilterListener {
        void onYearsLoaded(ArrayList<TravelFilterBean.YearsBean> years);

        /**
         * Used both when "years" is absent and when it is an empty list, each with its own message
         * and the HTTP code.
         */
        void onYearsEmpty(int statusCode, String msg);

        /**
         * Gets the HTTP code, not the server status, when the status is not 1.
         */
        void onYearsError(int statusCode, String msg);
    }

    /**
     * Results of loadTravelBasicInfo.
     */
    public interface TravelBasicInfoListener {
        void onBasicInfoLoaded(LkTravel travel);

        void onBasicInfoError(int statusCode, String msg);
    }

    /**
     * Each listener is kept until it is replaced, and only its own operation calls it, so set it
     * before starting that operation.
     */
    private CreateTravelListener createTravelListener;
    private NoteListener getNoteListener;
    private DeleteNoteListener deleteNoteListener;
    private UpdateNoteListener updateNoteListener;
    private CommentNoteListener commentNoteListener;
    private CollectListener collectListener;
    private LikeListener likeListener;
    private DirectoryListener directoryListener;
    private DeleteTravelListener deleteTravelListener;
    private MusicListener musicListener;
    private FootprintCityListener footprintListener;
    private TravelFilterListener travelFilterListener;
    private TravelBasicInfoListener basicInfoListener;
    /**
     * Merged into every request after the operation's own keys, so a matching key here overrides
     * them. The map reference is stored as given, so the caller's later changes affect later
     * requests.
     */
    private HashMap<String, String> extraParams;
    /**
     * Fetches the application's HttpManager on every call instead of caching it;
     * loadFootprintCities, loadTravelYears and loadTravelBasicInfo make the same lookup inline.
     */
    private HttpManager getClient() {
        return App.getInstance().getApiHelper();
    }

    public TravelApi() {
    }

    /**
     * Passing null turns off the merge in every operation.
     */
    public void setExtraParams(HashMap<String, String> extra) {
        this.extraParams = extra;
    }

    public void setOnGetNoteListener(NoteListener listener) {
        this.getNoteListener = listener;
    }

    public void setOnDeleteTravelListener(DeleteTravelListener listener) {
        this.deleteTravelListener = listener;
    }

    public void setOnDeleteNoteListener(DeleteNoteListener listener) {
        this.deleteNoteListener = listener;
    }

    public void setOnCommentNoteListener(CommentNoteListener listener) {
        this.commentNoteListener = listener;
    }

    public void setOnUpdateNoteListener(UpdateNoteListener listener) {
        this.updateNoteListener = listener;
    }

    public void setOnCreateTravelListener(CreateTravelListener listener) {
        this.createTravelListener = listener;
    }

    public void setOnCollectListener(CollectListener listener) {
        this.collectListener = listener;
    }

    public void setOnLikeListener(LikeListener listener) {
        this.likeListener = listener;
    }

    public void setOnLoadDirectoryDataListener(DirectoryListener listener) {
        this.directoryListener = listener;
    }

    public void setOnGetMusicListener(MusicListener listener) {
        this.musicListener = listener;
    }

    public void setOnGetFootprintCityListener(FootprintCityListener listener) {
        this.footprintListener = listener;
    }

    public void setOnGetTravelFilterDataListener(TravelFilterListener listener) {
        this.travelFilterListener = listener;
    }

    public void setOnGetTravelBasicInfoListener(TravelBasicInfoListener listener) {
        this.basicInfoListener = listener;
    }

    /**
     * Loads one diary by message id; found or not found is decided by whether the returned bean
     * has a non-empty did, not by the HTTP status.
     */
    public void loadDiary(final String noteId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "readdiary_v2");
        params.put("message_id", noteId);
        // putAll runs after the method keys, so an extra "message_id" or "method_name" entry would
        // replace them.
        if (extraParams != null) {
            params.putAll(extraParams);
        }

        HttpRequest request = getClient().postRequest();
        request.setUrl(AppConfig.diaryApiUrl);
        request.setParams(params);
        // Tags the request with this TravelApi instance.
        request.setTag(this);
        request.enqueue(new BeanCallback<DiaryBean>() {
            @Override
            public void onBeanSuccess(int i, DiaryBean data) {
                String did = data.did;
                // For example, a did of null or "" leads to onNoteNotFound(0, noteId, ...), and
                // any other value passes the whole bean on.
                if (did != null && !"".equals(did)) {
                    getNoteListener.onNoteLoaded(data);
                } else {
                    getNoteListener.onNoteNotFound(0, noteId, "没有找到记录");
                }
            }

            @Override
            public void onError(int statusCode, String message) {
                // The server's error text is ignored in favour of a fixed network-error message.
                getNoteListener.onNoteError(statusCode, noteId, "网络连接有误");
            }
        });
    }

    /**
     * Calls the same readdiary_v2 action as loadDiary but keys the lookup by "note_key" instead of
     * "message_id"; the response handling is otherwise identical.
     */
    public void loadDiaryByNoteKey(final String noteKey) {
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "readdiary_v2");
        params.put("note_key", noteKey);
        if (extraParams != null) {
            params.putAll(extraParams);
        }

        HttpRequest request = getClient().postRequest();
        request.setUrl(AppConfig.diaryApiUrl);
        request.setParams(params);
        request.setTag(this);
        request.enqueue(new BeanCallback<DiaryBean>() {
            @Override
            public void onBeanSuccess(int i, DiaryBean data) {
                String did = data.did;
                if (did != null && !"".equals(did)) {
                    getNoteListener.onNoteLoaded(data);
                } else {
                    getNoteListener.onNoteNotFound(0, noteKey, "没有找到记录");
                }
            }

            @Override
            public void onError(int statusCode, String message) {
                getNoteListener.onNoteError(statusCode, noteKey, "网络连接有误");
            }
        });
    }

    /**
     * 删除游记
     */
    public void deleteTravel(final String travelId) {
        // Deletes a whole travel by tid; the callback receives the same id back on both success
        // and error.
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "delTravel");
        params.put("tid", travelId);
        if (extraParams != null) {
            params.putAll(extraParams);
        }

        HttpRequest request = getClient().postRequest();
        request.setUrl(AppConfig.diaryApiUrl);
        request.setParams(params);
        request.setTag(this);
        request.enqueue(new JsonObjectCallback() {
            @Override
            public void onJsonSuccess(int i, JSONObject obj) {
                int status = obj.optInt("status");
                String msg = obj.optString("msg");
                // Only status 1 counts as success; a missing status reads as 0 through optInt and
                // is passed on together with the server's msg.
                if (status == 1) {
                    deleteTravelListener.onTravelDeleted(travelId);
                } else {
                    deleteTravelListener.onDeleteTravelError(travelId, status, msg);
                }
            }

            @Override
            public void onError(int statusCode, String message) {
                // -100 marks a transport failure, so it does not clash with the server status
                // codes passed above.
                deleteTravelListener.onDeleteTravelError(travelId, -100, "网络连接有误");
            }
        });
    }

    /**
     * 删除日记
     */
    public void deleteDiary(final String noteId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "deldiary");
        params.put("message_id", noteId);
        if (extraParams != null) {
            params.putAll(extraParams);
        }

        HttpRequest request = getClient().postRequest();
        request.setUrl(AppConfig.diaryApiUrl);
        request.setParams(params);
        request.setTag(this);
        request.enqueue(new JsonObjectCallback() {
            @Override
            public void onJsonSuccess(int statusCode, JSONObject obj) {
                // Success needs status exactly 1; any other value, including a missing field, goes
                // to the error callback.
                if (obj.optInt("status") == 1) {
                    deleteNoteListener.onNoteDeleted(noteId);
                } else {
                    String msg = obj.optString("msg");
                    // The error code is 0 whatever status the server returned; only the msg
                    // carries its reason.
                    deleteNoteListener.onNoteDeleteError(0, noteId, msg);
                }
            }

            @Override
            public void onError(int statusCode, String s) {
                deleteNoteListener.onNoteDeleteError(statusCode, noteId, "网络连接有误");
            }
        });
    }

    /**
     * Sends an edited note. It returns silently, with no callback, when the update flag is null or
     * empty or the note id is null or empty.
     */
    public void updateNote(final TmpNote note) {
        if (note.getUpdateFlag() == null)
            return;

        String flag = note.getUpdateFlag();
        if ("".equals(flag) || note.getId() == null || "".equals(note.getId()))
            return;

        HashMap<String, String> params = new HashMap<>();
        // The full note state is sent with each update: uid, id, flag, text, location and time.
        params.put("method_name", "modify_note_comb_v3");
        params.put("login_uid", note.getUid());
        params.put("did", note.getId());
        params.put("update_flag", note.getUpdateFlag());

        String noteStr = note.getText();
        // Null text is sent as an empty string so that the "note" key is always present.
        params.put("note", (noteStr == null) ? "" : noteStr);

        String isLocation;
        // A ShowLocaton value of 0 sends "c" with no coordinates; any other value sends "p" with
        // lng, lat, location and poi_id. For example, longitude 116.4 is sent as "116.4".
        if (note.getShowLocaton() == 0) {
            isLocation = "c";
        } else {
            isLocation = "p";
            // Concatenating with "" turns the numeric coordinates into strings for the parameter
            // map.
            params.put("lng", "" + note.getLongitude());
            params.put("lat", "" + note.getLatitude());
            String loc = note.getAddress();
            params.put("location", (loc == null) ? "" : loc);
            params.put("poi_id", note.getPoiId());
        }
        params.put("is_location", isLocation);

        // A missing new date-time is sent as an empty create_time rather than leaving the key out.
        String time = note.getNewNoteDateTime();
        params.put("create_time", (time != null) ? time : "");


        if (extraParams != null) {
            params.putAll(extraParams);
        }

        HttpRequest request = getClient().postRequest();
        request.setUrl(AppConfig.diaryApiUrl);
        request.setParams(params);
        request.setTag(this);
        request.enqueue(new StringResponseListener() {
            @Override
            public void onStringSuccess(int statusCode, String jsonStr) {
                // The status check runs on the raw string first; a failed check reports -1 without
                // parsing the note.
                if (!JsonFieldReader.isStatusOk(jsonStr)) {
                    updateNoteListener.onNoteUpdateError(-1, note.getId(), "程序异常");
                    return;
                }

                // The body is parsed with Gson here, while other operations use org.json
                // callbacks.
                JsonElement root = JsonParser.parseString(jsonStr).getAsJsonObject();
                new ArrayList<>();

                // A missing or JSON null "note_info" is reported with the same -1 code as a failed
                // status.
                JsonElement noteElem = root.getAsJsonObject().get("note_info");
                if (noteElem == null || noteElem.isJsonNull()) {
                    updateNoteListener.onNoteUpdateError(-1, note.getId(), "程序异常");
                    return;
                }

                // BeanJsonParser builds the LkNote from the note_info element; that object, not
                // the local TmpNote, goes to the listener.
                LkNote post = BeanJsonParser.parseNote(noteElem);
                updateNoteListener.onNoteUpdated(post);
            }

            @Override
            public void onError(int statusCode, String s) {
                // Network failures pass the transport code together with a fixed network-error
                // text.
                updateNoteListener.onNoteUpdateError(statusCode, note.getId(), "网络错误");
            }
        });
    }

    /**
     * 评论日记
     */
    public void commentDiary(String noteId, String content) {
        // Posts a comment on a diary identified by did.
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "commentDiary_v3");
        params.put("did", noteId);
        params.put("content", content);
        if (extraParams != null) {
            params.putAll(extraParams);
        }

        HttpRequest request = getClient().postRequest();
        request.setUrl(AppConfig.diaryApiUrl);
        request.setParams(params);
        request.setTag(this);
        request.enqueue(new JsonObjectCallback() {
            @Override
            public void onJsonSuccess(int statusCode, JSONObject root) {
                // The defaults make a missing "status" count as failure, and the error code is
                // always 0 regardless of the status value.
                String msg = root.optString("msg", "");
                int status = root.optInt("status", 0);

                if (status == 1) {
                    commentNoteListener.onCommentPosted(msg);
                } else {
                    commentNoteListener.onCommentError(0, msg);
                }

            }

            @Override
            public void onError(int statusCode, String s) {
                commentNoteListener.onCommentError(statusCode, "网络连接有误");
            }
        });
    }

    /**
     * Posts the xihuan_v2 action for a diary and reports the count the server returns.
     */
    public void likeDiary(String messageId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "xihuan_v2");
        params.put("did", messageId);
        if (extraParams != null) {
            params.putAll(extraParams);
        }

        HttpRequest request = getClient().postRequest();
        request.setUrl(AppConfig.diaryApiUrl);
        request.setParams(params);
        request.setTag(this);
        request.enqueue(new JsonObjectCallback() {
            @Override
            public void onJsonSuccess(int statusCode, JSONObject obj) {
                int status = obj.optInt("status");
                String likeCount = obj.optString("xihuanCnt");
                String msg = obj.optString("msg");
                // On success the server's msg is replaced by a fixed success text, and only the
                // count from the response is forwarded.
                if (status == 1) {
                    likeListener.onLiked(likeCount, "操作成功");
                } else {
                    // Every refusal reports -100, so the server's status value is not passed on.
                    likeListener.onLikeError(-100, msg);
                }
            }

            @Override
            public void onError(int statusCode, String s) {
                // Logs the raw failure text under the tag "____" before notifying the listener.
                Log.d("____", "doPost onFailure:" + s);
                likeListener.onLikeError(-100, "网络连接有误");
            }
        });
    }

    /**
     * 添加或取消游记收藏
     */
    public void toggleCollect(final LkTravel travel, String uid) {
        // Chooses the action from the travel's current flag: 1 sends cancelCollect, and any other
        // value sends collect.
        HashMap<String, String> params = new HashMap<>();
        // 添加方法 ： collect 删除：cancelCollect
        params.put("method_name", (travel.getCollected() == 1) ? "cancelCollect" : "collect");
        params.put("oid", travel.getId());
        params.put("uid", uid);
        if (extraParams != null) {
            params.putAll(extraParams);
        }

        HttpRequest request = getClient().postRequest();
        request.setUrl(AppConfig.diaryApiUrl);
        request.setParams(params);
        request.setTag(this);
        request.enqueue(new JsonObjectCallback() {
            @Override
            public void onJsonSuccess(int httpcode, JSONObject object) {
                int status = 0;
                String msg = "程序异常";
                // If reading the fields throws, status resets to 0 and msg keeps its fallback
                // text, which routes to onCollectError.
                try {
                    status = object.optInt("status");
                    msg = object.optString("msg");
                } catch (Exception e) {
                    status = 0;
                }

                // On success the flag on the passed LkTravel is flipped in place, so the caller's
                // object shows the new state. For example, collected 1 with status 1 becomes 0,
                // then onCancelCollected runs.
                if (travel.getCollected() == 1) { //取消收藏
                    if (status == 1) {
                        travel.setCollected(0);
                        collectListener.onCancelCollected(msg);
                    } else {
                        // On failure the flag is left untouched and the server status is reported
                        // as the code.
                        collectListener.onCollectError(status, msg);
                    }
                } else { //添加收藏
                    if (status == 1) {
                        travel.setCollected(1);
                        collectListener.onCollected(msg);
                    } else {
                        collectListener.onCollectError(status, msg);
                    }
                }
            }

            @Override
            public void onError(int statusCode, String s) {
                collectListener.onCollectError(statusCode, "网络连接有误");
            }
        });
    }

    /**
     * 创建游记，成功时回调新的tid
     */
    public void createTravel(String orgName, String startDate, String status) {
        // Creates a travel with type fixed to "0"; the caller supplies the name, start date and
        // status strings.
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "cOrg_v2");
        params.put("orgName", orgName);
        params.put("type", "0");
        params.put("start_date", startDate);
        params.put("status", status);
        if (extraParams != null) {
            params.putAll(extraParams);
        }

        HttpRequest request = getClient().postRequest();
        request.setUrl(AppConfig.diaryApiUrl);
        request.setParams(params);
        request.setTag(this);
        request.enqueue(new JsonObjectCallback() {
            @Override
            public void onJsonSuccess(int httpcode, JSONObject obj) {
                String jsonStr = "";
                boolean success = false;

                // Success needs both HTTP 200 and any positive status, which is looser than the
                // other actions' test of status == 1.
                if (httpcode == 200 && obj.optInt("status", 0) > 0) {
                    JSONObject tripObj = obj.optJSONObject("travelinfo");
                    // A "travelinfo" object without a tid, or with an empty one, counts as
                    // failure.
                    String id = tripObj.optString("tid", "");
                    if (!"".equals(id)) {
                        success = true;
                    }

                    jsonStr = id;
                }

                if (success) {
                    createTravelListener.onTravelCreated(jsonStr);
                } else {
                    // Every non-network failure reports code 0 with the same generic text.
                    createTravelListener.onCreateTravelError(0, "操作失败");
                }
            }

            @Override
            public void onError(int statusCode, String s) {
                createTravelListener.onCreateTravelError(statusCode, "操作失败,网络错误");
            }
        });
    }

    /**
     * 获取游记目录
     */
    public void loadTravelDates(String tripId) {
        // Loads the date directory of a travel as a list of LkDatePreface entries.
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "travel_group_date_preface");
        params.put("travel_id", tripId);
        if (extraParams != null) {
            params.putAll(extraParams);
        }

        HttpRequest request = getClient().postRequest();
        request.setUrl(AppConfig.diaryApiUrl);
        request.setParams(params);
        request.setTag(this);
        request.enqueue(new StringResponseListener() {
            @Override
            public void onStringSuccess(int statusCode, String str) {
                // All parsing is inside the try, so a non-JSON body or a missing "status" reports
                // a program-error message with the HTTP code.
                try {
                    ArrayList<LkDatePreface> dates = new ArrayList<>();
                    JsonObject root = JsonParser.parseString(str).getAsJsonObject();

                    // A missing "status" makes root.get return null, and getAsInt then throws into
                    // the catch below.
                    int status = root.get("status").getAsInt();
                    if (status == 1) {
                        // Status 1 with no dates, or JSON null dates, is reported as an error
                        // carrying status 1.
                        if (root.get("dates") == null || root.get("dates").isJsonNull()) {
                            directoryListener.onDirectoryError(status, "没有数据");
                        } else {
                            // A "dates" value that is not an array still leads to
                            // onDirectoryLoaded, with an empty list.
                            if (root.get("dates").isJsonArray()) {
                                for (JsonElement element : root.get("dates").getAsJsonArray()) {
                                    dates.add(BeanJsonParser.parseDatePreface(element));
                                }
                            }
                            directoryListener.onDirectoryLoaded(dates);
                        }
                    } else {
                        // For a non-1 status, the server's error text is read by JsonFieldReader
                        // and shown after a fixed prefix.
                        String msg = JsonFieldReader.getErrorMessage(str);
                        directoryListener.onDirectoryError(status, "出错啦！" + msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    directoryListener.onDirectoryError(statusCode, "程序异常");
                }
            }

            @Override
            public void onError(int statusCode, String s) {
                directoryListener.onDirectoryError(statusCode, "网络连接有误");
            }
        });
    }

    /**
     * 旅行背景音乐
     */
    public void loadMusicUrl(String tripId) {
        // Looks up the background-music URL of a travel.
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "music_url");
        params.put("travel_id", tripId);
        if (extraParams != null) {
            params.putAll(extraParams);
        }

        HttpRequest request = getClient().postRequest();
        request.setUrl(AppConfig.diaryApiUrl);
        request.setParams(params);
        request.setTag(this);
        request.enqueue(new JsonObjectCallback() {
            @Override
            public void onJsonSuccess(int httpcode, JSONObject obj) {
                String msg;
                int status = obj.optInt("status", 0);
                if (status == 1) {
                    String music = obj.optString("music_url", "");
                    // Status 1 with no URL is reported as an error carrying status 1, so listeners
                    // must read the message to tell it from a refusal.
                    if (music == null || music.equals("")) {
                        musicListener.onMusicError(status, "该游记还没添加背景音乐");
                    } else {
                        musicListener.onMusicLoaded(music);
                    }
                } else {
                    // The fallback text is used only when the response has no "msg" key.
                    msg = obj.optString("msg", "获取背景音乐失败");
                    musicListener.onMusicError(status, msg);
                }
            }

            @Override
            public void onError(int statusCode, String s) {
                musicListener.onMusicError(statusCode, "网络连接有误");
            }
        });
    }

    /**
     * 获取用户足迹
     */
    public void loadFootprintCities(String u) {
        // Loads a user's footprint, sending the given id as login_uid.
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "footprint_city");
        params.put("login_uid", u);
        if (extraParams != null) {
            params.putAll(extraParams);
        }

        HttpRequest request = App.getInstance().getApiHelper().postRequest();
        request.setUrl(AppConfig.diaryApiUrl);
        request.setParams(params);
        request.setTag(this);
        request.enqueue(new JsonObjectCallback() {
            @Override
            public void onJsonSuccess(int httpcode, JSONObject obj) {
                String msg = "";
                int status = obj.optInt("status", 0);
                if (status == 1) {
                    // optString returns nested arrays as JSON text, and a JSON null as "null"; the
                    // province and country strings are therefore parsed again with Gson below.
                    String basicInfo = obj.optString("basic_info");
                    String provinceStr = obj.optString("provinces");
                    String countryStr = obj.optString("countries");
                    // Missing counts default to 0 rather than failing.
                    int chinaCt = obj.optInt("province_cnt", 0);
                    int foreignCt = obj.optInt("country_cnt", 0);

                    ArrayList<ProvincesBean> provinces = null;
                    // For example, provinces sent as JSON null gives the string "null", so the
                    // list stays null and is passed to the listener as null.
                    if (provinceStr != null && !provinceStr.equals("null") && !provinceStr.equals("")) {
                        provinces = JsonUtils.parseList(
                                JsonParser.parseString(provinceStr).getAsJsonArray(),
                                ProvincesBean.class
                        );
                    }

                    ArrayList<CountriesBean> countries = null;
                    if (countryStr != null && !countryStr.equals("null") && !countryStr.equals("")) {
                        countries = JsonUtils.parseList(
                                JsonParser.parseString(countryStr).getAsJsonArray(),
                                CountriesBean.class
                        );
                    }

                    // basicInfo is forwarded as raw text, and the two counts come straight from
                    // province_cnt and country_cnt.
                    footprintListener.onFootprintLoaded(
                            provinces, countries, basicInfo, chinaCt, foreignCt
                    );
                } else {
                    // A non-1 status forwards the server status with its msg, or with a fallback
                    // text when msg is absent.
                    msg = obj.optString("msg", "获取足迹失败");
                    footprintListener.onFootprintError(status, msg);
                }
            }

            @Override
            public void onError(int statusCode, String s) {
                footprintListener.onFootprintError(statusCode, "网络连接有误");
            }
        });
    }

    /**
     * Loads the years in which travels exist; only the method name and extraParams are sent.
     */
    public void loadTravelYears() {
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "user_travel_years");
        if (extraParams != null) {
            params.putAll(extraParams);
        }

        HttpRequest request = App.getInstance().getApiHelper().postRequest();
        request.setUrl(AppConfig.diaryApiUrl);
        request.setTag(this);
        request.setParams(params);
        request.enqueue(new BeanCallback<TravelFilterBean>() {
            @Override
            public void onBeanSuccess(int code, TravelFilterBean data) {
                // The decision rests on the bean's status field; the HTTP code is passed only as
                // the callback's code.
                if (data.status == 1) {
                    if (data.years != null) {
                        // A non-null but empty years list takes the "no travels" branch, while a
                        // null list gets a different message.
                        if (data.years.size() > 0) {
                            travelFilterListener.onYearsLoaded(data.years);
                        } else {
                            travelFilterListener.onYearsEmpty(code, "没有游记");
                        }
                    } else {
                        travelFilterListener.onYearsEmpty(code, "还没有发表过游记哦~");
                    }
                } else {
                    // A non-1 status reports the HTTP code, not the server status, with a fixed
                    // error text.
                    travelFilterListener.onYearsError(code, "程序错误");
                }
            }

            @Override
            public void onError(int statusCode, String msg) {
                travelFilterListener.onYearsError(statusCode, "网络连接有误");
            }
        });
    }

    /**
     * Loads a travel's basic information and turns the "travel" object into an LkTravel.
     */
    public void loadTravelBasicInfo(String travelId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "travel_basic_info_v2");
        params.put("travel_id", travelId);
        if (extraParams != null) {
            params.putAll(extraParams);
        }

        HttpRequest request = App.getInstance().getApiHelper().postRequest();
        request.setUrl(AppConfig.diaryApiUrl);
        request.setParams(params);
        request.setTag(this);
        request.enqueue(new StringResponseListener() {
            @Override
            public void onStringSuccess(int code, String jsonStr) {
                JsonObject root = JsonParser.parseString(jsonStr).getAsJsonObject();
                // A missing or JSON null travel is reported here. A null result from parseTravel
                // ends in onBasicInfoError with the same message, and both use the HTTP code.
                if (root.get("travel") == null || root.get("travel").isJsonNull()) {
                    basicInfoListener.onBasicInfoError(code, "获取数据失败");
                } else {
                    // parseTravel builds the LkTravel from the "travel" element, and the null
                    // check below decides between the two callbacks.
                    LkTravel travel = BeanJsonParser.parseTravel(root.getAsJsonObject().get("travel"));
                    if (travel != null) {
                        basicInfoListener.onBasicInfoLoaded(travel);
                    } else {
                        basicInfoListener.onBasicInfoError(code, "获取数据失败");
                    }
                }

            }

            @Override
            public void onError(int statusCode, String message) {
                // Network failures pass the transport code with the shared network-error text.
                basicInfoListener.onBasicInfoError(statusCode, "网络连接有误");
            }
        });
    }
}
