// Part of the backend stand-in (see Backend): the start of the app and its home screen
// (SERVER-CONTRACT.md §1 and the lists of §3, §8 the home tabs show).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

final class HomeMethods {

    static final int THEMES_PER_PAGE = 2;
    static final int TRAVELS_PER_PAGE = 5;
    static final int TOPICS_PER_PAGE = 5;
    static final int MDDS_PER_PAGE = 10;

    private HomeMethods() {
    }

    static void register() {
        Backend.register("domain_check", call -> Call.ok(""));
        Backend.register("app_init_v2", HomeMethods::appInit);
        Backend.register("square_index_2018_v2", HomeMethods::squareIndex);
        Backend.register("tab_label", HomeMethods::tabLabel);
        Backend.register("member_unreadmsg_cnt_v2", HomeMethods::unreadCount);
        Backend.register("recommendOrg_v2", call -> travelList(call, true));
        Backend.register("seaOrg_v2", call -> travelList(call, false));
        Backend.register("mdd", HomeMethods::mdds);
        Backend.register("mdd_travels", HomeMethods::mddTravels);
        Backend.register("tv_topic_list", HomeMethods::topicList);
        Backend.register("member_v2", HomeMethods::member);
        Backend.register("search_hot_key", HomeMethods::hotKeys);
    }

    private static JsonObject appInit(Call call) {
        JsonObject reply = Call.ok("");
        Date now = new Date();
        JsonObject daily = new JsonObject();
        daily.addProperty("sentence", call.store.sentences.get((int) (now.getTime() / 86400000L % call.store.sentences.size())));
        reply.add("daily", daily);
        JsonObject calendar = new JsonObject();
        calendar.addProperty("today", new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(now));
        calendar.addProperty("displayweek", new SimpleDateFormat("EEEE", Locale.CHINA).format(now));
        reply.add("calendar", calendar);
        JsonObject setting = new JsonObject();
        setting.addProperty("originalPic", 0);
        setting.addProperty("login_state", call.sessionExpired() ? "N" : "Y");
        reply.add("setting", setting);
        reply.addProperty("pic", call.image("splash.png"));
        reply.addProperty("anim", 0);
        reply.addProperty("delay", 1500);
        String token = call.param("app_token");
        reply.addProperty("app_token", token.isEmpty() ? UUID.randomUUID().toString() : token);
        reply.addProperty("member_bg_pic", call.image("member_bg.png"));
        reply.addProperty("footprint_bg_pic", call.image("footprint_bg.png"));
        reply.addProperty("search_keywords", "搜索游记、目的地");
        reply.addProperty("search_key", "");
        return reply;
    }

    private static JsonObject squareIndex(Call call) {
        int page = call.intParam("page", 1);
        JsonObject reply = Call.ok("");
        if (page == 1) {
            JsonArray tops = new JsonArray();
            for (Store.Banner banner : call.store.banners) {
                JsonObject top = new JsonObject();
                top.addProperty("cover", call.image(banner.cover));
                top.addProperty("travel_id", banner.travel_id == null ? "" : banner.travel_id);
                top.addProperty("title", banner.title);
                top.addProperty("url", banner.url == null ? "" : banner.url);
                top.addProperty("type", banner.type);
                tops.add(top);
            }
            reply.add("tops", tops);
        }
        JsonArray tags = new JsonArray();
        for (Store.Tag tag : call.store.tags) {
            JsonObject json = new JsonObject();
            json.addProperty("tag_id", tag.tag_id);
            json.addProperty("tag_title", tag.tag_title);
            json.addProperty("cover", call.image(tag.cover));
            json.addProperty("tag_type", tag.tag_type);
            tags.add(json);
        }
        reply.add("index_tag", tags);
        JsonArray themes = new JsonArray();
        for (Store.Theme theme : Store.page(call.store.themes, page, THEMES_PER_PAGE)) {
            JsonObject json = new JsonObject();
            json.addProperty("title", theme.title);
            JsonArray items = new JsonArray();
            for (String id : theme.travels) {
                Store.Travel travel = call.store.travels.get(id);
                Store.User author = call.store.users.get(travel.uid);
                JsonObject item = new JsonObject();
                item.addProperty("title", travel.title);
                item.addProperty("sub_title", travel.summary);
                item.addProperty("pic", call.image(travel.cover));
                item.addProperty("id", travel.id);
                item.addProperty("views", String.valueOf(travel.views));
                item.addProperty("likes", String.valueOf(travel.likes.size()));
                item.addProperty("uid", author.uid);
                item.addProperty("username", author.userName);
                item.addProperty("avatar", call.image(author.avatar));
                item.addProperty("type", "1");
                item.addProperty("tag", travel.tags.isEmpty() ? "" : travel.tags.get(0));
                item.addProperty("display_style", "0");
                items.add(item);
            }
            for (String id : theme.topics) {
                Store.Topic topic = call.store.topics.get(id);
                JsonObject item = new JsonObject();
                item.addProperty("title", topic.title);
                item.addProperty("sub_title", topic.travel_des);
                item.addProperty("pic", call.image(topic.pic));
                item.addProperty("id", topic.id);
                item.addProperty("views", String.valueOf(topic.read_cnt));
                item.addProperty("likes", String.valueOf(topic.likes.size()));
                item.addProperty("uid", "");
                item.addProperty("username", "");
                item.addProperty("avatar", "");
                item.addProperty("type", "2");
                item.addProperty("tag", topic.tag.isEmpty() ? "" : topic.tag.get(0));
                item.addProperty("display_style", "1");
                items.add(item);
            }
            json.add("items", items);
            themes.add(json);
        }
        reply.add("themes", themes);
        return reply;
    }

