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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class Store {

    public static class User {
        public String uid, userName, password, phone, areaCode, avatar, bio, address, token;
        public int gender;
        public Set<String> follows = new LinkedHashSet<>();
    }

    public static class Travel {
        public String id, uid, title, cover, summary, startDate, isPrivate = "0", mdd;
        public int views;
        public boolean recommended;
        public List<String> tags = new ArrayList<>();
        public Set<String> likes = new LinkedHashSet<>();
        public Set<String> collectors = new LinkedHashSet<>();
    }

    public static class Note {
        public String id, key, travelId, uid, content, pic, createDate, noteType = "0", address, city;
        public int width = 800, height = 600;
        public double latitude, longitude;
        public Set<String> likes = new LinkedHashSet<>();
    }

    public static class Topic {
        public String id, title, type, pic, travel_des, tab;
        public int read_cnt;
        public List<String> tag = new ArrayList<>();
        public Set<String> likes = new LinkedHashSet<>();
        public List<TopicNote> notes = new ArrayList<>();
    }

    public static class TopicNote {
        public String id, content, h5_pic, date;
    }

    /** A discovery banner: opens travel_id, or url when there is none. */
    public static class Banner {
        public String cover, travel_id, title, url;
        public int type;
    }

    public static class Tag {
        public int tag_id, tag_type;
        public String tag_title, cover;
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
    }

    public int versionCode;
    public List<String> sentences = new ArrayList<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Travel> travels = new LinkedHashMap<>();
    public final Map<String, Note> notes = new LinkedHashMap<>();
    public final Map<String, Topic> topics = new LinkedHashMap<>();
    public List<Banner> banners = new ArrayList<>();
    public List<Tag> tags = new ArrayList<>();
    public List<Theme> themes = new ArrayList<>();
    public List<Mdd> mdds = new ArrayList<>();
    public List<Tab> tabs = new ArrayList<>();
    /** STS security tokens get_oss_token handed out, with their expiry (ms). */
    public final Map<String, Long> ossTokens = new HashMap<>();
    /** Uploaded images by name; other names get a placeholder. */
    public final Map<String, byte[]> uploads = new HashMap<>();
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
