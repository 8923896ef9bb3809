// Part of the backend stand-in (see Backend): the JSON shapes the app parses (SERVER-CONTRACT.md,
// "Shared object schemas"), made from the store's entities.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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
        JsonObject location = new JsonObject();
        location.addProperty("address", note.address);
        location.addProperty("longitude", note.longitude);
        location.addProperty("latitude", note.latitude);
        location.addProperty("lnglatKey", note.key);
        json.add("location", location);
        JsonObject extra = new JsonObject();
        Store.User me = call.user();
        extra.addProperty("isLiked", me != null && note.likes.contains(me.uid) ? 1 : 0);
        extra.addProperty("isCommented", 0);
        extra.addProperty("likedCount", String.valueOf(note.likes.size()));
        extra.addProperty("commentCount", "0");
        json.add("extra", extra);
        return json;
    }
}