    private static JsonObject tabLabel(Call call) {
        JsonObject reply = Call.ok("");
        JsonArray tabs = new JsonArray();
        for (Store.Tab tab : call.store.tabs) {
            JsonObject json = new JsonObject();
            json.addProperty("name", tab.name);
            json.addProperty("value", tab.value);
            tabs.add(json);
        }
        reply.add("tabs", tabs);
        return reply;
    }

    private static JsonObject unreadCount(Call call) {
        JsonObject reply = Call.ok("");
        JsonObject unread = new JsonObject();
        Store.User me = call.user();
        unread.addProperty("unreadCommentCnt", me == null ? 0 : FriendMethods.unread(call.store, me.uid, true));
        unread.addProperty("unreadDynamicCnt", me == null ? 0 : FriendMethods.unread(call.store, me.uid, false));
        reply.add("unread", unread);
        return reply;
    }

    /** recommendOrg_v2 (recommended travels) and seaOrg_v2 (newest), optionally of one sub_tag. */
    static JsonObject travelList(Call call, boolean recommended) {
        List<Store.Travel> matching = new ArrayList<>();
        String subTag = call.param("sub_tag");
        for (Store.Travel travel : call.store.publicTravels()) {
            if ((!recommended || travel.recommended) && (subTag.isEmpty() || travel.tags.contains(subTag))) {
                matching.add(travel);
            }
        }
        return travelBeans(call, matching);
    }

    static JsonObject travelBeans(Call call, List<Store.Travel> travels) {
        JsonObject reply = Call.ok("");
        JsonArray organize = new JsonArray();
        for (Store.Travel travel : Store.page(travels, call.intParam("page", 1), TRAVELS_PER_PAGE)) {
            organize.add(Views.travelBean(call, travel));
        }
        reply.add("organize", organize);
        return reply;
    }

    private static JsonObject mdds(Call call) {
        JsonObject reply = Call.ok("");
        JsonArray mdds = new JsonArray();
        for (Store.Mdd mdd : Store.page(call.store.mdds, call.intParam("page", 1), MDDS_PER_PAGE)) {
            JsonObject json = new JsonObject();
            json.addProperty("id", mdd.id);
            json.addProperty("title", mdd.title);
            json.addProperty("type", mdd.type);
            mdds.add(json);
        }
        reply.add("mdds", mdds);
        return reply;
    }

    private static JsonObject mddTravels(Call call) {
        List<Store.Travel> matching = new ArrayList<>();
        for (Store.Travel travel : call.store.publicTravels()) {
            if (call.param("mdd_id").equals(travel.mdd)) {
                matching.add(travel);
            }
        }
        return travelBeans(call, matching);
    }

