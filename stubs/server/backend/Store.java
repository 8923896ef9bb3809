// Part of the backend stand-in (see Backend): its state, loaded from the seed file and changed by
// the app's calls. Images are uploads kept here, or plain placeholders made from their name.
package backend;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class Store {

    public static class User {
        public String uid, userName, password, phone, areaCode, avatar, bio, address, token;
        /** The WeChat account (openid) the user logs in with, if any. */
        public String wxOpenId;
        /** Closed through terminate_account: no login, no session. */
        public boolean terminated;
        public int gender;
        public Set<String> follows = new LinkedHashSet<>();
        /** The remarks (备注) the user gave people they follow (mark_friend): uid → remark. */
        public Map<String, String> remarks = new HashMap<>();
    }

    public static class Travel {
        public String id, uid, title, cover, summary, startDate, isPrivate = "0", mdd;
        public int views;
        public boolean recommended;
        public List<String> tags = new ArrayList<>();
        public Set<String> likes = new LinkedHashSet<>();
        public Set<String> collectors = new LinkedHashSet<>();
        /** Users the author shared the travel with (add_travel_permission_v2): uid → when. */
        public Map<String, String> shared = new LinkedHashMap<>();
        /** Each day's title and text (travel_date_preface), by day "yyyy-MM-dd". */
        public Map<String, Preface> prefaces = new LinkedHashMap<>();
        /** The background music of the page-turn play, if the travel has one. */
        public String music;
    }

    public static class Preface {
        public String id, title, content;
    }

    public static class Note {
        public String id, key, travelId, uid, content, pic, createDate, noteType = "0", address, city;
        public int width = 800, height = 600;
        public double latitude, longitude;
        public Set<String> likes = new LinkedHashSet<>();
        /** When each like in likes was given (uid → "yyyy-MM-dd HH:mm:ss"). */
        public Map<String, String> likedAt = new HashMap<>();
        /** The author closed the location: kept here, sent to nobody. */
        public boolean hideLocation;
        /** The POI the location was picked from, and the upload batch (get_oss_token PatchId). */
        public String poiId, patchId;
        /** A video note's (noteType "1") video file; pic is its cover. */
        public String video;
        /** The place's province and country (footprint); null province: the city is one (北京市), null country: 中国. */
        public String province, country;
    }

    /** A comment on a note; upper is the comment it answers ("0" for a comment on the note). */
    public static class Comment {
        public String cid, note, author, upper = "0", message, datetime;
    }

    /** A report of a note or a comment (report): who sent it, about what, the reason row. */
    public static class ContentReport {
        public String uid, noteId, cid, tag;
    }

    public static class Topic {
        public String id, title, type, pic, travel_des, tab;
        public int read_cnt;
        public List<String> tag = new ArrayList<>();
        public Set<String> likes = new LinkedHashSet<>();
        public List<TopicNote> notes = new ArrayList<>();
        public Set<String> collectors = new LinkedHashSet<>();
        /** Comments on the topic (comment_virtual_organize), oldest first; replies name their upper. */
        public List<TopicComment> comments = new ArrayList<>();
    }

    public static class TopicNote {
        public String id, content, h5_pic, date;
    }

    /** A comment on a topic; upper is the comment it answers ("0" for a comment on the topic). */
    public static class TopicComment {
        public String id, uid, content, date, upper = "0";
    }

    /** A bug report or suggestion (bug_report_v2), its pictures (upload 103) and the staff's reply. */
    public static class BugReport {
        public String id, uid, content, date, appVersion, device, ip, phone, caseType, reply, replyTime;
        public List<String> pics = new ArrayList<>();
    }

    /** A discovery banner: opens travel_id, or url when there is none. */
    public static class Banner {
        public String cover, travel_id, title, url;
        public int type;
    }

    public static class Tag {
        public int tag_id, tag_type;
        public String tag_title, cover;
        /** Notes chosen for a featured tag (tag_type 1), in order. */
        public List<String> notes = new ArrayList<>();
    }

    /** A discovery section: travels (shown with their author) and topics (type 2). */
    public static class Theme {
        public String title;
        public List<String> travels = new ArrayList<>();
        public List<String> topics = new ArrayList<>();
    }

    public static class Mdd {
        public String id, title, type;
    }

    /** A country code of get_area_codes. */
    public static class AreaCode {
        public int code;
        public String zh, en, locale;
    }

    /** A usage-guide entry of faq (appType "1" opens link). */
    public static class Faq {
        public String title, appType, link;
    }

    /** A group the user uid sorts the people they follow into (friend_group); others are in none. */
    public static class FriendGroup {
        public String id, uid, name;
        public List<String> members = new ArrayList<>();
    }

    /**
     * A notification for uid, made by what another user did: type 0 a comment on uid's note or a
     * reply to uid's comment (the comment inbox), else the LkDynamic type: 1 a followed user's new
     * travel, 2 likes on uid's note, 3 a private travel shared with uid, 4 a follow, 5 new notes
     * in a travel uid follows (collected, or shared with uid).
     */
    public static class Notice {
        public String id, uid, note, travel, time;
        public int type;
        public boolean read;
        /** Who did it: the likes of one note, and the new notes of one travel, gather in one unread notice. */
        public List<String> from = new ArrayList<>();
        /** Type 5: the new notes. */
        public List<String> notes = new ArrayList<>();
    }

    /** A TV that showed a code (tv_auth_code), authorised by uid (tv_authorize) on bindDate. */
    public static class Tv {
        public String id, code, name, version, createDate, uid, bindDate;
    }

    /** A private letter (私信) from one user to another; plid names the two users' conversation. */
    public static class Letter {
        public String id, plid, from, to, message, time;
        public boolean read;
    }

    public static class Tab {
        public String name, value;
    }

    private static class Seed {
        int versionCode;
        List<String> sentences;
        List<User> users;
        List<Travel> travels;
        List<Note> notes;
        List<Topic> topics;
        List<Banner> banners;
        List<Tag> tags;
        List<Theme> themes;
        List<Mdd> mdds;
        List<Tab> tabs;
        List<AreaCode> areaCodes;
        List<Faq> faqs;
        List<Comment> comments;
        List<Notice> notices;
        List<Letter> letters;
    }

    public int versionCode;
    public List<String> sentences = new ArrayList<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Travel> travels = new LinkedHashMap<>();
    public final Map<String, Note> notes = new LinkedHashMap<>();
    public final Map<String, Topic> topics = new LinkedHashMap<>();
    public final Map<String, Comment> comments = new LinkedHashMap<>();
    public final Map<String, BugReport> bugReports = new LinkedHashMap<>();
    public final List<ContentReport> contentReports = new ArrayList<>();
    public final Map<String, FriendGroup> friendGroups = new LinkedHashMap<>();
    /** Notifications, oldest first (see Notice). */
    public final List<Notice> notices = new ArrayList<>();
    /** Private letters, oldest first. */
    public final List<Letter> letters = new ArrayList<>();
    public List<Banner> banners = new ArrayList<>();
    public List<Tag> tags = new ArrayList<>();
    public List<Theme> themes = new ArrayList<>();
    public List<Mdd> mdds = new ArrayList<>();
    public List<Tab> tabs = new ArrayList<>();
    public List<AreaCode> areaCodes = new ArrayList<>();
    public List<Faq> faqs = new ArrayList<>();
    /** The last SMS code sent to each phone number (also printed on the backend's console). */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** Stands in for WeChat's OAuth: the codes WeChat handed out, each to one openid. */
    public final Map<String, String> wxCodes = new HashMap<>();
    /** STS security tokens get_oss_token handed out, with their expiry (ms). */
    public final Map<String, Long> ossTokens = new HashMap<>();
    /** Uploaded images by name; other names get a placeholder. */
    public final Map<String, byte[]> uploads = new HashMap<>();
    /** TVs by id (OlderAccountMethods). */
    public final Map<String, Tv> tvs = new LinkedHashMap<>();
    private int nextId = 1000;

    public static Store load(File seedFile) throws IOException {
        Seed seed;
        try (Reader reader = Files.newBufferedReader(seedFile.toPath(), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(reader, Seed.class);
        }
        Store store = new Store();
        store.versionCode = seed.versionCode;
        store.sentences = seed.sentences;
        for (User user : seed.users) {
            store.users.put(user.uid, user);
        }
        for (Travel travel : seed.travels) {
            store.travels.put(travel.id, travel);
        }
        for (Note note : seed.notes) {
            store.notes.put(note.id, note);
        }
        for (Topic topic : seed.topics) {
            store.topics.put(topic.id, topic);
        }
        store.banners = seed.banners;
        store.tags = seed.tags;
        store.themes = seed.themes;
        store.mdds = seed.mdds;
        store.tabs = seed.tabs;
        store.areaCodes = seed.areaCodes;
        store.faqs = seed.faqs;
        if (seed.notices != null) {
            store.notices.addAll(seed.notices);
        }
        if (seed.letters != null) {
            store.letters.addAll(seed.letters);
        }
        if (seed.comments != null) {
            for (Comment comment : seed.comments) {
                store.comments.put(comment.cid, comment);
            }
        }
        return store;
    }

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    /** Travels as the lists show them: public ones, newest (highest id) first. */
    public List<Travel> publicTravels() {
        List<Travel> list = new ArrayList<>();
        for (Travel travel : travels.values()) {
            if ("0".equals(travel.isPrivate)) {
                list.add(0, travel);
            }
        }
        return list;
    }

    public List<Note> notesOf(Travel travel) {
        List<Note> list = new ArrayList<>();
        for (Note note : notes.values()) {
            if (travel.id.equals(note.travelId)) {
                list.add(note);
            }
        }
        return list;
    }

    /** A note's comments and replies, oldest first. */
    public List<Comment> commentsOf(String noteId) {
        List<Comment> list = new ArrayList<>();
        for (Comment comment : comments.values()) {
            if (comment.note.equals(noteId)) {
                list.add(comment);
            }
        }
        return list;
    }

    /** 1 for a comment on the note, 2 for a reply to it, 3 for a reply to a reply. */
    public int commentLevel(Comment comment) {
        if ("0".equals(comment.upper)) {
            return 1;
        }
        return "0".equals(comments.get(comment.upper).upper) ? 2 : 3;
    }

    /** The comment on the note that a comment or reply belongs under. */
    public Comment rootOf(Comment comment) {
        while (!"0".equals(comment.upper)) {
            comment = comments.get(comment.upper);
        }
        return comment;
    }

    /** All replies under a comment on the note, oldest first. */
    public List<Comment> repliesOf(Comment root) {
        List<Comment> list = new ArrayList<>();
        for (Comment comment : comments.values()) {
            if (comment != root && comment.note.equals(root.note) && rootOf(comment) == root) {
                list.add(comment);
            }
        }
        return list;
    }

    /** Removes a comment and the replies that answer it, directly or further down. */
    public void removeComment(Comment comment) {
        List<Comment> answers = new ArrayList<>();
        for (Comment other : comments.values()) {
            if (other.upper.equals(comment.cid)) {
                answers.add(other);
            }
        }
        comments.remove(comment.cid);
        answers.forEach(this::removeComment);
    }

    /**
     * Tells uid what from did (see Notice for the types); nothing when uid did it themself. Likes
     * of one note (2) and new notes of one travel (5) join the unread notice they belong to.
     */
    public void notify(String uid, int type, String from, String noteId, String travelId) {
        if (uid == null || uid.equals(from)) {
            return;
        }
        Notice notice = null;
        for (Notice n : notices) {
            if (!n.read && n.uid.equals(uid) && n.type == type
                    && (type == 2 && noteId.equals(n.note) || type == 5 && travelId.equals(n.travel))) {
                notice = n;
            }
        }
        if (notice == null) {
            notice = new Notice();
            notice.id = newId();
            notice.uid = uid;
            notice.type = type;
            notice.note = noteId;
            notice.travel = travelId;
        }
        notices.remove(notice);
        notices.add(notice);
        if (!notice.from.contains(from)) {
            notice.from.add(from);
        }
        if (type == 5) {
            notice.notes.add(noteId);
        }
        notice.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** A new comment: tells the note's author, and the author of the comment it answers. */
    public void commentAdded(Comment comment) {
        Note note = notes.get(comment.note);
        String answered = "0".equals(comment.upper) ? null : comments.get(comment.upper).author;
        notify(note == null ? null : note.uid, 0, comment.author, comment.note, null);
        if (answered != null && (note == null || !answered.equals(note.uid))) {
            notify(answered, 0, comment.author, comment.note, null);
        }
    }

    /** A new note: tells who follows its travel (collected it, or it was shared with them). */
    public void noteAdded(Note note) {
        Travel travel = travels.get(note.travelId);
        if (travel == null) {
            return;
        }
        Set<String> followers = new LinkedHashSet<>(travel.collectors);
        followers.addAll(travel.shared.keySet());
        for (String uid : followers) {
            notify(uid, 5, note.uid, note.id, travel.id);
        }
    }

    /** A new public travel: tells the author's fans. */
    public void travelAdded(Travel travel) {
        if (!"0".equals(travel.isPrivate)) {
            return;
        }
        for (User user : users.values()) {
            if (user.follows.contains(travel.uid)) {
                notify(user.uid, 1, travel.uid, null, travel.id);
            }
        }
    }

    /** One page (1-based) of a list; past the end, an empty list. */
    public static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    public byte[] image(String name) {
        byte[] upload = uploads.get(name);
        return upload != null ? upload : placeholder(name);
    }

    /** A 64x48 PNG of one solid colour that the name picks. */
    static byte[] placeholder(String name) {
        int w = 64, h = 48, rgb = 0x404040 | (name.hashCode() & 0xBFBFBF);
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            idat.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        writeInt(out, data.length);
        out.writeBytes(name);
        out.writeBytes(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}
