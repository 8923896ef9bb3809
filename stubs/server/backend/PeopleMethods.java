// Part of the backend stand-in (see Backend): what the older screens ask that the contract lacks:
// the list of travellers (MoreTravelerActivity) and private letters (私信: MessageActivity's
// letters tab, MessagePrivateDetailActivity), kept in Store.letters.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PeopleMethods {

    static final int TRAVELERS_PER_PAGE = 5;
    static final int CONVERSATIONS_PER_PAGE = 10;
    static final int LETTERS_PER_PAGE = 10;

    private PeopleMethods() {
    }

    static void register() {
        Backend.register("traveler_list", PeopleMethods::travelers);
        Backend.register("private_letters", PeopleMethods::conversations);
        Backend.register("private_letter_detail", PeopleMethods::letters);
        Backend.register("send_private_letter", PeopleMethods::send);
    }

    /** The letters sent to uid that uid has not read (member_v2's `letters`). */
    static int unreadLetters(Store store, String uid) {
        int count = 0;
        for (Store.Letter letter : store.letters) {
            count += !letter.read && letter.to.equals(uid) ? 1 : 0;
        }
        return count;
    }

    /** uid's conversations: plid → its letters, oldest first (member_v2's `plid` is their count). */
    static Map<String, List<Store.Letter>> conversationsOf(Store store, String uid) {
        Map<String, List<Store.Letter>> conversations = new LinkedHashMap<>();
        for (Store.Letter letter : store.letters) {
            if (letter.from.equals(uid) || letter.to.equals(uid)) {
                conversations.computeIfAbsent(letter.plid, plid -> new ArrayList<>()).add(letter);
            }
        }
        return conversations;
    }

    /** traveler_list (page): the users, as TravellerBean; isfollow as the logged-in user sees it. */
    private static JsonObject travelers(Call call) {
        Store.User me = call.user();
        List<Store.User> all = new ArrayList<>();
        for (Store.User user : call.store.users.values()) {
            if (!user.terminated) {
                all.add(user);
            }
        }
        JsonArray users = new JsonArray();
        for (Store.User user : Store.page(all, call.intParam("page", 1), TRAVELERS_PER_PAGE)) {
            int travels = 0, notes = 0, fans = 0;
            for (Store.Travel travel : call.store.publicTravels()) {
                travels += travel.uid.equals(user.uid) ? 1 : 0;
            }
            for (Store.Note note : call.store.notes.values()) {
                notes += note.uid.equals(user.uid) ? 1 : 0;
            }
            for (Store.User other : call.store.users.values()) {
                fans += other.follows.contains(user.uid) ? 1 : 0;
            }
            JsonObject json = new JsonObject();
            json.addProperty("uid", user.uid);
            json.addProperty("username", user.userName);
            json.addProperty("avatar_url", call.image(user.avatar));
            json.addProperty("isfollow", me != null && me.follows.contains(user.uid) ? "1" : "0");
            json.addProperty("travel_number", String.valueOf(travels));
            json.addProperty("diary_number", String.valueOf(notes));
            json.addProperty("follower_number", String.valueOf(fans));
            json.addProperty("interest_number", String.valueOf(user.follows.size()));
            users.add(json);
        }
        JsonObject reply = Call.ok("");
        reply.add("users", users);
        return reply;
    }

    /** private_letters (page): the user's conversations, the latest letter first, as MessagePrivateBean. */
    private static JsonObject conversations(Call call) {
        Store.User me = call.user();
        if (me == null) {
            return Call.fail(0, "请先登录");
        }
        List<List<Store.Letter>> all = new ArrayList<>(conversationsOf(call.store, me.uid).values());
        all.sort((a, b) -> last(b).time.compareTo(last(a).time));
        JsonArray letters = new JsonArray();
        for (List<Store.Letter> conversation : Store.page(all, call.intParam("page", 1), CONVERSATIONS_PER_PAGE)) {
            Store.Letter last = last(conversation);
            Store.User other = call.store.users.get(last.from.equals(me.uid) ? last.to : last.from);
            int unread = 0;
            for (Store.Letter letter : conversation) {
                unread += !letter.read && letter.to.equals(me.uid) ? 1 : 0;
            }
            JsonObject json = letter(call, last);
            json.addProperty("to_uid", other.uid);
            json.addProperty("to_username", other.userName);
            json.addProperty("avatar_url", call.image(other.avatar));
            json.addProperty("pmnum", String.valueOf(conversation.size()));
            json.addProperty("pms_num", String.valueOf(unread));
            letters.add(json);
        }
        JsonObject reply = Call.ok("");
        reply.add("letters", letters);
        return reply;
    }

    /**
     * private_letter_detail (plid, page): one page of a conversation of the user's, page 1 the
     * latest letters, each page oldest first; count = all its letters. The letters to the user are
     * read now.
     */
    private static JsonObject letters(Call call) {
        Store.User me = call.user();
        List<Store.Letter> conversation = me == null ? null : conversationsOf(call.store, me.uid).get(call.param("plid"));
        if (conversation == null) {
            return Call.fail(0, me == null ? "请先登录" : "私信不存在");
        }
        List<Store.Letter> newestFirst = new ArrayList<>(conversation);
        Collections.reverse(newestFirst);
        List<Store.Letter> shown = Store.page(newestFirst, call.intParam("page", 1), LETTERS_PER_PAGE);
        Collections.reverse(shown);
        JsonArray messages = new JsonArray();
        for (Store.Letter letter : shown) {
            messages.add(letter(call, letter));
        }
        for (Store.Letter letter : conversation) {
            letter.read |= letter.to.equals(me.uid);
        }
        JsonObject reply = Call.ok("");
        reply.addProperty("count", conversation.size());
        reply.add("messages", messages);
        return reply;
    }

    /** send_private_letter (plid, message): a letter to the other user of the conversation. */
    private static JsonObject send(Call call) {
        Store.User me = call.user();
        List<Store.Letter> conversation = me == null ? null : conversationsOf(call.store, me.uid).get(call.param("plid"));
        if (conversation == null) {
            return Call.fail(0, me == null ? "请先登录" : "私信不存在");
        }
        if (call.param("message").trim().isEmpty()) {
            return Call.fail(0, "私信内容不能为空");
        }
        Store.Letter first = conversation.get(0);
        Store.Letter letter = new Store.Letter();
        letter.id = call.store.newId();
        letter.plid = first.plid;
        letter.from = me.uid;
        letter.to = first.from.equals(me.uid) ? first.to : first.from;
        letter.message = call.param("message");
        letter.time = NoteMethods.now();
        call.store.letters.add(letter);
        return Call.ok("发送成功");
    }

    private static Store.Letter last(List<Store.Letter> conversation) {
        return conversation.get(conversation.size() - 1);
    }

    /** MessagePrivateBean: one letter with its author and addressee. */
    private static JsonObject letter(Call call, Store.Letter letter) {
        Store.User by = call.store.users.get(letter.from);
        Store.User to = call.store.users.get(letter.to);
        JsonObject json = new JsonObject();
        json.addProperty("plid", letter.plid);
        json.addProperty("message", letter.message);
        json.addProperty("authorid", by.uid);
        json.addProperty("by_username", by.userName);
        json.addProperty("to_uid", to.uid);
        json.addProperty("to_username", to.userName);
        json.addProperty("avatar_url", call.image(by.avatar));
        json.addProperty("create_at", letter.time);
        return json;
    }
}
