/*
 * Loads a travel's notes and per-day data from the diary API and delivers them to listeners set
 * through the setters. getTravelDetail and getTravelDetailForUpdate differ only in method name:
 * both build parameters with buildTravelParams and go through requestNotes. getUnreadNotes makes
 * its own request, and all three report to the same TravelListener with the page number so replies
 * can be matched. addDatePreface and getDayStatis each have their own listener. Every request
 * merges the shared extraParams last, so they override fixed keys of the same name.
 */
package app.net.api.travel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.base.LkDatePreface;
import com.belbenex.lvke.bean.base.LkNote;
import com.belbenex.lvke.bean.base.LkTravel;
import com.belbenex.lvke.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

import app.zalderia.json.BeanJsonParser;
import app.zalderia.json.JsonFieldReader;
import app.http.callback.JsonObjectCallback;
import app.http.callback.StringResponseListener;
import app.http.request.HttpRequest;
import app.listener.travel.TravelListener;

import org.json.JSONObject;

public class TravelApi {

    private HashMap<String, String> extraParams;
    /**
     * Shared by requestNotes and getUnreadNotes. The field is read when a reply arrives, so a
     * later setOnGetNotesListener call also receives replies to earlier requests.
     */
    private TravelListener notesListener;
    private DatePrefaceListener datePrefaceAddListener;
    private DayStatisListener dayStatisListener;

