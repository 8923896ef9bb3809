// Part of the backend stand-in (see Backend): a topic's page, collecting it, its comments and
// replies (SERVER-CONTRACT.md §8; its like is xihuan_v2 in NoteMethods), the footprint computed
// from the places of the user's notes and its help page (§9, §1), and bug reports with their
// pictures (§11, upload 103).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class TopicMethods {

    static final int COMMENTS_PER_PAGE = 10;
    static final int REPORTS_PER_PAGE = 10;

    /** China's provinces: name (as the geocoder names them), adcode, type (1 municipality, 2 province, 3 autonomous region, 4 SAR). */
    private static final String[][] PROVINCES = {
            {"北京市", "110000", "1"}, {"天津市", "120000", "1"}, {"河北省", "130000", "2"},
            {"山西省", "140000", "2"}, {"内蒙古自治区", "150000", "3"}, {"辽宁省", "210000", "2"},
            {"吉林省", "220000", "2"}, {"黑龙江省", "230000", "2"}, {"上海市", "310000", "1"},
            {"江苏省", "320000", "2"}, {"浙江省", "330000", "2"}, {"安徽省", "340000", "2"},
            {"福建省", "350000", "2"}, {"江西省", "360000", "2"}, {"山东省", "370000", "2"},
            {"河南省", "410000", "2"}, {"湖北省", "420000", "2"}, {"湖南省", "430000", "2"},
            {"广东省", "440000", "2"}, {"广西壮族自治区", "450000", "3"}, {"海南省", "460000", "2"},
            {"重庆市", "500000", "1"}, {"四川省", "510000", "2"}, {"贵州省", "520000", "2"},
            {"云南省", "530000", "2"}, {"西藏自治区", "540000", "3"}, {"陕西省", "610000", "2"},
            {"甘肃省", "620000", "2"}, {"青海省", "630000", "2"}, {"宁夏回族自治区", "640000", "3"},
            {"新疆维吾尔自治区", "650000", "3"}, {"台湾省", "710000", "2"},
            {"香港特别行政区", "810000", "4"}, {"澳门特别行政区", "820000", "4"},
    };

    /** Countries the foreign tab offers: name and ISO code. */
    private static final String[][] COUNTRIES = {
            {"日本", "JP"}, {"韩国", "KR"}, {"泰国", "TH"}, {"新加坡", "SG"}, {"法国", "FR"},
            {"意大利", "IT"}, {"英国", "GB"}, {"美国", "US"}, {"澳大利亚", "AU"}, {"新西兰", "NZ"},
    };

    private static final String HOME_COUNTRY = "中国";

    private TopicMethods() {
    }

    static void register() {
        Backend.register("tv_travel_notes", TopicMethods::topicNotes);
        Backend.register("collect_v2", TopicMethods::collect);
        Backend.register("comment_virtual_organize", TopicMethods::comment);
        Backend.register("topic_comment_list", TopicMethods::comments);
        Backend.register("footprint_city", TopicMethods::footprintCities);
        Backend.register("footprint_map", TopicMethods::footprintMap);
        Backend.register("faq_footprint", TopicMethods::footprintHelp);
        Backend.register("bug_report_v2", TopicMethods::bugReport);
        Backend.register("query_report", TopicMethods::queryReports);
        Backend.registerCallback("103", TopicMethods::reportPicUploaded);
    }

    // ---- topics ----

    /** tv_travel_notes: one page of the topic's notes, and the topic with the reader's state; page 1 counts a read. */
    private static JsonObject topicNotes(Call call) {
        Store.Topic topic = call.store.topics.get(call.param("oid"));
        JsonObject reply = Call.ok("");
        if (topic == null) {
            reply.add("notes", JsonNull.INSTANCE);
            reply.add("travel", JsonNull.INSTANCE);
            return reply;
        }
        int page = call.intParam("page", 1);
        if (page == 1) {
            topic.read_cnt++;
        }
        JsonArray notes = new JsonArray();
        for (Store.TopicNote note : Store.page(topic.notes, page, call.intParam("pageSize", 20))) {
            JsonObject json = new JsonObject();
            json.addProperty("id", note.id);
            json.addProperty("content", note.content);
            json.addProperty("h5_pic", call.image(note.h5_pic));
            json.addProperty("date", note.date);
            notes.add(json);
        }
        reply.add("notes", notes.size() == 0 ? JsonNull.INSTANCE : notes);
        Store.User me = call.user();
        JsonObject travel = new JsonObject();
        travel.addProperty("id", topic.id);
        travel.addProperty("title", topic.title);
        travel.addProperty("cover", call.image(topic.pic));
        travel.addProperty("travel_des", topic.travel_des);
        travel.addProperty("xihuan_cnt", String.valueOf(topic.likes.size()));
        travel.addProperty("read_cnt", String.valueOf(topic.read_cnt));
        travel.addProperty("cmt_cnt", String.valueOf(topic.comments.size()));
        travel.addProperty("is_collect", me != null && topic.collectors.contains(me.uid) ? 1 : 0);
        travel.addProperty("is_like", me != null && topic.likes.contains(me.uid) ? 1 : 0);
        reply.add("travel", travel);
        return reply;
    }

    /** collect_v2 (type 1, a topic): status 1 collected now, -2 collected before. */
    private static JsonObject collect(Call call) {
        Store.User me = call.user();
        if (me == null) {
            return Call.fail(-1, "请先登录");
        }
        Store.Topic topic = call.store.topics.get(call.param("oid"));
        if (!"1".equals(call.param("type")) || topic == null) {
            return Call.fail(0, "专题不存在");
        }
        if (!topic.collectors.add(me.uid)) {
            return Call.fail(-2, "已经收藏过了");
        }
        return Call.ok("收藏成功");
    }

    /** comment_virtual_organize: a comment on the topic oid, or with cid a reply in that comment's thread. */
    private static JsonObject comment(Call call) {
        Store.User me = call.user();
        if (me == null) {
            return Call.fail(-1, "请先登录");
        }
        Store.Topic topic = call.store.topics.get(call.param("oid"));
        if (topic == null) {
            return Call.fail(0, "专题不存在");
        }
        String text = call.param("comment").trim();
        if (text.isEmpty()) {
            return Call.fail(0, "评论内容不能为空");
        }
        String upper = "0";
        String cid = call.param("cid");
        if (!cid.isEmpty() && !"0".equals(cid)) {
            Store.TopicComment replied = find(topic, cid);
            if (replied == null) {
                return Call.fail(0, "评论不存在");
            }
            // 回复挂在所在楼层的第一条评论下
            upper = "0".equals(replied.upper) ? replied.id : replied.upper;
        }
        Store.TopicComment comment = new Store.TopicComment();
        comment.id = call.store.newId();
        comment.uid = me.uid;
        comment.content = text;
        comment.date = NoteMethods.now();
        comment.upper = upper;
        topic.comments.add(comment);
        return Call.ok("评论成功");
    }

    /** topic_comment_list: the topic's comments, newest first, each with its replies; with cid one comment's replies. */
    private static JsonObject comments(Call call) {
        Store.Topic topic = call.store.topics.get(call.param("oid"));
        int page = call.intParam("page", 1);
        JsonObject reply = Call.ok("");
        reply.addProperty("error_code", 0);
        if (!call.param("cid").isEmpty()) {
            Store.TopicComment root = topic == null ? null : find(topic, call.param("cid"));
            if (root == null || !"0".equals(root.upper)) {
                JsonObject error = Call.fail(0, "评论不存在");
                error.addProperty("error_code", 1);
                return error;
            }
            JsonObject json = commentJson(call, root);
            json.add("cmts", replies(call, Store.page(repliesOf(topic, root), page, COMMENTS_PER_PAGE)));
            reply.add("comment", json);
            return reply;
        }
        JsonArray list = new JsonArray();
        if (topic != null) {
            List<Store.TopicComment> roots = new ArrayList<>();
            for (Store.TopicComment comment : topic.comments) {
                if ("0".equals(comment.upper)) {
                    roots.add(comment);
                }
            }
            Collections.reverse(roots);
            for (Store.TopicComment root : Store.page(roots, page, COMMENTS_PER_PAGE)) {
                List<Store.TopicComment> all = repliesOf(topic, root);
                JsonObject json = commentJson(call, root);
                json.addProperty("cmtsCount", all.size());
                json.add("cmts", replies(call, all));
                list.add(json);
            }
        }
        reply.add("comments", list);
        return reply;
    }

    private static Store.TopicComment find(Store.Topic topic, String id) {
        for (Store.TopicComment comment : topic.comments) {
            if (comment.id.equals(id)) {
                return comment;
            }
        }
        return null;
    }

    /** Replies of a thread, oldest first. */
    private static List<Store.TopicComment> repliesOf(Store.Topic topic, Store.TopicComment root) {
        List<Store.TopicComment> list = new ArrayList<>();
        for (Store.TopicComment comment : topic.comments) {
            if (root.id.equals(comment.upper)) {
                list.add(comment);
            }
        }
        return list;
    }

    private static JsonArray replies(Call call, List<Store.TopicComment> list) {
        JsonArray array = new JsonArray();
        for (Store.TopicComment comment : list) {
            array.add(commentJson(call, comment));
        }
        return array;
    }

    private static JsonObject commentJson(Call call, Store.TopicComment comment) {
        Store.User author = call.store.users.get(comment.uid);
        JsonObject json = new JsonObject();
        json.addProperty("id", comment.id);
        json.addProperty("user_name", author.userName);
        json.addProperty("login_uid", author.uid);
        json.addProperty("avatar", call.image(author.avatar));
        json.addProperty("content", comment.content);
        json.addProperty("cmt_date", comment.date);
        return json;
    }

    // ---- footprint ----

    /** The province of a note's place; a municipality's notes name it as their city. */
    private static String provinceOf(Store.Note note) {
        return note.province == null || note.province.isEmpty() ? note.city : note.province;
    }

    private static String countryOf(Store.Note note) {
        return note.country == null || note.country.isEmpty() ? HOME_COUNTRY : note.country;
    }

    private static List<Store.Note> notesOf(Call call, Store.User user) {
        List<Store.Note> list = new ArrayList<>();
        for (Store.Note note : call.store.notes.values()) {
            if (user.uid.equals(note.uid)) {
                list.add(note);
            }
        }
        return list;
    }

    /** The places a user's notes light: China's provinces, the foreign countries, and the cities of both. */
    static final class Footprint {
        final List<Store.Note> notes;
        final Set<String> provinces = new LinkedHashSet<>();
        final Set<String> countries = new LinkedHashSet<>();
        final Set<String> cities = new LinkedHashSet<>();

        Footprint(Call call, Store.User user) {
            notes = notesOf(call, user);
            for (Store.Note note : notes) {
                if (HOME_COUNTRY.equals(countryOf(note))) {
                    provinces.add(provinceOf(note));
                } else {
                    countries.add(countryOf(note));
                }
                cities.add(note.city);
            }
        }
    }

    /** footprint_city: every province and the foreign countries, lit where the user has notes (lit first). */
    private static JsonObject footprintCities(Call call) {
        Store.User me = call.user();
        if (me == null) {
            return Call.fail(-1, "请先登录");
        }
        Footprint footprint = new Footprint(call, me);
        List<Store.Note> notes = footprint.notes;
        Set<String> provinces = footprint.provinces;
        Set<String> countries = footprint.countries;
        Set<String> cities = footprint.cities;
        JsonArray lit = new JsonArray();
        JsonArray dark = new JsonArray();
        for (String[] province : PROVINCES) {
            boolean has = provinces.contains(province[0]);
            JsonObject json = new JsonObject();
            json.addProperty("province_name", province[0]);
            json.addProperty("province_code", province[1]);
            json.addProperty("province_type", province[2]);
            json.addProperty("pic", call.image("province_" + province[1] + ".png"));
            json.addProperty("has_note", has ? 1 : 0);
            (has ? lit : dark).add(json);
        }
        lit.addAll(dark);
        JsonArray foreign = new JsonArray();
        JsonArray foreignDark = new JsonArray();
        for (String[] country : COUNTRIES) {
            boolean has = countries.contains(country[0]);
            JsonObject json = new JsonObject();
            json.addProperty("country_name", country[0]);
            json.addProperty("country_code", country[1]);
            json.addProperty("pic", call.image("country_" + country[1] + ".png"));
            json.addProperty("has_note", has ? 1 : 0);
            (has ? foreign : foreignDark).add(json);
        }
        foreign.addAll(foreignDark);
        JsonObject reply = Call.ok("");
        reply.addProperty("basic_info", "走过" + provinces.size() + "个省份、" + cities.size() + "座城市，留下"
                + notes.size() + "个足迹");
        reply.addProperty("province_cnt", provinces.size());
        reply.addProperty("country_cnt", countries.size());
        reply.add("provinces", lit);
        reply.add("countries", foreign);
        return reply;
    }

    /** footprint_map: where the user's notes in one province or country were taken. */
    private static JsonObject footprintMap(Call call) {
        Store.User me = call.user();
        if (me == null) {
            return Call.fail(-1, "请先登录");
        }
        boolean country = "country".equals(call.param("type"));
        String place = call.param("placeName");
        JsonArray data = new JsonArray();
        for (Store.Note note : notesOf(call, me)) {
            boolean home = HOME_COUNTRY.equals(countryOf(note));
            if (country ? !home && place.equals(countryOf(note)) : home && place.equals(provinceOf(note))) {
                JsonObject point = new JsonObject();
                point.addProperty("longitude", String.valueOf(note.longitude));
                point.addProperty("latitude", String.valueOf(note.latitude));
                point.addProperty("note_id", note.id);
                data.add(point);
            }
        }
        JsonObject reply = Call.ok("");
        reply.add("data", data.size() == 0 ? JsonNull.INSTANCE : data);
        return reply;
    }

    /** faq_footprint: the help page (HTML) of the footprint screen. */
    private static JsonElement footprintHelp(Call call) {
        return new JsonPrimitive("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>足迹说明</title></head><body>"
                + "<h3>足迹是怎么来的？</h3>"
                + "<p>足迹由你发表的笔记的拍摄地点统计而来：有笔记的省份（国外为国家）会被点亮，点开可以在地图上看到每一条笔记的位置。</p>"
                + "<h3>为什么有的地方没有点亮？</h3>"
                + "<p>没有地点的笔记不计入足迹。给笔记补上地点后，对应的省份或国家就会点亮。</p>"
                + "</body></html>");
    }

    // ---- bug reports ----

    /** bug_report_v2: a question (caseType 1) or a suggestion (2) with a contact; the reply's case_id takes the pictures. */
    private static JsonObject bugReport(Call call) {
        Store.User me = call.user();
        if (me == null) {
            return Call.fail(-1, "请先登录");
        }
        if (call.param("content").trim().isEmpty()) {
            return Call.fail(0, "问题描述不能为空");
        }
        Store.BugReport report = new Store.BugReport();
        report.id = call.store.newId();
        report.uid = me.uid;
        report.content = call.param("content");
        report.date = NoteMethods.now();
        report.appVersion = call.param("version");
        report.device = call.param("device");
        report.ip = "127.0.0.1";
        report.phone = call.param("phone");
        report.caseType = call.param("caseType");
        call.store.bugReports.put(report.id, report);
        JsonObject reply = Call.ok("提交成功");
        reply.addProperty("case_id", Integer.parseInt(report.id));
        return reply;
    }

    /** query_report: my reports, newest first, with their pictures and the reply if there is one. */
    private static JsonObject queryReports(Call call) {
        Store.User me = call.user();
        if (me == null) {
            return Call.fail(-1, "请先登录");
        }
        List<Store.BugReport> mine = new ArrayList<>();
        for (Store.BugReport report : call.store.bugReports.values()) {
            if (me.uid.equals(report.uid)) {
                mine.add(0, report);
            }
        }
        JsonArray reports = new JsonArray();
        for (Store.BugReport report : Store.page(mine, call.intParam("page", 1), REPORTS_PER_PAGE)) {
            JsonObject json = new JsonObject();
            json.addProperty("id", report.id);
            json.addProperty("uid", report.uid);
            json.addProperty("content", report.content);
            json.addProperty("report_date", report.date);
            json.addProperty("app_version", report.appVersion);
            json.addProperty("device", report.device);
            json.addProperty("ip", report.ip);
            json.addProperty("phone", report.phone);
            json.addProperty("case_type", report.caseType);
            JsonArray pics = new JsonArray();
            report.pics.forEach(pic -> pics.add(call.image(pic)));
            json.add("pics", pics);
            if (report.reply == null) {
                json.add("reply", JsonNull.INSTANCE);
            } else {
                JsonObject answer = new JsonObject();
                answer.addProperty("id", report.id);
                answer.addProperty("case_id", report.id);
                answer.addProperty("reply_content", report.reply);
                answer.addProperty("reply_time", report.replyTime);
                answer.addProperty("reply_admin", "客服");
                json.add("reply", answer);
            }
            reports.add(json);
        }
        JsonObject reply = Call.ok("");
        reply.add("reports", reports);
        return reply;
    }

    /** Upload callback 103: a picture of the reporter's case (case_id). */
    private static JsonObject reportPicUploaded(Call call) {
        Store.BugReport report = call.store.bugReports.get(call.param("case_id"));
        JsonObject reply = new JsonObject();
        if (report == null || !report.uid.equals(call.param("login_uid"))) {
            reply.addProperty("Status", "Error");
            return reply;
        }
        report.pics.add(call.param("filename"));
        reply.addProperty("Status", "Ok");
        return reply;
    }
}
