// Part of the backend stand-in (see Backend): publishing photos and videos as notes of a travel
// (SERVER-CONTRACT.md §3 latest_travel, userTravelList, travel_notes_v3; §10 get_video_token,
// commit_video and the diary-photo upload callback, token_type 100). check_user_auth_v2, which
// the publish screen asks first, is AccountMethods'.
// A photo note is made by the OSS callback once its file is stored; a video note by commit_video
// once the VOD client has PUT the file (Oss.put takes it with the STS token handed out here).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

final class PublishMethods {

    static final int TRAVELS_PER_PAGE = 10;
    static final int NOTES_PER_PAGE = 12;
    private static final long TOKEN_MILLIS = 3600 * 1000L;

    private PublishMethods() {
    }

    static void register() {
        Backend.register("latest_travel", PublishMethods::latestTravel);
        Backend.register("userTravelList", PublishMethods::userTravelList);
        Backend.register("travel_notes_v3", PublishMethods::travelNotes);
        Backend.register("get_video_token", PublishMethods::videoToken);
        Backend.register("commit_video", PublishMethods::commitVideo);
        Backend.registerCallback("100", PublishMethods::photoUploaded);
    }

    private static boolean verified(Store.User user) {
        return user.phone != null && !user.phone.isEmpty();
    }

    /** The user's own travels, the newest (last created) first. */
    private static List<Store.Travel> travelsOf(Store store, String uid) {
        List<Store.Travel> list = new ArrayList<>();
        for (Store.Travel travel : store.travels.values()) {
            if (uid.equals(travel.uid)) {
                list.add(travel);
            }
        }
        list.sort(Comparator.comparingLong((Store.Travel t) -> Long.parseLong(t.id)).reversed());
        return list;
    }

    /** latest_travel: the travel new photos go to unless the user picks another. */
    private static JsonObject latestTravel(Call call) {
        Store.User user = call.user();
        if (user == null) {
            return Call.fail(-1, "请先登录");
        }
        List<Store.Travel> travels = travelsOf(call.store, user.uid);
        if (travels.isEmpty()) {
            return Call.fail(0, "没有游记");
        }
        JsonObject reply = Call.ok("");
        JsonObject travel = new JsonObject();
        travel.addProperty("oid", Integer.parseInt(travels.get(0).id));
        travel.addProperty("name", travels.get(0).title);
        reply.add("travel", travel);
        return reply;
    }

    /**
     * userTravelList: the user's travels to put photos in, by keyword (travel_key in the title);
     * those started in the month a photo was taken (dates, "yyyy-MM-dd HH:mm:ss,...") come first,
     * marked priority_display 1.
     */
    private static JsonObject userTravelList(Call call) {
        Store.User user = call.user();
        if (user == null) {
            return Call.fail(-1, "请先登录");
        }
        String key = call.param("travel_key");
        List<String> months = new ArrayList<>();
        for (String date : call.param("dates").split(",")) {
            if (date.trim().length() >= 7) {
                months.add(date.trim().substring(0, 7));
            }
        }
        List<Store.Travel> matching = new ArrayList<>();
        List<Store.Travel> others = new ArrayList<>();
        for (Store.Travel travel : travelsOf(call.store, user.uid)) {
            if (!key.isEmpty() && !travel.title.contains(key)) {
                continue;
            }
            (months.contains(travel.startDate.substring(0, 7)) ? matching : others).add(travel);
        }
        int count = matching.size() + others.size();
        matching.addAll(others);
        JsonArray organize = new JsonArray();
        for (Store.Travel travel : Store.page(matching, call.intParam("page", 1), TRAVELS_PER_PAGE)) {
            Store.User author = call.store.users.get(travel.uid);
            String[] ymd = travel.startDate.split("-");
            JsonObject json = new JsonObject();
            json.addProperty("name", travel.title);
            json.addProperty("oid", travel.id);
            json.addProperty("cdate", travel.startDate);
            json.addProperty("start_date", travel.startDate);
            json.addProperty("end_date", travel.startDate);
            json.addProperty("summary", travel.summary);
            json.addProperty("organizer", author.userName);
            json.addProperty("organizer_id", author.uid);
            json.addProperty("is_recommend", travel.recommended ? "1" : "0");
            json.addProperty("pic", call.image(travel.cover));
            json.addProperty("diary_count", String.valueOf(call.store.notesOf(travel).size()));
            json.addProperty("user_count", "1");
            json.addProperty("orgin_status", "0");
            json.addProperty("is_private", travel.isPrivate);
            json.addProperty("pic_w", "800");
            json.addProperty("pic_h", "600");
            json.addProperty("pic_100", call.image(travel.cover));
            json.addProperty("comment_cnt", "0");
            json.addProperty("like_cnt", String.valueOf(travel.likes.size()));
            json.addProperty("days", "1");
            json.addProperty("priority_display", months.contains(travel.startDate.substring(0, 7)) ? 1 : 0);
            json.addProperty("start_year", ymd[0]);
            json.addProperty("start_month", String.valueOf(Integer.parseInt(ymd[1])));
            json.addProperty("start_day", String.valueOf(Integer.parseInt(ymd[2])));
            organize.add(json);
        }
        JsonObject reply = Call.ok("");
        reply.addProperty("count", count);
        reply.add("organize", organize);
        return reply;
    }

