// Part of the backend stand-in (see Backend): notes, their comments and likes, editing a note and
// its location, the newest and featured notes, a user's note statistics (SERVER-CONTRACT.md §4, §5).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class NoteMethods {

    static final int COMMENTS_PER_PAGE = 10;
    static final int NOTES_PER_PAGE = 10;
    static final int POIS_PER_PAGE = 20;

    private NoteMethods() {
    }

    static void register() {
        Backend.register("readdiary_v2", NoteMethods::readDiary);
        Backend.register("readComment_v3", NoteMethods::readComments);
        Backend.register("commentDiary_v3", NoteMethods::comment);
        Backend.register("delete_comment", NoteMethods::deleteComment);
        Backend.register("report", NoteMethods::report);
        Backend.register("read_like_users_v3", NoteMethods::likeUsers);
        Backend.register("xihuan_v2", NoteMethods::like);
        Backend.register("modify_note_comb_v3", NoteMethods::modifyNote);
        Backend.register("get_note_latlng_by_key", NoteMethods::noteLocation);
        Backend.register("search_pois", NoteMethods::searchPois);
        Backend.register("get_new_notes_group", NoteMethods::newestNotes);
        Backend.register("get_notes_by_tmpid", NoteMethods::batchNotes);
        Backend.register("travelDiary_v2", NoteMethods::featuredNotes);
        Backend.register("user_notes_statistics", NoteMethods::statistics);
        Backend.register("user_notes_statis_query", NoteMethods::statisticNotes);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** Notes the lists show: those of public travels. */
    private static boolean listed(Store store, Store.Note note) {
        Store.Travel travel = store.travels.get(note.travelId);
        return travel == null || "0".equals(travel.isPrivate);
    }

    private static JsonElement listOrNull(JsonArray array) {
        return array.size() == 0 ? JsonNull.INSTANCE : array;
    }

    /** readdiary_v2: one note by message_id or note_key; a DiaryBean at the top level. */
    private static JsonObject readDiary(Call call) {
        Store.Note note = call.store.notes.get(call.param("message_id"));
        if (note == null && !call.param("note_key").isEmpty()) {
            for (Store.Note other : call.store.notes.values()) {
                note = call.param("note_key").equals(other.key) ? other : note;
            }
        }
        if (note == null) {
            JsonObject reply = Call.fail(0, "笔记不存在");
            reply.addProperty("did", "");
            reply.addProperty("uid", "");
            return reply;
        }
        JsonObject reply = Views.diary(call, note);
        reply.addProperty("status", 1);
        return reply;
    }

    /** readComment_v3: a note's comments (newest first), or with comment_type reply one thread. */
    private static JsonObject readComments(Call call) {
        Store store = call.store;
        int page = call.intParam("page", 1);
        JsonObject reply = Call.ok("");
        JsonArray list = new JsonArray();
        if ("reply".equals(call.param("comment_type"))) {
            Store.Comment root = store.comments.get(call.param("cid"));
            if (root == null || !"0".equals(root.upper)) {
                reply.add("replied_comment", JsonNull.INSTANCE);
                reply.addProperty("comment_count", 0);
                reply.add("comments", JsonNull.INSTANCE);
                return reply;
            }
            List<Store.Comment> replies = store.repliesOf(root);
            for (Store.Comment comment : Store.page(replies, page, COMMENTS_PER_PAGE)) {
                list.add(Views.comment(call, comment));
            }
            reply.add("replied_comment", Views.comment(call, root));
            reply.addProperty("comment_count", replies.size());
            reply.add("comments", listOrNull(list));
            return reply;
        }
        String noteId = call.param("did");
        Store.Note note = store.notes.get(noteId);
        List<Store.Comment> all = store.commentsOf(noteId);
        List<Store.Comment> top = new ArrayList<>();
        for (Store.Comment comment : all) {
            if ("0".equals(comment.upper)) {
                top.add(0, comment);
            }
        }
        for (Store.Comment comment : Store.page(top, page, COMMENTS_PER_PAGE)) {
            list.add(Views.comment(call, comment));
        }
        reply.addProperty("comment_count", String.valueOf(all.size()));
        reply.addProperty("likes_cnt", String.valueOf(note == null ? 0 : note.likes.size()));
        reply.add("comments", listOrNull(list));
        return reply;
    }

    /** commentDiary_v3: a comment on a note, or with upper_cid a reply to one of its comments. */
    private static JsonObject comment(Call call) {
        Store.User me = call.user();
        if (me == null) {
            return Call.fail(-1, "请先登录");
        }
        Store.Note note = call.store.notes.get(call.param("did"));
        if (note == null) {
            return Call.fail(0, "笔记不存在");
        }
        String message = call.param("content").trim();
        if (message.isEmpty()) {
            return Call.fail(0, "评论内容不能为空");
        }
        String upper = call.param("upper_cid").isEmpty() ? "0" : call.param("upper_cid");
        Store.Comment answered = call.store.comments.get(upper);
        if (!"0".equals(upper) && (answered == null || !answered.note.equals(note.id))) {
            return Call.fail(0, "评论已被删除");
        }
        Store.Comment comment = new Store.Comment();
        comment.cid = call.store.newId();
        comment.note = note.id;
        comment.author = me.uid;
        comment.upper = upper;
        comment.message = message;
        comment.datetime = now();
        call.store.comments.put(comment.cid, comment);
        call.store.commentAdded(comment); // 评论消息
        return Call.ok("评论成功");
    }

    /** delete_comment: only its author deletes a comment; its replies go with it. */
    private static JsonObject deleteComment(Call call) {
        Store.User me = call.user();
        if (me == null) {
            return Call.fail(-1, "请先登录");
        }
        Store.Comment comment = call.store.comments.get(call.param("cid"));
        if (comment == null) {
            return Call.fail(0, "评论不存在");
        }
        Store.Note commented = call.store.notes.get(comment.note);
        if (!comment.author.equals(me.uid) && (commented == null || !commented.uid.equals(me.uid))) { // 笔记的作者也可以删（评论消息）
            return Call.fail(0, "只能删除自己的评论");
        }
        call.store.removeComment(comment);
        return Call.ok("删除成功");
    }

    /** report: a note (note_id) or a comment (cid), tag = the reason's row. */
    private static JsonObject report(Call call) {
        Store.ContentReport report = new Store.ContentReport();
        Store.User me = call.user();
        report.uid = me == null ? "" : me.uid;
        report.noteId = call.param("note_id");
        report.cid = call.param("cid");
        report.tag = call.param("tag");
        if (call.store.notes.get(report.noteId) == null && call.store.comments.get(report.cid) == null) {
            return Call.fail(0, "举报的内容不存在");
        }
        call.store.contentReports.add(report);
        return Call.ok("举报成功");
    }

    /** read_like_users_v3: who liked a note, the latest first. */
    private static JsonObject likeUsers(Call call) {
        Store.Note note = call.store.notes.get(call.param("note_id"));
        JsonObject reply = Call.ok("");
        JsonArray list = new JsonArray();
        if (note != null) {
            List<String> uids = new ArrayList<>(note.likes);
            Collections.reverse(uids);
            for (String uid : Store.page(uids, call.intParam("page", 1), call.intParam("pageSize", 20))) {
                JsonObject item = new JsonObject();
                item.add("user", Views.user(call, call.store.users.get(uid)));
                String time = note.likedAt.get(uid);
                item.addProperty("log_time", time == null ? "" : time);
                list.add(item);
            }
        }
        reply.add("liked_users", listOrNull(list));
        return reply;
    }

    /** xihuan_v2: likes a note (did), or takes the like back; with type topic, a topic (oid). */
    private static JsonObject like(Call call) {
        Store.User me = call.user();
        if (me == null) {
            return Call.fail(-1, "请先登录");
        }
        if ("topic".equals(call.param("type"))) {
            Store.Topic topic = call.store.topics.get(call.param("oid"));
            if (topic == null) {
                return Call.fail(0, "专题不存在");
            }
            boolean unliked = topic.likes.remove(me.uid);
            if (!unliked) {
                topic.likes.add(me.uid);
            }
            JsonObject reply = Call.ok(unliked ? "已取消点赞" : "点赞成功");
            reply.addProperty("xihuanCnt", String.valueOf(topic.likes.size()));
            return reply;
        }
        Store.Note note = call.store.notes.get(call.param("did"));
        if (note == null) {
            return Call.fail(0, "笔记不存在");
        }
        String msg;
        if (note.likes.remove(me.uid)) {
            note.likedAt.remove(me.uid);
            msg = "已取消点赞";
        } else {
            note.likes.add(me.uid);
            note.likedAt.put(me.uid, now());
            call.store.notify(note.uid, 2, me.uid, note.id, null); // 动态：赞
            msg = "点赞成功";
        }
        JsonObject reply = Call.ok(msg);
        reply.addProperty("xihuanCnt", String.valueOf(note.likes.size()));
        return reply;
    }

    /**
     * modify_note_comb_v3: the author changes what update_flag names: N the text, D the date, A the
     * location (is_location "c" closes it, "p" sets lng, lat, location, poi_id).
     */
    private static JsonObject modifyNote(Call call) {
        Store.User me = call.user();
        Store.Note note = call.store.notes.get(call.param("did"));
        if (note == null) {
            return Call.fail(0, "笔记不存在");
        }
        if (me == null || !me.uid.equals(note.uid)) {
            return Call.fail(0, "只能修改自己的笔记");
        }
        for (String flag : call.param("update_flag").split(",")) {
            if ("N".equals(flag)) {
                note.content = call.param("note");
            } else if ("D".equals(flag) && !call.param("create_time").isEmpty()) {
                note.createDate = call.param("create_time") + ":00";
            } else if ("A".equals(flag) && "c".equals(call.param("is_location"))) {
                note.hideLocation = true;
            } else if ("A".equals(flag) && "p".equals(call.param("is_location"))) {
                try {
                    note.longitude = Double.parseDouble(call.param("lng"));
                    note.latitude = Double.parseDouble(call.param("lat"));
                } catch (NumberFormatException e) {
                    return Call.fail(0, "位置信息有误");
                }
                note.address = call.param("location");
                note.poiId = call.param("poi_id");
                String[] place = places().get(note.poiId);
                if (place != null) { // the footprint follows the place, as for a published note
                    note.city = place[6];
                    note.province = place[5];
                    note.country = "中国"; // the place list is China's (search_pois says so too)
                }
                note.hideLocation = false;
            }
        }
        JsonObject reply = Call.ok("修改成功");
        reply.add("note_info", Views.note(call, note));
        return reply;
    }

    /** get_note_latlng_by_key: the note's location, none when it has none or it is closed. */
    private static JsonObject noteLocation(Call call) {
        JsonObject reply = Call.ok("");
        for (Store.Note note : call.store.notes.values()) {
            if (call.param("note_key").equals(note.key) && !note.hideLocation && note.address != null && !note.address.isEmpty()) {
                JsonObject location = new JsonObject();
                location.addProperty("longitude", note.longitude);
                location.addProperty("latitude", note.latitude);
                location.addProperty("address", note.address);
                reply.add("location", location);
            }
        }
        return reply;
    }

    private static Map<String, String[]> places;

    /**
     * The place list the AMap stand-in answers from (stubs/resources/.../places.txt), by poi id:
     * poiId, name, typeCode, latitude, longitude, province, city, district, adcode, address.
     */
    static synchronized Map<String, String[]> places() {
        if (places == null) {
            File file = new File(System.getProperty("lvke.places", "stubs/resources/com/amap/api/services/core/places.txt"));
            Map<String, String[]> read = new LinkedHashMap<>();
            try {
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    String[] fields = line.split("\t");
                    if (!line.startsWith("#") && fields.length >= 10) {
                        read.put(fields[0], fields);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
            places = read;
        }
        return places;
    }

    /**
     * search_pois: without search_key, the places around the note (refer_flag "i" when it has no
     * location: the app locates and searches nearby itself); with it, the places matching every
     * word of the key.
     */
    private static JsonObject searchPois(Call call) {
        Store.Note note = call.store.notes.get(call.param("did"));
        if (note == null) {
            return Call.fail(0, "笔记不存在");
        }
        boolean located = !note.hideLocation && (note.latitude != 0 || note.longitude != 0);
        String key = call.param("search_key").trim();
        JsonObject reply = Call.ok("");
        reply.addProperty("search_scope", call.intParam("scope", 1) == 2 ? 2 : 1);
        reply.addProperty("refer_city", located && note.city != null ? note.city : "");
        reply.addProperty("refer_longitude", located ? note.longitude : 0);
        reply.addProperty("refer_latitude", located ? note.latitude : 0);
        reply.addProperty("search_key", key);
        List<String[]> found = new ArrayList<>();
        if (key.isEmpty()) {
            if (!located) {
                reply.addProperty("refer_flag", "i");
                reply.add("address_components", new JsonArray());
                return reply;
            }
            found.addAll(places().values());
            found.sort(Comparator.comparingDouble(p -> distance(note.latitude, note.longitude, p)));
        } else {
            for (String[] place : places().values()) {
                String text = place[1] + " " + place[5] + " " + place[6] + " " + place[7] + " " + place[9];
                boolean all = true;
                for (String word : key.split("\\s+")) {
                    all &= text.contains(word);
                }
                if (all) {
                    found.add(place);
                }
            }
        }
        reply.addProperty("refer_flag", "");
        JsonArray components = new JsonArray();
        for (String[] place : Store.page(found, call.intParam("page", 1), POIS_PER_PAGE)) {
            JsonObject coordinate = new JsonObject();
            coordinate.addProperty("lat", Double.parseDouble(place[3]));
            coordinate.addProperty("lng", Double.parseDouble(place[4]));
            JsonObject location = new JsonObject();
            location.addProperty("poi_id", place[0]);
            location.addProperty("poi_name", place[1]);
            location.addProperty("poi_type", place[2]);
            location.addProperty("address", place[9]);
            location.addProperty("country", "中国");
            location.addProperty("city", place[6]);
            location.addProperty("district", place[7]);
            location.addProperty("province", place[5]);
            JsonObject component = new JsonObject();
            component.add("coordinate", coordinate);
            component.add("location", location);
            components.add(component);
        }
        reply.add("address_components", components);
        return reply;
    }

    private static double distance(double lat, double lng, String[] place) {
        double dLat = Double.parseDouble(place[3]) - lat;
        double dLng = (Double.parseDouble(place[4]) - lng) * Math.cos(Math.toRadians(lat));
        return dLat * dLat + dLng * dLng;
    }

    /** The batch a note was uploaded in: its PatchId, else its travel and day. */
    static String batchOf(Store.Note note) {
        return note.patchId != null && !note.patchId.isEmpty() ? note.patchId
                : note.travelId + "-" + note.createDate.substring(0, 10).replace("-", "");
    }

    /** The listed notes in batches, each batch in upload order, the newest batch first. */
    private static List<List<Store.Note>> batches(Store store) {
        Map<String, List<Store.Note>> byBatch = new LinkedHashMap<>();
        for (Store.Note note : store.notes.values()) {
            if (listed(store, note)) {
                byBatch.computeIfAbsent(batchOf(note), k -> new ArrayList<>()).add(note);
            }
        }
        List<List<Store.Note>> list = new ArrayList<>(byBatch.values());
        list.sort(Comparator.comparingInt((List<Store.Note> batch) -> Integer.parseInt(batch.get(batch.size() - 1).id)).reversed());
        return list;
    }

    /** get_new_notes_group: the newest batches, each shown by its first note. */
    private static JsonObject newestNotes(Call call) {
        Store.User me = call.user();
        JsonArray list = new JsonArray();
        for (List<Store.Note> batch : Store.page(batches(call.store), call.intParam("page", 1), NOTES_PER_PAGE)) {
            Store.Note note = batch.get(0);
            Store.User author = call.store.users.get(note.uid);
            JsonObject json = new JsonObject();
            json.addProperty("id", note.id);
            json.addProperty("tmp_tid", batchOf(note));
            json.addProperty("pic", call.image(note.pic));
            json.addProperty("content", note.content);
            json.addProperty("xihuan_cnt", String.valueOf(note.likes.size()));
            json.addProperty("uid", author.uid);
            json.addProperty("username", author.userName);
            json.addProperty("avatar", call.image(author.avatar));
            json.addProperty("notes_cnt", String.valueOf(batch.size()));
            json.addProperty("pic_w", String.valueOf(note.width));
            json.addProperty("pic_h", String.valueOf(note.height));
            json.addProperty("isliked", me != null && note.likes.contains(me.uid) ? 1 : 0);
            list.add(json);
        }
        JsonObject reply = Call.ok("");
        reply.add("notes", list);
        return reply;
    }

    /** get_notes_by_tmpid: the notes of one batch. */
    private static JsonObject batchNotes(Call call) {
        List<Store.Note> batch = new ArrayList<>();
        for (Store.Note note : call.store.notes.values()) {
            if (listed(call.store, note) && batchOf(note).equals(call.param("tmp_tid"))) {
                batch.add(note);
            }
        }
        if (batch.isEmpty()) {
            return Call.fail(0, "没有数据");
        }
        Store.User me = call.user();
        Store.User author = call.store.users.get(batch.get(0).uid);
        Store.Travel travel = call.store.travels.get(batch.get(0).travelId);
        JsonObject reply = Call.ok("");
        reply.addProperty("is_followed", me != null && me.follows.contains(author.uid) ? 1 : 0);
        reply.addProperty("uid", author.uid);
        JsonObject info = new JsonObject();
        info.addProperty("travel_name", travel == null ? "" : travel.title);
        info.addProperty("oid", travel == null ? "0" : travel.id);
        reply.add("travel_info", info);
        JsonArray list = new JsonArray();
        for (Store.Note note : batch) {
            JsonObject json = new JsonObject();
            json.addProperty("id", note.id);
            json.addProperty("tmp_tid", batchOf(note));
            json.addProperty("pic", call.image(note.pic));
            json.addProperty("thumbnail_pic", call.image(note.pic));
            json.addProperty("content", note.content);
            json.addProperty("xihuan_cnt", String.valueOf(note.likes.size()));
            json.addProperty("note_type", note.noteType);
            json.addProperty("mp4_url", note.video == null ? "" : call.image(note.video));
            json.addProperty("uid", author.uid);
            json.addProperty("username", author.userName);
            json.addProperty("avatar", call.image(author.avatar));
            json.addProperty("notes_cnt", String.valueOf(batch.size()));
            json.addProperty("pic_w", String.valueOf(note.width));
            json.addProperty("pic_h", String.valueOf(note.height));
            boolean shown = !note.hideLocation && note.address != null;
            json.addProperty("location", shown ? note.address : "");
            json.addProperty("longitude", shown ? String.valueOf(note.longitude) : "");
            json.addProperty("latitude", shown ? String.valueOf(note.latitude) : "");
            json.addProperty("create_at", note.createDate);
            list.add(json);
        }
        reply.add("notes", list);
        return reply;
    }

    /** travelDiary_v2 (type 5): the notes chosen for a featured tag. */
    private static JsonObject featuredNotes(Call call) {
        Store.Tag tag = null;
        for (Store.Tag other : call.store.tags) {
            tag = String.valueOf(other.tag_id).equals(call.param("tag_id")) ? other : tag;
        }
        if (tag == null) {
            return Call.fail(0, "标签不存在");
        }
        List<Store.Note> notes = new ArrayList<>();
        for (String id : tag.notes) {
            Store.Note note = call.store.notes.get(id);
            if (note != null && listed(call.store, note)) {
                notes.add(note);
            }
        }
        Store.User me = call.user();
        JsonArray list = new JsonArray();
        for (Store.Note note : Store.page(notes, call.intParam("page", 1), NOTES_PER_PAGE)) {
            Store.User author = call.store.users.get(note.uid);
            Store.Travel travel = call.store.travels.get(note.travelId);
            boolean shown = !note.hideLocation && note.address != null;
            JsonObject json = new JsonObject();
            json.addProperty("id", note.id);
            json.addProperty("uid", author.uid);
            json.addProperty("oid", travel == null ? "0" : travel.id);
            json.addProperty("travelname", travel == null ? "" : travel.title);
            json.addProperty("longitude", shown ? String.valueOf(note.longitude) : "");
            json.addProperty("latitude", shown ? String.valueOf(note.latitude) : "");
            json.addProperty("altitude", "");
            json.addProperty("username", author.userName);
            json.addProperty("content", note.content);
            json.addProperty("create_at", note.createDate.length() > 16 ? note.createDate.substring(0, 16) : note.createDate);
            json.addProperty("create_at_org", note.createDate);
            json.addProperty("avatar_url", call.image(author.avatar));
            json.addProperty("comments", String.valueOf(call.store.commentsOf(note.id).size()));
            json.addProperty("favorites", String.valueOf(note.likes.size()));
            json.addProperty("location", shown ? note.address : "");
            json.addProperty("address", shown ? note.address : "");
            json.addProperty("like", String.valueOf(note.likes.size()));
            json.addProperty("isliked", me != null && note.likes.contains(me.uid) ? 1 : 0);
            json.addProperty("google_static_map", "");
            json.addProperty("pic_thumbnail", call.image(note.pic));
            json.addProperty("pic_w", String.valueOf(note.width));
            json.addProperty("pic_h", String.valueOf(note.height));
            json.addProperty("pic_phone_616", call.image(note.pic));
            json.addProperty("pic_phone_org", call.image(note.pic));
            list.add(json);
        }
        JsonObject reply = Call.ok("");
        reply.addProperty("tag_id", tag.tag_id);
        reply.addProperty("tag_name", tag.tag_title);
        reply.addProperty("count", notes.size());
        reply.addProperty("time", now());
        reply.add("diary", list);
        return reply;
    }

    /** A user's notes the caller may see (others see only those of public travels), newest first. */
    private static List<Store.Note> notesOf(Call call, String uid) {
        Store.User me = call.user();
        boolean self = me != null && me.uid.equals(uid);
        List<Store.Note> list = new ArrayList<>();
        for (Store.Note note : call.store.notes.values()) {
            if (note.uid.equals(uid) && (self || listed(call.store, note))) {
                list.add(note);
            }
        }
        list.sort(Comparator.comparing((Store.Note note) -> note.createDate).reversed());
        return list;
    }

    /** user_notes_statistics: the user's notes counted by year, and in each year by month. */
    private static JsonObject statistics(Call call) {
        Map<String, Map<String, Integer>> years = new LinkedHashMap<>();
        for (Store.Note note : notesOf(call, call.param("uid"))) {
            years.computeIfAbsent(note.createDate.substring(0, 4), k -> new LinkedHashMap<>())
                    .merge(note.createDate.substring(0, 7), 1, Integer::sum);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Map<String, Integer>> year : years.entrySet()) {
            JsonObject json = new JsonObject();
            json.addProperty("title", year.getKey() + "年");
            json.addProperty("value", String.valueOf(year.getValue().values().stream().mapToInt(Integer::intValue).sum()));
            JsonArray items = new JsonArray();
            for (Map.Entry<String, Integer> month : year.getValue().entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("title", Integer.parseInt(month.getKey().substring(5)) + "月(" + month.getValue() + ")");
                item.addProperty("value", month.getKey());
                item.addProperty("type", "month");
                items.add(item);
            }
            json.add("statis_items", items);
            list.add(json);
        }
        JsonObject reply = Call.ok("");
        reply.add("years_statis", listOrNull(list));
        return reply;
    }

    /** user_notes_statis_query: the user's notes of one statistics item (v1 type, v2 value). */
    private static JsonObject statisticNotes(Call call) {
        List<Store.Note> matching = new ArrayList<>();
        for (Store.Note note : notesOf(call, call.param("uid"))) {
            if ("month".equals(call.param("v1")) && note.createDate.startsWith(call.param("v2"))) {
                matching.add(note);
            }
        }
        JsonArray list = new JsonArray();
        for (Store.Note note : Store.page(matching, call.intParam("page", 1), NOTES_PER_PAGE)) {
            list.add(Views.diary(call, note));
        }
        JsonObject reply = Call.ok("");
        reply.add("notes", listOrNull(list));
        return reply;
    }
}
