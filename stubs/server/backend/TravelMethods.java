// Part of the backend stand-in (see Backend): travels (SERVER-CONTRACT.md §3, the travel cover upload
// of §10, the route of §9): create, read, edit, delete, share with friends, collect, search, the
// user's own lists. A private travel is read only by its author and the users it is shared with.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class TravelMethods {

    /** Entries (day headers and notes) per travelDetail_v3 page. */
    static final int NOTES_PER_PAGE = 5;
    static final int TRAVELS_PER_PAGE = 10;
    static final int USERS_PER_PAGE = 20;

    private TravelMethods() {
    }

    static void register() {
        Backend.register("cOrg_v2", TravelMethods::create);
        Backend.register("modTravel_v2", TravelMethods::modify);
        Backend.register("delTravel", TravelMethods::delete);
        Backend.register("travel_basic_info_v2", TravelMethods::basicInfo);
        Backend.register("travelDetail_v3", call -> detail(call, false));
        Backend.register("travelDetailforUpdate", call -> detail(call, true));
        Backend.register("travel_group_date_preface", TravelMethods::directory);
        Backend.register("travel_day_statis", TravelMethods::dayStatis);
        Backend.register("travel_date_preface", TravelMethods::savePreface);
        Backend.register("seaUserAddOrg_v2", TravelMethods::userTravels);
        Backend.register("user_travel_years", TravelMethods::travelYears);
        Backend.register("collect", call -> collect(call, true));
        Backend.register("cancelCollect", call -> collect(call, false));
        Backend.register("mycollect_v2", TravelMethods::myCollection);
        Backend.register("get_open_travels", TravelMethods::openTravels);
        Backend.register("search_travel_v3", TravelMethods::search);
        Backend.register("invitedFriends_v2", TravelMethods::invitedFriends);
        Backend.register("mutual_follow", TravelMethods::mutualFollow);
        Backend.register("add_travel_permission_v2", TravelMethods::share);
        Backend.register("unauth_travel", TravelMethods::unshare);
        Backend.register("music_url", TravelMethods::music);
        Backend.register("routeMap_coordinate", TravelMethods::route);
        Backend.register("deldiary", TravelMethods::deleteNote);
        Backend.registerCallback("101", TravelMethods::coverUploaded);
    }

    // ---------------------------------------------------------------- rules

    /** Public travels are read by everyone; a private one by its author and whom it is shared with. */
    static boolean canRead(Store.Travel travel, Store.User me) {
        return "0".equals(travel.isPrivate)
                || me != null && (me.uid.equals(travel.uid) || travel.shared.containsKey(me.uid));
    }

    static boolean isAuthor(Store.Travel travel, Store.User me) {
        return me != null && me.uid.equals(travel.uid);
    }

    /** "yyyy-M-d", "yyyy.M.d" or "yyyy-MM-dd" as "yyyy-MM-dd"; null when it is no date. */
    static String day(String date) {
        String[] parts = date.trim().split("[-.]");
        try {
            return LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])).toString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static Store.Travel travel(Call call, String key) {
        return call.store.travels.get(call.param(key));
    }

    /** The travel's notes by day, each day's notes by time. */
    static TreeMap<String, List<Store.Note>> days(Store store, Store.Travel travel) {
        TreeMap<String, List<Store.Note>> days = new TreeMap<>();
        for (Store.Note note : store.notesOf(travel)) {
            days.computeIfAbsent(note.createDate.substring(0, 10), d -> new ArrayList<>()).add(note);
        }
        days.values().forEach(list -> list.sort((a, b) -> a.createDate.compareTo(b.createDate)));
        return days;
    }

    /** Day 1 is the travel's start date. */
    static int dayIdx(Store.Travel travel, String day) {
        String start = day(travel.startDate);
        if (start == null) {
            return 1;
        }
        return (int) Math.max(1, ChronoUnit.DAYS.between(LocalDate.parse(start), LocalDate.parse(day)) + 1);
    }

    // ---------------------------------------------------------------- create, edit, delete

    private static JsonObject create(Call call) {
        Store.User me = call.user();
        if (me == null) {
            return Call.fail(0, "请先登录");
        }
        if (me.phone == null || me.phone.isEmpty()) {
            return Call.fail(0, "请先验证手机号");
        }
        String name = call.param("orgName").trim();
        String start = day(call.param("start_date"));
        if (name.isEmpty()) {
            return Call.fail(0, "游记名称不能为空");
        }
        if (start == null) {
            return Call.fail(0, "出发日期有误");
        }
        Store.Travel travel = new Store.Travel();
        travel.id = call.store.newId();
        travel.uid = me.uid;
        travel.title = name;
        travel.summary = "";
        travel.startDate = start;
        travel.cover = "cover_" + travel.id + ".png";
        travel.isPrivate = "1".equals(call.param("status")) ? "1" : "0";
        call.store.travels.put(travel.id, travel);
        call.store.travelAdded(travel); // 动态：好友新游记
        JsonObject reply = Call.ok("创建成功");
        JsonObject info = new JsonObject();
        info.addProperty("tid", travel.id);
        reply.add("travelinfo", info);
        return reply;
    }

    /** Name, summary, start date and privacy, as modTravel_v2 and the cover upload set them. */
    private static JsonObject update(Store.Travel travel, Store.User me, String name, String summary,
                                     String startDate, String status) {
        if (travel == null) {
            return Call.fail(0, "游记不存在");
        }
        if (!isAuthor(travel, me)) {
            return Call.fail(0, "只有作者可以修改游记");
        }
        String start = day(startDate);
        if (name.trim().isEmpty()) {
            return Call.fail(0, "游记名称不能为空");
        }
        if (start == null) {
            return Call.fail(0, "出发日期有误");
        }
        travel.title = name.trim();
        travel.summary = summary.trim();
        travel.startDate = start;
        travel.isPrivate = "1".equals(status) ? "1" : "0";
        return Call.ok("修改成功");
    }

    private static JsonObject modify(Call call) {
        return update(travel(call, "oid"), call.user(), call.param("name"), call.param("summary"),
                call.param("start_date"), call.param("status"));
    }

    /** Upload callback of get_oss_token 101: the new cover, with the other fields of the form. */
    private static JsonObject coverUploaded(Call call) {
        Store.User me = call.store.users.get(call.param("login_uid"));
        Base64.Decoder base64 = Base64.getMimeDecoder();
        JsonObject result = update(travel(call, "oid"), me,
                new String(base64.decode(call.param("travelName")), StandardCharsets.UTF_8),
                new String(base64.decode(call.param("summary")), StandardCharsets.UTF_8),
                call.param("startDate"), call.param("status"));
        JsonObject reply = new JsonObject();
        if (result.get("status").getAsInt() != 1) {
            reply.addProperty("Status", "Failed");
            reply.addProperty("msg", result.get("msg").getAsString());
            return reply;
        }
        travel(call, "oid").cover = call.param("filename");
        reply.addProperty("Status", "Ok");
        return reply;
    }

    private static JsonObject delete(Call call) {
        Store.Travel travel = travel(call, "tid");
        if (travel == null) {
            return Call.fail(0, "游记不存在");
        }
        if (!isAuthor(travel, call.user())) {
            return Call.fail(0, "只有作者可以删除游记");
        }
        for (Store.Note note : call.store.notesOf(travel)) {
            call.store.notes.remove(note.id);
        }
        call.store.travels.remove(travel.id);
        return Call.ok("删除成功");
    }

    /** deldiary: the note's author deletes it. */
    private static JsonObject deleteNote(Call call) {
        Store.Note note = call.store.notes.get(call.param("message_id"));
        Store.User me = call.user();
        if (note == null) {
            return Call.fail(0, "笔记不存在");
        }
        if (me == null || !me.uid.equals(note.uid)) {
            return Call.fail(0, "只有作者可以删除笔记");
        }
        call.store.notes.remove(note.id);
        return Call.ok("删除成功");
    }

    // ---------------------------------------------------------------- read

    private static JsonObject basicInfo(Call call) {
        Store.Travel travel = travel(call, "travel_id");
        if (travel == null || !canRead(travel, call.user())) {
            JsonObject reply = Call.fail(0, travel == null ? "游记不存在" : "这是一篇私密游记");
            reply.add("travel", JsonNull.INSTANCE);
            return reply;
        }
        JsonObject reply = Call.ok("");
        reply.add("travel", Views.travel(call, travel));
        return reply;
    }

    /**
     * travelDetail_v3 (readers) and travelDetailforUpdate (the author): a day header (noteType "2",
     * createDate = the day) before each day's notes, paged; filter "day" keeps one day.
     */
    private static JsonObject detail(Call call, boolean forUpdate) {
        Store.Travel travel = travel(call, "travel_id");
        Store.User me = call.user();
        if (travel == null) {
            return Call.fail(0, "游记不存在");
        }
        if (forUpdate ? !isAuthor(travel, me) : !canRead(travel, me)) {
            return Call.fail(0, forUpdate ? "只有作者可以编辑游记" : "这是一篇私密游记，没有授权不能查看");
        }
        int page = call.intParam("page", 1);
        String only = "day".equals(call.param("filter")) ? call.param("param_dt") : "";
        List<JsonObject> entries = new ArrayList<>();
        for (Map.Entry<String, List<Store.Note>> day : days(call.store, travel).entrySet()) {
            if (!only.isEmpty() && !only.equals(day.getKey())) {
                continue;
            }
            int idx = dayIdx(travel, day.getKey());
            entries.add(dayHeader(call, travel, day.getKey(), idx));
            for (Store.Note note : day.getValue()) {
                JsonObject json = Views.note(call, note);
                json.addProperty("dayIdx", idx);
                entries.add(json);
            }
        }
        if (page == 1 && !forUpdate) {
            travel.views++;
        }
        JsonObject reply = Call.ok("");
        if (page == 1) {
            reply.add("travel_info", Views.travel(call, travel));
        }
        List<JsonObject> shown = Store.page(entries, page, NOTES_PER_PAGE);
        if (shown.isEmpty()) {
            reply.add("notes", JsonNull.INSTANCE);
        } else {
            JsonArray notes = new JsonArray();
            shown.forEach(notes::add);
            reply.add("notes", notes);
        }
        return reply;
    }

    private static JsonObject dayHeader(Call call, Store.Travel travel, String day, int idx) {
        Store.Preface preface = travel.prefaces.get(day);
        JsonObject json = new JsonObject();
        json.addProperty("id", preface != null ? preface.id : "day_" + travel.id + "_" + day);
        json.addProperty("key", "");
        json.addProperty("createDate", day);
        json.addProperty("title", preface != null ? preface.title : "");
        json.addProperty("content", preface != null ? preface.content : "");
        json.addProperty("noteType", "2");
        json.addProperty("dayIdx", idx);
        json.add("author", Views.user(call, call.store.users.get(travel.uid)));
        return json;
    }

    /** LkDatePreface of one day. */
    private static JsonObject datePreface(Store.Travel travel, String day, List<Store.Note> notes) {
        Store.Preface preface = travel.prefaces.get(day);
        int videos = 0;
        Set<String> cities = new LinkedHashSet<>();
        for (Store.Note note : notes) {
            videos += "1".equals(note.noteType) ? 1 : 0;
            if (note.city != null && !note.city.isEmpty()) {
                cities.add(note.city);
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("id", preface != null ? preface.id : "");
        json.addProperty("date", day);
        json.addProperty("content", preface != null ? preface.content : "");
        json.addProperty("title", preface != null ? preface.title : "");
        json.addProperty("dayIdx", dayIdx(travel, day));
        json.addProperty("note_count", notes.size());
        json.addProperty("photo_count", notes.size() - videos);
        json.addProperty("video_count", videos);
        JsonArray list = new JsonArray();
        cities.forEach(list::add);
        json.add("cities", list);
        return json;
    }

    private static JsonObject directory(Call call) {
        Store.Travel travel = travel(call, "travel_id");
        if (travel == null || !canRead(travel, call.user())) {
            return Call.fail(0, travel == null ? "游记不存在" : "这是一篇私密游记");
        }
        JsonArray dates = new JsonArray();
        for (Map.Entry<String, List<Store.Note>> day : days(call.store, travel).entrySet()) {
            dates.add(datePreface(travel, day.getKey(), day.getValue()));
        }
        JsonObject reply = Call.ok("");
        reply.add("dates", dates);
        return reply;
    }

    private static JsonObject dayStatis(Call call) {
        Store.Travel travel = travel(call, "travel_id");
        String day = day(call.param("group_date"));
        if (travel == null || !canRead(travel, call.user())) {
            return Call.fail(0, travel == null ? "游记不存在" : "这是一篇私密游记");
        }
        List<Store.Note> notes = day == null ? null : days(call.store, travel).get(day);
        if (notes == null) {
            return Call.fail(0, "这一天没有笔记");
        }
        JsonObject reply = Call.ok("");
        reply.add("preface", datePreface(travel, day, notes));
        return reply;
    }

    /** travel_date_preface: the author sets a day's title and text. */
    private static JsonObject savePreface(Call call) {
        Store.Travel travel = travel(call, "travel_id");
        String day = day(call.param("group_date"));
        if (travel == null || day == null) {
            return Call.fail(0, "游记不存在");
        }
        if (!isAuthor(travel, call.user())) {
            return Call.fail(0, "只有作者可以修改游记");
        }
        Store.Preface preface = travel.prefaces.computeIfAbsent(day, d -> new Store.Preface());
        if (preface.id == null) {
            preface.id = call.store.newId();
        }
        preface.title = call.param("title");
        preface.content = call.param("content");
        JsonObject json = new JsonObject();
        json.addProperty("id", preface.id);
        json.addProperty("date", day);
        json.addProperty("content", preface.content);
        json.addProperty("title", preface.title);
        JsonObject reply = Call.ok("保存成功");
        reply.add("preface", json);
        return reply;
    }

    private static JsonObject music(Call call) {
        Store.Travel travel = travel(call, "travel_id");
        if (travel == null || !canRead(travel, call.user())) {
            return Call.fail(0, "游记不存在");
        }
        JsonObject reply = Call.ok("");
        reply.addProperty("music_url", travel.music == null ? "" : call.image(travel.music));
        return reply;
    }

    /** routeMap_coordinate: the notes' places in time order, of one day with param_dt. */
    private static JsonObject route(Call call) {
        Store.Travel travel = travel(call, "oid");
        JsonObject reply = Call.ok("");
        if (travel == null || !canRead(travel, call.user())) {
            reply.add("data", JsonNull.INSTANCE);
            return reply;
        }
        String only = call.param("param_dt");
        JsonArray data = new JsonArray();
        for (Map.Entry<String, List<Store.Note>> day : days(call.store, travel).entrySet()) {
            if (!only.isEmpty() && !only.equals(day.getKey())) {
                continue;
            }
            for (Store.Note note : day.getValue()) {
                if (note.latitude == 0 && note.longitude == 0 || note.hideLocation) {
                    continue;
                }
                JsonObject point = new JsonObject();
                point.addProperty("longitude", String.valueOf(note.longitude));
                point.addProperty("latitude", String.valueOf(note.latitude));
                point.addProperty("note_id", note.id);
                data.add(point);
            }
        }
        reply.add("data", data.size() == 0 ? JsonNull.INSTANCE : data);
        return reply;
    }

    // ---------------------------------------------------------------- lists

    /** The travels of uid the caller may read, newest start date first. */
    static List<Store.Travel> travelsOf(Call call, String uid) {
        List<Store.Travel> list = new ArrayList<>();
        for (Store.Travel travel : call.store.travels.values()) {
            if (travel.uid.equals(uid) && canRead(travel, call.user())) {
                list.add(travel);
            }
        }
        list.sort((a, b) -> b.startDate.compareTo(a.startDate));
        return list;
    }

    private static boolean matches(Call call, Store.Travel travel, String keyword) {
        if (keyword.isEmpty()) {
            return true;
        }
        Store.Mdd mdd = null;
        for (Store.Mdd m : call.store.mdds) {
            mdd = m.id.equals(travel.mdd) ? m : mdd;
        }
        return travel.title.contains(keyword) || travel.summary != null && travel.summary.contains(keyword)
                || travel.tags.contains(keyword) || mdd != null && mdd.title.equals(keyword);
    }

    /** The organize item of seaUserAddOrg_v2. */
    private static JsonObject organize(Call call, Store.Travel travel) {
        JsonObject json = Views.travelBean(call, travel);
        int comments = 0;
        for (Store.Comment comment : call.store.comments.values()) {
            Store.Note note = call.store.notes.get(comment.note);
            comments += note != null && travel.id.equals(note.travelId) ? 1 : 0;
        }
        LocalDate start = LocalDate.parse(travel.startDate);
        // the lists split the start date on its dots
        json.addProperty("start_date", start.getYear() + "." + start.getMonthValue() + "." + start.getDayOfMonth());
        json.addProperty("user_count", "1");
        json.addProperty("pic_100", json.get("pic").getAsString());
        json.addProperty("comment_cnt", String.valueOf(comments));
        json.addProperty("like_cnt", String.valueOf(travel.likes.size()));
        json.addProperty("priority_display", 0);
        json.addProperty("start_year", String.valueOf(start.getYear()));
        json.addProperty("start_month", String.valueOf(start.getMonthValue()));
        json.addProperty("start_day", String.valueOf(start.getDayOfMonth()));
        return json;
    }

    /** seaUserAddOrg_v2: one user's travels, by year and keyword; past the end, organize null. */
    private static JsonObject userTravels(Call call) {
        String year = call.param("year");
        String keyword = call.param("keywords").trim();
        List<Store.Travel> matching = new ArrayList<>();
        for (Store.Travel travel : travelsOf(call, call.param("uid"))) {
            if ((year.isEmpty() || travel.startDate.startsWith(year + "-")) && matches(call, travel, keyword)) {
                matching.add(travel);
            }
        }
        List<Store.Travel> shown = Store.page(matching, call.intParam("page", 1), TRAVELS_PER_PAGE);
        JsonObject reply = Call.ok("");
        if (shown.isEmpty()) {
            reply.add("organize", JsonNull.INSTANCE);
            return reply;
        }
        JsonArray organize = new JsonArray();
        shown.forEach(travel -> organize.add(organize(call, travel)));
        reply.add("organize", organize);
        return reply;
    }

    /** user_travel_years: the logged-in user's travels counted by start year, newest first. */
    private static JsonObject travelYears(Call call) {
        Store.User me = call.user();
        if (me == null) {
            return Call.fail(0, "请先登录");
        }
        TreeMap<String, Integer> years = new TreeMap<>((a, b) -> b.compareTo(a));
        for (Store.Travel travel : travelsOf(call, me.uid)) {
            years.merge(travel.startDate.substring(0, 4), 1, Integer::sum);
        }
        JsonArray list = new JsonArray();
        years.forEach((year, count) -> {
            JsonObject json = new JsonObject();
            json.addProperty("year", year);
            json.addProperty("travel_cnt", String.valueOf(count));
            list.add(json);
        });
        JsonObject reply = Call.ok("");
        reply.add("years", list);
        return reply;
    }

    private static JsonObject collect(Call call, boolean add) {
        Store.User me = call.user();
        Store.Travel travel = travel(call, "oid");
        if (me == null) {
            return Call.fail(0, "请先登录");
        }
        if (travel == null || !canRead(travel, me)) {
            return Call.fail(0, "游记不存在");
        }
        if (add) {
            travel.collectors.add(me.uid);
            return Call.ok("已收藏");
        }
        travel.collectors.remove(me.uid);
        return Call.ok("已取消收藏");
    }

    /** CollectionsBean: status "1", count and one page of travels (organize empty past the end). */
    private static JsonObject collections(Call call, List<Store.Travel> travels, String keyword) {
        List<Store.Travel> matching = new ArrayList<>();
        for (Store.Travel travel : travels) {
            if (matches(call, travel, keyword)) {
                matching.add(travel);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "1");
        reply.addProperty("msg", "");
        reply.addProperty("count", String.valueOf(matching.size()));
        JsonArray organize = new JsonArray();
        for (Store.Travel travel : Store.page(matching, call.intParam("page", 1), TRAVELS_PER_PAGE)) {
            JsonObject json = Views.travelBean(call, travel);
            json.addProperty("user_count", "1");
            json.addProperty("type", "0");
            organize.add(json);
        }
        reply.add("organize", organize);
        return reply;
    }

    /** mycollect_v2: what the user collected, the latest first. */
    private static JsonObject myCollection(Call call) {
        Store.User me = call.user();
        if (me == null) {
            return Call.fail(0, "请先登录");
        }
        return collections(call, collectionOf(call.store, me), call.param("keywords").trim());
    }

    /** The travels the user collected and may read, the latest collected first. */
    static List<Store.Travel> collectionOf(Store store, Store.User user) {
        List<Store.Travel> list = new ArrayList<>();
        for (Store.Travel travel : store.travels.values()) {
            if (travel.collectors.contains(user.uid) && canRead(travel, user)) {
                list.add(travel);
            }
        }
        list.sort((a, b) -> indexOf(b.collectors, user.uid) - indexOf(a.collectors, user.uid));
        return list;
    }

    private static int indexOf(Set<String> set, String value) {
        return new ArrayList<>(set).indexOf(value);
    }

    /** get_open_travels: private travels friends shared with the user, the latest share first. */
    private static JsonObject openTravels(Call call) {
        Store.User me = call.user();
        if (me == null) {
            return Call.fail(0, "请先登录");
        }
        return collections(call, sharedWith(call.store, me), call.param("keywords").trim());
    }

    /** The travels friends shared with the user, the latest share first. */
    static List<Store.Travel> sharedWith(Store store, Store.User user) {
        List<Store.Travel> list = new ArrayList<>();
        for (Store.Travel travel : store.travels.values()) {
            if (travel.shared.containsKey(user.uid)) {
                list.add(travel);
            }
        }
        list.sort((a, b) -> b.shared.get(user.uid).compareTo(a.shared.get(user.uid)));
        return list;
    }

    /** search_travel_v3: public travels whose name, summary, tag or destination match orgName. */
    private static JsonObject search(Call call) {
        String keyword = call.param("orgName").trim();
        List<Store.Travel> matching = new ArrayList<>();
        if (!keyword.isEmpty()) {
            for (Store.Travel travel : call.store.publicTravels()) {
                if (matches(call, travel, keyword)) {
                    matching.add(travel);
                }
            }
        }
        return collections(call, matching, "");
    }

    // ---------------------------------------------------------------- sharing a private travel

    private static JsonObject invitedFriends(Call call) {
        Store.Travel travel = travel(call, "travel_id");
        JsonObject reply = Call.ok("");
        if (travel == null || !isAuthor(travel, call.user()) || travel.shared.isEmpty()) {
            reply.add("friends", JsonNull.INSTANCE);
            return reply;
        }
        JsonArray friends = new JsonArray();
        travel.shared.forEach((uid, time) -> {
            JsonObject json = new JsonObject();
            json.add("user", Views.user(call, call.store.users.get(uid)));
            json.addProperty("log_time", time);
            friends.add(json);
        });
        reply.add("friends", friends);
        return reply;
    }

    /** Users who follow me and whom I follow. */
    static List<Store.User> mutualFriends(Store store, Store.User me) {
        List<Store.User> list = new ArrayList<>();
        for (String uid : me.follows) {
            Store.User other = store.users.get(uid);
            if (other != null && other.follows.contains(me.uid)) {
                list.add(other);
            }
        }
        return list;
    }

    /**
     * mutual_follow: with tid, the author's mutual friends to share that travel with (authStaus 1 =
     * already shared); without, one user's mutual friends (the friend lists).
     */
    private static JsonObject mutualFollow(Call call) {
        Store.User me = call.user();
        int page = call.intParam("page", 1);
        if (call.param("tid").isEmpty()) {
            Store.User user = call.store.users.get(call.param("uid"));
            JsonObject reply = Call.ok("");
            List<Store.User> shown = user == null ? new ArrayList<>()
                    : Store.page(mutualFriends(call.store, user), page, USERS_PER_PAGE);
            if (shown.isEmpty()) {
                reply.add("users", JsonNull.INSTANCE);
                return reply;
            }
            JsonArray users = new JsonArray();
            for (Store.User other : shown) {
                JsonObject json = new JsonObject();
                json.addProperty("uid", other.uid);
                json.addProperty("name", other.userName);
                json.addProperty("avatar", call.image(other.avatar));
                json.addProperty("isfollow", me != null && me.follows.contains(other.uid) ? 1 : 0);
                json.addProperty("bio", other.bio == null ? "" : other.bio);
                users.add(json);
            }
            reply.add("users", users);
            return reply;
        }
        Store.Travel travel = travel(call, "tid");
        if (travel == null || !isAuthor(travel, me)) {
            return Call.fail(0, "只有作者可以授权");
        }
        JsonArray users = new JsonArray();
        for (Store.User friend : Store.page(mutualFriends(call.store, me), page, USERS_PER_PAGE)) {
            JsonObject json = new JsonObject();
            json.addProperty("uid", friend.uid);
            json.addProperty("name", friend.userName);
            json.addProperty("avatar", call.image(friend.avatar));
            json.addProperty("authStaus", travel.shared.containsKey(friend.uid) ? 1 : 0);
            json.addProperty("checked", 0);
            users.add(json);
        }
        JsonObject reply = Call.ok("");
        reply.add("users", users);
        return reply;
    }

    /** add_travel_permission_v2: the author shares the travel with some of his mutual friends. */
    private static JsonObject share(Call call) {
        Store.Travel travel = travel(call, "tid");
        Store.User me = call.user();
        if (travel == null || !isAuthor(travel, me)) {
            return Call.fail(0, "只有作者可以授权");
        }
        List<Store.User> friends = mutualFriends(call.store, me);
        List<String> uids = new ArrayList<>();
        for (String uid : call.param("uids").split(",")) {
            if (friends.contains(call.store.users.get(uid.trim()))) {
                uids.add(uid.trim());
            }
        }
        if (uids.isEmpty()) {
            return Call.fail(0, "请选择相互关注的好友");
        }
        String now = now();
        uids.forEach(uid -> {
            if (travel.shared.putIfAbsent(uid, now) == null) {
                call.store.notify(uid, 3, me.uid, null, travel.id); // 动态：好友分享
            }
        });
        return Call.ok("已授权给" + uids.size() + "位好友");
    }

    private static JsonObject unshare(Call call) {
        Store.Travel travel = travel(call, "tid");
        if (travel == null || !isAuthor(travel, call.user())) {
            return Call.fail(0, "只有作者可以取消授权");
        }
        if (travel.shared.remove(call.param("uid")) == null) {
            return Call.fail(0, "该用户没有被授权");
        }
        return Call.ok("已取消授权");
    }
}
