// Part of the backend stand-in (see Backend): the JSON shapes the app parses (SERVER-CONTRACT.md,
// "Shared object schemas"), made from the store's entities.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public final class Views {

    private Views() {
    }

    /** LkUser. */
    public static JsonObject user(Call call, Store.User user) {
        JsonObject json = new JsonObject();
        json.addProperty("uid", user.uid);
        json.addProperty("userName", user.userName);
        json.addProperty("avatar", call.image(user.avatar));
        Store.User me = call.user();
        json.addProperty("isFollowed", me != null && me.follows.contains(user.uid) ? 1 : 0);
        return json;
    }

    /** LkTravel. */
    public static JsonObject travel(Call call, Store.Travel travel) {
        JsonObject json = new JsonObject();
        json.addProperty("id", travel.id);
        json.add("author", user(call, call.store.users.get(travel.uid)));
        json.addProperty("title", travel.title);
        json.addProperty("cover", call.image(travel.cover));
        json.addProperty("summary", travel.summary);
        json.addProperty("isPrivate", travel.isPrivate);
        json.addProperty("startDate", travel.startDate);
        json.addProperty("likedCount", String.valueOf(travel.likes.size()));
        json.addProperty("viewCount", String.valueOf(travel.views));
        json.addProperty("noteCount", String.valueOf(call.store.notesOf(travel).size()));
        Store.User me = call.user();
        json.addProperty("isCollected", me != null && travel.collectors.contains(me.uid) ? 1 : 0);
        return json;
    }

    /** TravelBean, as the travel lists read it. */
    public static JsonObject travelBean(Call call, Store.Travel travel) {
        Store.User author = call.store.users.get(travel.uid);
        JsonObject json = new JsonObject();
        json.addProperty("name", travel.title);
        json.addProperty("oid", travel.id);
        json.addProperty("cdate", travel.startDate);
        json.addProperty("start_date", travel.startDate);
        json.addProperty("end_date", travel.startDate);
        json.addProperty("organizer", author.userName);
        json.addProperty("organizer_id", author.uid);
        json.addProperty("avatar_url", call.image(author.avatar));
        json.addProperty("is_recommend", travel.recommended ? "1" : "0");
        json.addProperty("pic", call.image(travel.cover));
        json.addProperty("diary_count", String.valueOf(call.store.notesOf(travel).size()));
        json.addProperty("orgin_status", "0");
        json.addProperty("is_private", travel.isPrivate);
        json.addProperty("pic_w", "800");
        json.addProperty("pic_h", "600");
        json.addProperty("tag", travel.tags.isEmpty() ? "" : travel.tags.get(0));
        json.addProperty("days", "1");
        json.addProperty("summary", travel.summary);
        json.addProperty("views", String.valueOf(travel.views));
        json.addProperty("likes", String.valueOf(travel.likes.size()));
        json.addProperty("comments", "0");
        JsonArray subTags = new JsonArray();
        travel.tags.forEach(subTags::add);
        json.add("subTag", subTags);
        Store.User me = call.user();
        json.addProperty("is_collect", me != null && travel.collectors.contains(me.uid) ? "1" : "0");
        return json;
    }

    /** LkNote. */
    public static JsonObject note(Call call, Store.Note note) {
        JsonObject json = new JsonObject();
        json.addProperty("id", note.id);
        json.addProperty("key", note.key);
        json.addProperty("pic", call.image(note.pic));
        json.addProperty("createDate", note.createDate);
        json.addProperty("content", note.content);
        json.addProperty("title", note.content);
        json.addProperty("noteType", note.noteType);
        json.addProperty("dayIdx", 1);
        json.add("author", user(call, call.store.users.get(note.uid)));
        Store.Travel travel = call.store.travels.get(note.travelId);
        if (travel != null) {
            JsonObject brief = new JsonObject();
            brief.addProperty("id", travel.id);
            brief.addProperty("title", travel.title);
            json.add("travel", brief);
        }
        JsonObject image = new JsonObject();
        image.addProperty("url", call.image(note.pic));
        image.addProperty("width", note.width);
        image.addProperty("height", note.height);
        json.add("image", image);
        if (note.video != null) {
            JsonObject video = new JsonObject();
            video.addProperty("url", call.image(note.video));
            json.add("video", video);
        }
        // a closed location is sent to nobody
        JsonObject location = new JsonObject();
        location.addProperty("address", note.hideLocation || note.address == null ? "" : note.address);
        location.addProperty("longitude", note.hideLocation ? 0 : note.longitude);
        location.addProperty("latitude", note.hideLocation ? 0 : note.latitude);
        location.addProperty("lnglatKey", lnglatKey(note));
        json.add("location", location);
        JsonObject extra = new JsonObject();
        Store.User me = call.user();
        extra.addProperty("isLiked", me != null && note.likes.contains(me.uid) ? 1 : 0);
        extra.addProperty("isCommented", me != null && call.store.commentsOf(note.id).stream().anyMatch(c -> c.author.equals(me.uid)) ? 1 : 0);
        extra.addProperty("likedCount", String.valueOf(note.likes.size()));
        extra.addProperty("commentCount", String.valueOf(call.store.commentsOf(note.id).size()));
        json.add("extra", extra);
        return json;
    }

    /**
     * The key AlterNoteAddressActivity compares a picked point with: md5 of "lng,lat,id" as
     * DensityUtils.hash makes it.
     */
    public static String lnglatKey(Store.Note note) {
        String sign = String.valueOf(note.longitude) + "," + String.valueOf(note.latitude) + "," + note.id;
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sign.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** DiaryBean (readdiary_v2, user_notes_statis_query). */
    public static JsonObject diary(Call call, Store.Note note) {
        Store.User author = call.store.users.get(note.uid);
        Store.Travel travel = call.store.travels.get(note.travelId);
        Store.User me = call.user();
        JsonObject json = new JsonObject();
        json.addProperty("id", note.id);
        json.addProperty("did", note.id);
        json.addProperty("uid", note.uid);
        json.addProperty("oid", travel == null ? "0" : travel.id);
        json.addProperty("travelname", travel == null ? "" : travel.title);
        boolean shown = !note.hideLocation && note.address != null && !note.address.isEmpty();
        json.addProperty("longitude", shown ? String.valueOf(note.longitude) : "");
        json.addProperty("latitude", shown ? String.valueOf(note.latitude) : "");
        json.addProperty("location", shown ? note.address : "");
        json.addProperty("lnglat", shown ? note.longitude + "," + note.latitude : "");
        json.addProperty("show_location", shown ? 1 : 0);
        json.addProperty("username", author.userName);
        json.addProperty("content", note.content);
        String date = note.createDate.length() > 16 ? note.createDate.substring(0, 16) : note.createDate;
        json.addProperty("date_flag", date.substring(0, 10));
        json.addProperty("create_at", date);
        json.addProperty("create_at_org", note.createDate);
        json.addProperty("avatar_url", call.image(author.avatar));
        json.addProperty("comments", String.valueOf(call.store.commentsOf(note.id).size()));
        json.addProperty("favorites", String.valueOf(note.likes.size()));
        json.addProperty("like", String.valueOf(note.likes.size()));
        json.addProperty("ilike", me != null && note.likes.contains(me.uid) ? "1" : "0");
        json.addProperty("isliked", me != null && note.likes.contains(me.uid) ? 1 : 0);
        json.addProperty("note_type", note.noteType);
        json.addProperty("mp4_url", note.video == null ? "" : call.image(note.video));
        json.addProperty("is_followed", me != null && me.follows.contains(note.uid) ? 1 : 0);
        json.addProperty("pic_small", call.image(note.pic));
        json.addProperty("pic_thumbnail", call.image(note.pic));
        json.addProperty("pic_phone_616", call.image(note.pic));
        json.addProperty("pic_phone_org", call.image(note.pic));
        json.addProperty("pic_w", String.valueOf(note.width));
        json.addProperty("pic_h", String.valueOf(note.height));
        json.addProperty("zh_time", date);
        json.addProperty("local_time", date);
        json.addProperty("local_city", note.city == null ? "" : note.city);
        json.addProperty("note_key", note.key);
        return json;
    }

    /**
     * LkComment. A comment on the note (level 1) carries its first replies and their count; a
     * reply (level 2 answers a comment, level 3 a reply) names whom it answers.
     */
    public static JsonObject comment(Call call, Store.Comment comment) {
        Store store = call.store;
        JsonObject json = new JsonObject();
        json.addProperty("cid", Integer.parseInt(comment.cid));
        int level = store.commentLevel(comment);
        json.addProperty("comment_level", level);
        json.addProperty("datetime", comment.datetime);
        json.addProperty("message", comment.message);
        json.add("author", user(call, store.users.get(comment.author)));
        Store.User me = call.user();
        JsonObject operation = new JsonObject();
        operation.addProperty("reply", me != null ? 1 : 0);
        operation.addProperty("delete", me != null && me.uid.equals(comment.author) ? 1 : 0);
        json.add("operation", operation);
        if (level == 1) {
            List<Store.Comment> replies = store.repliesOf(comment);
            json.addProperty("replies_cnt", replies.size());
            JsonArray first = new JsonArray();
            for (Store.Comment reply : Store.page(replies, 1, 3)) {
                first.add(comment(call, reply));
            }
            json.add("replies", first);
        } else {
            Store.Comment upper = store.comments.get(comment.upper);
            json.add("responded_user", user(call, store.users.get(upper.author)));
            JsonObject responded = new JsonObject();
            responded.addProperty("cid", Integer.parseInt(upper.cid));
            responded.addProperty("comment_level", store.commentLevel(upper));
            responded.addProperty("datetime", upper.datetime);
            responded.addProperty("message", upper.message);
            responded.add("author", user(call, store.users.get(upper.author)));
            json.add("responded_comment", responded);
        }
        return json;
    }
}
