// Part of the backend stand-in (see Backend): the older screens' scenic spot (scenic_v2.php
// scenic_content, not in SERVER-CONTRACT.md, which lists the current version's calls). A spot is
// a user's visit to a destination as one travel keeps it: the travel's destination, author,
// dates and summary, and the pictures of its photo notes, one page at a time.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class ScenicMethods {

    static final int PICS_PER_PAGE = 4;

    private ScenicMethods() {
    }

    static void register() {
        Backend.register("scenic_content", ScenicMethods::scenic);
    }

    /**
     * scenic_content (pid = the travel's id, page) → {status:1, scenic:{ScenicBean fields, pics:
     * [one page of ScenicPicBean]}}; past the last picture, pics is empty. A private travel is
     * shown to its author only.
     */
    private static JsonObject scenic(Call call) {
        Store store = call.store;
        Store.Travel travel = store.travels.get(call.param("pid"));
        Store.User me = call.user();
        if (travel == null || "1".equals(travel.isPrivate) && (me == null || !me.uid.equals(travel.uid))) {
            return Call.fail(0, "景点不存在");
        }
        List<Store.Note> photos = new ArrayList<>();
        List<String> days = new ArrayList<>();
        int comments = 0;
        for (Store.Note note : store.notesOf(travel)) {
            if ("0".equals(note.noteType)) {
                photos.add(note);
            }
            String day = note.createDate.substring(0, 10);
            if (!days.contains(day)) {
                days.add(day);
            }
            comments += store.commentsOf(note.id).size();
        }
        String destination = travel.title;
        for (Store.Mdd mdd : store.mdds) {
            destination = mdd.id.equals(travel.mdd) ? mdd.title : destination;
        }
        Store.User author = store.users.get(travel.uid);
        JsonObject scenic = new JsonObject();
        scenic.addProperty("id", travel.id);
        scenic.addProperty("uid", author.uid);
        scenic.addProperty("scenic_name", destination);
        scenic.addProperty("private_type", travel.isPrivate);
        scenic.addProperty("travel_date", travel.startDate);
        scenic.addProperty("days", String.valueOf(days.size()));
        scenic.addProperty("travel_id", travel.id);
        scenic.addProperty("comment", String.valueOf(comments));
        scenic.addProperty("cover", call.image(travel.cover));
        scenic.addProperty("remark", travel.summary);
        scenic.addProperty("user_name", author.userName);
        scenic.addProperty("avatar_url", call.image(author.avatar));
        scenic.addProperty("count", String.valueOf(photos.size()));
        JsonArray pics = new JsonArray();
        for (Store.Note note : Store.page(photos, call.intParam("page", 1), PICS_PER_PAGE)) {
            JsonObject pic = new JsonObject();
            pic.addProperty("id", note.id);
            pic.addProperty("pic_url", call.image(note.pic));
            pic.addProperty("pic_big", call.image(note.pic));
            pic.addProperty("pic_date", note.createDate);
            pic.addProperty("p_id", travel.id);
            pics.add(pic);
        }
        scenic.add("pics", pics);
        JsonObject reply = Call.ok("");
        reply.add("scenic", scenic);
        return reply;
    }
}