    /** travel_notes_v3: the author's notes of a travel, to add text to; past the end, null. */
    private static JsonObject travelNotes(Call call) {
        Store.User user = call.user();
        Store.Travel travel = call.store.travels.get(call.param("travel_id"));
        if (user == null || travel == null || !user.uid.equals(travel.uid)) {
            return Call.fail(0, "没有权限");
        }
        List<Store.Note> all = call.store.notesOf(travel);
        all.sort(Comparator.comparing((Store.Note n) -> n.createDate));
        List<Store.Note> page = Store.page(all, call.intParam("page", 1), NOTES_PER_PAGE);
        JsonObject reply = Call.ok("");
        if (page.isEmpty()) {
            reply.add("notes", null);
            return reply;
        }
        JsonArray notes = new JsonArray();
        page.forEach(note -> notes.add(Views.note(call, note)));
        reply.add("notes", notes);
        return reply;
    }

    /**
     * Upload callback 100 (a diary photo is stored): the photo becomes a note of the travel oid,
     * by the uploader login_uid, at the place and time the photo was taken. With op "modify" it
     * replaces the picture of the uploader's note patchId instead (a diary edited).
     */
    private static JsonObject photoUploaded(Call call) {
        if ("modify".equals(call.param("op"))) {
            return photoReplaced(call);
        }
        Store.User user = call.store.users.get(call.param("login_uid"));
        Store.Travel travel = call.store.travels.get(call.param("oid"));
        String object = call.param("filename");
        if (user == null || travel == null || !user.uid.equals(travel.uid) || !call.store.uploads.containsKey(object)) {
            return Call.fail(0, "上传信息有误");
        }
        Store.Note note = new Store.Note();
        note.id = call.store.newId();
        note.key = "k" + note.id;
        note.travelId = travel.id;
        note.uid = user.uid;
        note.content = "";
        note.pic = object;
        note.createDate = call.param("datetime");
        note.noteType = "0";
        note.width = call.intParam("width", 0);
        note.height = call.intParam("height", 0);
        note.patchId = call.param("patchId");
        note.address = call.param("address");
        note.city = call.param("city");
        note.province = call.param("province");
        note.country = call.param("country");
        // the map shows AMap (GCJ-02) coordinates; a photo without them keeps its GPS ones
        double lat = parse(call.param("amapLat")), lng = parse(call.param("amapLon"));
        note.latitude = lat != 0 ? lat : parse(call.param("lat"));
        note.longitude = lat != 0 ? lng : parse(call.param("lon"));
        note.hideLocation = "1".equals(call.param("hidelocation"));
        call.store.notes.put(note.id, note);
        call.store.noteAdded(note); // 动态：游记更新
        JsonObject reply = Call.ok("");
        reply.addProperty("note_id", note.id);
        return reply;
    }

    private static JsonObject photoReplaced(Call call) {
        Store.Note note = call.store.notes.get(call.param("patchId"));
        String object = call.param("filename");
        if (note == null || !note.uid.equals(call.param("login_uid")) || !call.store.uploads.containsKey(object)) {
            return Call.fail(0, "上传信息有误");
        }
        note.pic = object;
        note.width = call.intParam("width", 0);
        note.height = call.intParam("height", 0);
        JsonObject reply = Call.ok("");
        reply.addProperty("note_id", note.id);
        return reply;
    }

    private static double parse(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * get_video_token: a serial number for the file name and an STS token the OSS part accepts for
     * the PUT to {bucket}/vod/{serial_num}.mp4.
     */
    private static JsonObject videoToken(Call call) {
        Store.User user = call.user();
        if (user == null) {
            return Call.fail(-1, "请先登录");
        }
        if (!verified(user)) {
            return Call.fail(0, "未验证手机号的用户无法上传视频");
        }
        String securityToken = UUID.randomUUID().toString();
        long expires = System.currentTimeMillis() + TOKEN_MILLIS;
        call.store.ossTokens.put(securityToken, expires);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject reply = Call.ok("");
        JsonObject token = new JsonObject();
        token.addProperty("bucket", Oss.BUCKET);
        token.addProperty("serial_num", user.uid + "_" + call.store.newId());
        reply.add("token", token);
        JsonObject sts = new JsonObject();
        sts.addProperty("AccessKeyId", "STS." + user.uid);
        sts.addProperty("AccessKeySecret", UUID.randomUUID().toString());
        sts.addProperty("SecurityToken", securityToken);
        sts.addProperty("Expiration", iso.format(new Date(expires)));
        reply.add("sts", sts);
        return reply;
    }

    /** commit_video: the uploaded vod/{file_name} becomes a video note of the travel oid. */
    private static JsonObject commitVideo(Call call) {
        Store.User user = call.user();
        Store.Travel travel = call.store.travels.get(call.param("oid"));
        String fileName = call.param("file_name");
        if (user == null || travel == null || !user.uid.equals(travel.uid)) {
            return Call.fail(0, "没有权限");
        }
        if (!fileName.startsWith(user.uid + "_") || !call.store.uploads.containsKey("vod/" + fileName)) {
            return Call.fail(0, "视频文件不存在");
        }
        Store.Note note = new Store.Note();
        note.id = call.store.newId();
        note.key = "k" + note.id;
        note.travelId = travel.id;
        note.uid = user.uid;
        note.content = call.param("content");
        note.video = "vod/" + fileName;
        note.pic = "vod/" + fileName.replaceAll("\\.\\w+$", "") + ".jpg";
        note.createDate = call.param("createDate");
        note.noteType = "1";
        note.latitude = parse(call.param("latitude"));
        note.longitude = parse(call.param("longitude"));
        note.address = "";
        call.store.notes.put(note.id, note);
        call.store.noteAdded(note); // 动态：游记更新
        return Call.ok("视频已提交");
    }
}