    private static JsonObject topicList(Call call) {
        String tab = call.param("sub_tag");
        List<Store.Topic> matching = new ArrayList<>();
        for (Store.Topic topic : call.store.topics.values()) {
            if (tab.isEmpty() || "全部".equals(tab) || tab.equals(topic.tab)) {
                matching.add(topic);
            }
        }
        JsonObject reply = Call.ok("");
        JsonArray featured = new JsonArray();
        for (Store.Topic topic : Store.page(matching, call.intParam("page", 1), TOPICS_PER_PAGE)) {
            JsonObject json = new JsonObject();
            json.addProperty("id", topic.id);
            json.addProperty("title", topic.title);
            json.addProperty("type", topic.type);
            json.addProperty("pic", call.image(topic.pic));
            json.addProperty("travel_des", topic.travel_des);
            json.addProperty("xihuan_cnt", String.valueOf(topic.likes.size()));
            json.addProperty("read_cnt", String.valueOf(topic.read_cnt));
            JsonArray tags = new JsonArray();
            topic.tag.forEach(tags::add);
            json.add("tag", tags);
            featured.add(json);
        }
        reply.add("featured", featured);
        return reply;
    }

    /**
     * member_v2: op "self" needs the session; op "other" shows anyone. The counts are those of
     * the lists they open: the travels the caller may read, the footprint's places, the
     * collection, the travels shared with the user, the messages and the comment inbox.
     */
    private static JsonObject member(Call call) {
        Store.User me = call.user();
        Store.User user = "self".equals(call.param("op")) ? me : call.store.users.get(call.param("uid"));
        if (user == null) {
            return Call.fail(0, "用户不存在");
        }
        int notes = 0, fans = 0, privates = 0;
        for (Store.Travel travel : call.store.travels.values()) {
            privates += travel.uid.equals(user.uid) && "1".equals(travel.isPrivate) ? 1 : 0;
        }
        TopicMethods.Footprint footprint = new TopicMethods.Footprint(call, user);
        for (Store.Note note : call.store.notes.values()) {
            notes += note.uid.equals(user.uid) ? 1 : 0;
        }
        for (Store.User other : call.store.users.values()) {
            fans += other.follows.contains(user.uid) ? 1 : 0;
        }
        JsonObject json = new JsonObject();
        json.addProperty("username", user.userName);
        json.addProperty("email", "");
        json.addProperty("uid", user.uid);
        json.addProperty("credits", "0");
        json.addProperty("member_level", "1");
        json.addProperty("member_level_icon", call.image("level.png"));
        json.addProperty("bio", user.bio);
        json.addProperty("gender", String.valueOf(user.gender));
        json.addProperty("address", user.address);
        json.addProperty("avatar_url", call.base + "/uc_server/avatar_v2.php?uid=" + user.uid + "&size=big");
        json.addProperty("tripCount", String.valueOf(TravelMethods.travelsOf(call, user.uid).size()));
        json.addProperty("diaryCount", String.valueOf(notes));
        json.addProperty("trackCnt", String.valueOf(footprint.provinces.size() + footprint.countries.size()));
        json.addProperty("personCount", String.valueOf(user.follows.size()));
        json.addProperty("fansCount", String.valueOf(fans));
        json.addProperty("collCnt", String.valueOf(TravelMethods.collectionOf(call.store, user).size()));
        json.addProperty("privateCnt", String.valueOf(privates));
        json.addProperty("friendShareCnt", String.valueOf(TravelMethods.sharedWith(call.store, user).size()));
        json.addProperty("letters", String.valueOf(PeopleMethods.unreadLetters(call.store, user.uid)));
        json.addProperty("comments", String.valueOf(FriendMethods.commentsTo(call.store, user.uid).size()));
        json.addProperty("plid", "");
        json.addProperty("bg_pic", call.image("member_bg.png"));
        json.addProperty("phone_number", user.phone == null ? "" : user.phone);
        json.addProperty("followed", me != null && me.follows.contains(user.uid) ? 1 : 0);
        json.addProperty("friendShareUnReadCnt", 0);
        json.addProperty("remarkName", me == null ? "" : me.remarks.getOrDefault(user.uid, ""));
        JsonObject storage = new JsonObject();
        storage.addProperty("usedSpace", "0");
        storage.addProperty("limitSpace", "1024");
        storage.addProperty("lastStatisTime", "");
        json.add("storageInfo", storage);
        JsonObject reply = Call.ok("");
        reply.add("user", json);
        return reply;
    }

    private static JsonObject hotKeys(Call call) {
        JsonObject reply = Call.ok("");
        JsonArray keys = new JsonArray();
        for (Store.Mdd mdd : call.store.mdds) {
            JsonObject key = new JsonObject();
            key.addProperty("type", 1);
            key.addProperty("key_word", mdd.title);
            keys.add(key);
        }
        reply.add("key_words", keys);
        return reply;
    }
}