    /**
     * The extras are merged into params in place. The response is checked through
     * JsonFieldReader.isStatusOk before any field is read, and a failed status reports the server
     * message after a fixed prefix.
     */
    private void requestNotes(int page, HashMap<String, String> params) {
        if (extraParams != null) {
            params.putAll(extraParams);
        }
        HttpRequest request = App.getInstance().getApiHelper().postRequest();
        request.setUrl(AppConfig.diaryApiUrl);
        request.setParams(params);
        request.setTag(this);
        request.enqueue(new StringResponseListener() {

                    @Override
                    public void onError(int code, String errorMsg) {
                        notesListener.onTravelNotesError(page, code, "网络连接有误");
                    }

                    @Override
                    public void onStringSuccess(int code, String result) {
                        try {
                            boolean isOk = JsonFieldReader.isStatusOk(result);
                            if (isOk) {
                                JsonObject json = JsonParser.parseString(result).getAsJsonObject();
                                ArrayList<LkNote> notes = new ArrayList<>();
                                // travel_info is optional. When present, it is parsed and reported
                                // with a count of 0 before the notes, so onTravelInfoLoaded comes
                                // before the notes callback.
                                JsonElement travel_elm = json.getAsJsonObject().get("travel_info");
                                if (travel_elm != null) {
                                    LkTravel travel = BeanJsonParser.parseTravel(travel_elm);
                                    notesListener.onTravelInfoLoaded(travel, 0);
                                }
                                // The "notes" key must exist: without it get returns null, the
                                // call throws, and the generic error is reported. An explicit JSON
                                // null means no notes and calls onTravelNotesEmpty.
                                if (json.get("notes").isJsonNull()) {
                                    notesListener.onTravelNotesEmpty(page);
                                    return;
                                }
                                // A "notes" value that is present but not an array, such as an
                                // object, makes getAsJsonArray throw, and the catch below reports
                                // it as an error.
                                JsonArray array = json.getAsJsonArray("notes");
                                if (array != null && array.isJsonArray()) {
                                    for (JsonElement elm : array) {
                                        // Each element goes through BeanJsonParser.parseNote and
                                        // is added as returned, keeping server order.
                                        LkNote note_item = BeanJsonParser.parseNote(elm);
                                        notes.add(note_item);
                                    }
                                    // An empty array still calls onTravelNotesLoaded with an empty
                                    // list, which differs from the onTravelNotesEmpty path taken for
                                    // null.
                                    notesListener.onTravelNotesLoaded(page, notes);
                                } else {
                                    notesListener.onTravelNotesEmpty(page);
                                }
                            } else {
                                String msg = JsonFieldReader.getErrorMessage(result);
                                notesListener.onTravelNotesError(page, code, "出错啦！"+msg);
                            }
                        } catch (Exception e) {
                            // This also catches exceptions thrown by listener callbacks, so a
                            // listener may receive onTravelNotesError after a success callback.
                            notesListener.onTravelNotesError(page, code, "程序异常");
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * Builds the base parameter set for the two detail methods. The day filter is added only when
     * param_dt is neither null nor empty. A day string adds filter=day and param_dt, while null or
     * an empty string requests the travel without a day filter.
     */
    private HashMap<String, String> buildTravelParams(String method, String travelId, int page, String param_dt) {
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", method);
        params.put("travel_id", travelId);
        params.put("page", page + "");
        if (!"".equals(param_dt) && param_dt != null) {
            params.put("filter", "day");
            params.put("param_dt", param_dt);
        }
        return params;
    }

    /**
     * Sends the preface text and title for one date group. On status 1, the echoed "preface"
     * object becomes an LkDatePreface with id, date, content and title, each an empty string when
     * missing.
     */
    public void addDatePreface(String travelId, String groupDate, String content, String title) {
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "travel_date_preface");
        params.put("travel_id", travelId);
        params.put("content", content);
        params.put("title", title);
        params.put("group_date", groupDate);
        if (extraParams != null) {
            params.putAll(extraParams);
        }
        HttpRequest request = App.getInstance().getApiHelper().postRequest();
        request.setUrl(AppConfig.diaryApiUrl);
        request.setParams(params);
        request.setTag(this);
        request.enqueue(new JsonObjectCallback() {
                    @Override
                    public void onError(int code, String errorMsg) {
                        datePrefaceAddListener.onPrefaceAddError(code, "程序异常，网络错误");
                    }

                    @Override
                    public void onJsonSuccess(int status, JSONObject json) {
                        try {
                            // The body's status field decides the outcome and defaults to 0 when
                            // missing. Status 1 without a preface object is reported with code 0,
                            // and any other status is reported with that status as the code.
                            int result = json.optInt("status", 0);
                            if (result == 1) {
                                JSONObject preface = json.optJSONObject("preface");
                                if (preface != null) {
                                    String id = preface.optString("id", "");
                                    String date = preface.optString("date", "");
                                    String content = preface.optString("content", "");
                                    String title = preface.optString("title", "");
                                    LkDatePreface datePreface = new LkDatePreface(id, date, content);
                                    datePreface.setTitle(title);
                                    datePrefaceAddListener.onPrefaceAdded(datePreface);
                                } else {
                                    datePrefaceAddListener.onPrefaceAddError(0, "程序异常，内部错误");
                                }
                            } else {
                                datePrefaceAddListener.onPrefaceAddError(result, "程序异常");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            datePrefaceAddListener.onPrefaceAddError(0, "程序异常，未知错误");
                        }
                    }
                });
    }

    /**
     * Asks for one day's statistics. A non-1 status is treated the same as a missing preface and
     * calls onDayStatisEmpty, so only transport failures and exceptions reach onDayStatisError.
     * Transport errors carry the transport code, and exceptions carry -1.
     */
    public void getDayStatis(String travelId, String date) {
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "travel_day_statis");
        params.put("travel_id", travelId);
        params.put("group_date", date);
        if (extraParams != null) {
            params.putAll(extraParams);
        }
        HttpRequest request = App.getInstance().getApiHelper().postRequest();
        request.setUrl(AppConfig.diaryApiUrl);
        request.setParams(params);
        request.setTag(this);
        request.enqueue(new StringResponseListener() {
                    @Override
                    public void onError(int code, String errorMsg) {
                        dayStatisListener.onDayStatisError(code, "程序异常" + code);
                    }

                    @Override
                    public void onStringSuccess(int code, String result) {
                        try {
                            JsonObject json = JsonParser.parseString(result).getAsJsonObject();
                            int status = json.get("status").getAsInt();
                            if (status == 1) {
                                // parseDatePreface receives the raw "preface" element, which is
                                // null when the key is absent. A null result means that day has no
                                // preface.
                                LkDatePreface preface = BeanJsonParser.parseDatePreface(json.get("preface"));
                                if (preface != null) {
                                    dayStatisListener.onDayStatisSuccess(travelId, date, preface);
                                } else {
                                    dayStatisListener.onDayStatisEmpty(travelId, date);
                                }
                            } else {
                                JsonFieldReader.getErrorMessage(result);
                                dayStatisListener.onDayStatisEmpty(travelId, date);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dayStatisListener.onDayStatisError(-1, "程序异常");
                        }

                    }
                });
    }

    /**
     * Fetches unread notes for a travel and message. Unlike requestNotes, it reads status and msg
     * directly and reports a failed status with that status as the code. A failed status without
     * msg throws and becomes the generic error with code -1.
     */
    public void getUnreadNotes(int page, String travelId, String messageId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "travel_unread_notes");
        params.put("travel_id", travelId);
        params.put("message_id", messageId);
        params.put("page", page + "");
        if (extraParams != null) {
            params.putAll(extraParams);
        }
        HttpRequest request = App.getInstance().getApiHelper().postRequest();
        request.setUrl(AppConfig.diaryApiUrl);
        request.setParams(params);
        request.setTag(this);
        request.enqueue(new StringResponseListener() {
                    @Override
                    public void onError(int code, String errorMsg) {
                        notesListener.onTravelNotesError(page, code, "程序异常" + code);
                    }

                    @Override
                    public void onStringSuccess(int code, String result) {
                        try {
                            ArrayList<LkNote> notes = new ArrayList<>();
                            JsonObject json = JsonParser.parseString(result).getAsJsonObject();
                            int status = json.get("status").getAsInt();
                            if (status != 1) {
                                String msg = json.get("msg").getAsString();
                                notesListener.onTravelNotesError(page, status, "出错啦！"+msg);
                                return;
                            }
                            if (page == 1) {
                                // total_cnt is required on page 1. travel is optional, so
                                // onTravelInfoLoaded may receive null.
                                int total_cnt = json.get("total_cnt").getAsInt();
                                JsonElement travelElm = json.getAsJsonObject().get("travel");
                                LkTravel travel = null;
                                if (travelElm != null) {
                                    travel = BeanJsonParser.parseTravel(travelElm);
                                }
                                notesListener.onTravelInfoLoaded(travel, total_cnt);
                            }
                            // Absent or JSON-null notes give onTravelNotesEmpty. Any other
                            // non-array value falls through and calls onTravelNotesLoaded with an
                            // empty list, just as an empty array does.
                            if (json.get("notes") == null || json.get("notes").isJsonNull()) {
                                notesListener.onTravelNotesEmpty(page);
                                return;
                            }
                            if (json.get("notes").isJsonArray()) {
                                for (JsonElement elm : json.get("notes").getAsJsonArray()) {
                                    LkNote note_item = BeanJsonParser.parseNote(elm);
                                    notes.add(note_item);
                                }
                            }
                            notesListener.onTravelNotesLoaded(page, notes);
                        } catch (Exception e) {
                            e.printStackTrace();
                            notesListener.onTravelNotesError(page, -1, "程序异常");
                        }
                    }
                });
    }

    /**
     * Requests one page of the travel detail through "travelDetail_v3". param_dt narrows the page
     * to one day, as set up in buildTravelParams.
     */
    public void getTravelDetail(String travelId, int page, String param_dt) {
        HashMap<String, String> params = buildTravelParams("travelDetail_v3", travelId, page, param_dt);
        requestNotes(page, params);
    }

    /**
     * Works like getTravelDetail but uses method travelDetailforUpdate, and the reply follows the
     * same parsing and listener path.
     */
    public void getTravelDetailForUpdate(String travelId, int page, String param_dt) {
        HashMap<String, String> params = buildTravelParams("travelDetailforUpdate", travelId, page, param_dt);
        requestNotes(page, params);
    }

    public void setExtraParams(HashMap<String, String> extraParams) {
        this.extraParams = extraParams;
    }

    public void setOnAddDatePrefaceListener(DatePrefaceListener listener) {
        this.datePrefaceAddListener = listener;
    }

    public void setOnGetDatePrefaceListener(DayStatisListener listener) {
        this.dayStatisListener = listener;
    }

    public void setOnGetNotesListener(TravelListener listener) {
        this.notesListener = listener;
    }

    /**
     * Receives the result of addDatePreface. The error code is the transport code, the server
     * status, or 0 for a missing preface or an exception.
     */
    public interface DatePrefaceListener {
        void onPrefaceAdded(LkDatePreface preface);

        void onPrefaceAddError(int code, String msg);
    }

    /**
     * Receives getDayStatis results. onDayStatisEmpty is also used for a non-1 server status, not
     * only for a day without a preface.
     */
    public interface DayStatisListener {
        void onDayStatisSuccess(String travelId, String date, LkDatePreface preface);

        void onDayStatisError(int code, String msg);

        void onDayStatisEmpty(String travelId, String date);
    }

}
