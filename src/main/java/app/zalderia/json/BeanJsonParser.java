/*
 * Turns Gson element trees into the Lk bean classes, with one static parse method per bean type,
 * using the field getters inherited from JsonFieldReader. The parsers call each other to build
 * nested objects. A comment pulls in its note, authors, responded comment, operation and recursive
 * replies. A note pulls in its author, travel, image, video, location, time zone and extra
 * counters, and a dynamic pulls in users, a note and a travel. Keys read through get(...).getAsX()
 * must be present, while keys read through getString, getInt or getDouble fall back to "", 0 or
 * 0.0. Several parsers return null, so callers must check results.
 */
package app.zalderia.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.belbenex.lvke.bean.base.LkComment;
import com.belbenex.lvke.bean.base.LkDatePreface;
import com.belbenex.lvke.bean.base.LkDynamic;
import com.belbenex.lvke.bean.base.LkFriendGroupBean;
import com.belbenex.lvke.bean.base.LkLocation;
import com.belbenex.lvke.bean.base.LkNote;
import com.belbenex.lvke.bean.base.LkNoteExtra;
import com.belbenex.lvke.bean.base.LkOperation;
import com.belbenex.lvke.bean.base.LkPicture;
import com.belbenex.lvke.bean.base.LkTimeZone;
import com.belbenex.lvke.bean.base.LkTravel;
import com.belbenex.lvke.bean.base.LkUser;
import com.belbenex.lvke.bean.base.LkVideo;

import java.util.ArrayList;

/**
 * Has no fields; it extends JsonFieldReader so the static getters can be called unqualified.
 */
public class BeanJsonParser extends JsonFieldReader {
    /**
     * Builds the base comment, then attaches the note, author, responded user, responded comment,
     * operation and replies. Returns null when the element is not a JSON object. Replies are
     * parsed recursively with the same commentType, so they nest to any depth. A reply entry that
     * is not an object adds null to the list.
     */
    public static LkComment parseComment(JsonElement element, int commentType) {
        LkComment comment = buildBaseComment(element, commentType);
        if (comment == null) {
            return null;
        }
        // The note is optional; if it is absent or JSON null, setLkNote is never called.
        JsonElement tempNote = element.getAsJsonObject().get("note");
        if (tempNote != null && ! tempNote.isJsonNull()) {
            LkNote note = parseNote(tempNote);
            comment.setLkNote(note);
        }

        //所属用户
        LkUser lkUser = parseUser(element.getAsJsonObject().get("author"));
        // parseUser gives null for a missing, JSON-null or non-object author, so the author may be
        // set to null.
        comment.setAuthor(lkUser);

        //回复给谁
        LkUser user = parseUser(element.getAsJsonObject().get("responded_user"));
        comment.setRespondedUser(user);
        //回复谁的评论
        JsonElement element1 = element.getAsJsonObject().get("responded_comment");
        // The responded comment gets only its base fields and author, not its note, operation or
        // replies, so parsing does not descend into the earlier comment's thread.
        if (element1 != null && ! element1.isJsonNull()) {
            LkComment lkComment = buildBaseComment(element1, commentType);
            if (lkComment != null) {
                lkComment.setAuthor(parseUser(element1.getAsJsonObject().get("author")));
                comment.setRespondedComment(lkComment);
            }
        }

        //评论的操作
        LkOperation lkOperation = parseOperation(element.getAsJsonObject().get("operation"));
        // The operation is null when the key is absent; missing reply or delete flags read as 0.
        comment.setOperation(lkOperation);

        // setReplies is only called when replies is a JSON array. For example, replies [r1, r2]
        // where r1 holds [r3] yields a two-element list whose first entry has one reply of its
        // own.
        ArrayList<LkComment> replies = new ArrayList<>();
        //当前评论的下属评论
        JsonElement element2 = element.getAsJsonObject().get("replies");
        if (element2 != null && element2.isJsonArray() && (element.getAsJsonObject().get("replies").getAsJsonArray() != null)) {
            JsonArray childJsonArray = element.getAsJsonObject().get("replies").getAsJsonArray();
            for (JsonElement childElement : childJsonArray) {
                LkComment reply = parseComment(childElement, commentType);
                replies.add(reply);
            }
            comment.setReplies(replies);
        }
        return comment;
    }

    /**
     * Same as parseComment, but replaces any note parsed from the JSON with the note the caller
     * passes in. A null note keeps the parsed one, and a null comment is returned as is.
     */
    public static LkComment parseCommentForNote(LkNote note, JsonElement element, int commentType) {
        LkComment comment = parseComment(element, commentType);
        if (note != null && comment != null) {
            comment.setLkNote(note);
        }
        return comment;
    }

    /**
     * Reads the scalar fields shared by top-level and responded comments. cid, comment_level,
     * datetime and message must exist, or get returns null and the getAs call throws. replies_cnt
     * defaults to 0 only when the key is absent.
     */
    private static LkComment buildBaseComment(JsonElement element, int commentType) {
        if (!element.isJsonObject()) {
            return null;
        }
        if (element.getAsJsonObject() == null) {
            return null;
        }
        int commentId = element.getAsJsonObject().get("cid").getAsInt();
        int commentLevel = element.getAsJsonObject().get("comment_level").getAsInt();
        String dateTime = element.getAsJsonObject().get("datetime").getAsString();
        String message = element.getAsJsonObject().get("message").getAsString();
        int repliesCnt = (element.getAsJsonObject().get("replies_cnt") == null ? 0 : element.getAsJsonObject().get("replies_cnt").getAsInt());
        LkComment comment = new LkComment();
        comment.setId(commentId);
        comment.setLevel(commentLevel);
        comment.setDateTime(dateTime);
        comment.setContent(message);
        comment.setRepliesCount(repliesCnt);
        comment.setCommentType(commentType);
        return comment;
    }

    /**
     * Returns null unless the element is a JSON object. uid, userName and avatar are required
     * keys. isFollowed is optional, and only the value 1 marks the user as followed, so 0, 2 or a
     * missing key all give false.
     */
    public static LkUser parseUser(JsonElement element) {
        LkUser user = null;
        if (element != null && !element.isJsonNull() && element.isJsonObject()) {
            JsonObject jsonObject = element.getAsJsonObject();
            if (jsonObject != null) {
                user = new LkUser();
                //用户
                String uid = jsonObject.get("uid").getAsString();
                String username = jsonObject.get("userName").getAsString();
                String avatar = jsonObject.get("avatar").getAsString();
                int isFollowed = jsonObject.get("isFollowed") == null ? 0 : jsonObject.get("isFollowed").getAsInt();

                user.setUid(uid);
                user.setUsername(username);
                user.setAvatar(avatar);
                if (isFollowed == 1) {
                    user.setFollowed(true);
                } else {
                    user.setFollowed(false);
                }
            }
        }
        return user;
    }

    /**
     * Returns null only for a Java null; otherwise the element must be an object with id, type,
     * log_time and is_read, while message falls back to "". An is_read of 1 marks it read.
     * from_users, note and travel are each optional and are set only when present and not JSON
     * null.
     */
    public static LkDynamic parseDynamic(JsonElement element) {
        if (element == null) {
            return null;
        }
        int dynamicId = element.getAsJsonObject().get("id").getAsInt();
        int dynamicType = element.getAsJsonObject().get("type").getAsInt();
        String logTime = element.getAsJsonObject().get("log_time").getAsString();
        int isRead = element.getAsJsonObject().get("is_read").getAsInt();
        String message = getString(element.getAsJsonObject(), "message");

        LkDynamic lkDynamic = new LkDynamic();
        lkDynamic.setId(dynamicId);
        lkDynamic.setType(dynamicType);
        lkDynamic.setLogTime(logTime);

        lkDynamic.setRead(isRead == 1);
        lkDynamic.setMessage(message);

        JsonElement element1 = element.getAsJsonObject().get("from_users");
        if (element1 != null && !element1.isJsonNull()) {
            // When present, from_users must be an array. Entries that are not objects become null
            // elements in the user list.
            JsonArray jsonArray = element1.getAsJsonArray();

            ArrayList<LkUser> users = new ArrayList<>();
            for (JsonElement jsonElement : jsonArray) {
                LkUser user = parseUser(jsonElement);
                users.add(user);
            }
            lkDynamic.setFromUsers(users);
        }
        JsonElement element2 = element.getAsJsonObject().get("note");
        if (element2 != null && !element2.isJsonNull()) {
            LkNote note = parseNote(element2);
            lkDynamic.setNote(note);
        }
        JsonElement element3 = element.getAsJsonObject().get("travel");
        if (element3 != null && !element3.isJsonNull()) {
            LkTravel travel = parseTravel(element3);
            lkDynamic.setTravel(travel);
        }
        return lkDynamic;
    }

    /**
     * uid, groupName, groupId and isSelected are required, and isSelected is stored as the raw
     * int. users is optional; when present it must be an array, and each entry goes through
     * parseUser.
     */
    public static LkFriendGroupBean parseFriendGroup(JsonElement element) {
        if (element == null) {
            return null;
        }
        LkFriendGroupBean groupBean = new LkFriendGroupBean();
        String uuid = element.getAsJsonObject().get("uid").getAsString();
        String groupName = element.getAsJsonObject().get("groupName").getAsString();
        String groupId = element.getAsJsonObject().get("groupId").getAsString();
        int isSelected = element.getAsJsonObject().get("isSelected").getAsInt();
        groupBean.setUid(uuid);
        groupBean.setGroupName(groupName);
        groupBean.setGroupId(groupId);
        groupBean.setIsSelected(isSelected);

        if (element.isJsonObject()) {
            JsonObject jsonObject = element.getAsJsonObject();
            if (jsonObject != null) {
                if ((jsonObject.get("users") != null && !jsonObject.get("users").isJsonNull())) {
                    JsonArray arrayJson = jsonObject.get("users").getAsJsonArray();
                    ArrayList<LkUser> users = new ArrayList<>();
                    for (JsonElement userJson : arrayJson) {
                        LkUser user = parseUser(userJson);
                        users.add(user);
                    }
                    groupBean.setChildUsers(users);
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
        return groupBean;
    }

    /**
     * Every key is optional: a missing address or lnglatKey gives "", and missing coordinates give
     * 0.0, so an empty object {} still yields a location at (0, 0).
     */
    private static LkLocation parseLocation(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        String address = getString(element.getAsJsonObject(), "address");
        double longitude = getDouble(element.getAsJsonObject(), "longitude");
        double latitude = getDouble(element.getAsJsonObject(), "latitude");
        String lnglatKey = getString(element.getAsJsonObject(), "lnglatKey");
        LkLocation lkLocation = new LkLocation();
        lkLocation.setAddress(address);
        lkLocation.setLatitude(latitude);
        lkLocation.setLongitude(longitude);
        lkLocation.setLnglatKey(lnglatKey);
        return lkLocation;
    }

    /**
     * Returns null for a Java null or any non-object, including JSON null. Scalar fields all go
     * through the defaulting getters; for example, a note {"id":"7"} yields title "", dayIdx 0 and
     * no nested parts. Nested parts are attached in this order: author, travel, image, video,
     * location, time zone and extra.
     */
    public static LkNote parseNote(JsonElement element) {
        LkNote note = null;
        if (element == null) {
            return null;
        }
        if (element.isJsonObject()) {
            JsonObject jsonObject = element.getAsJsonObject();
            if (jsonObject != null) {
                note = new LkNote();
                String id = getString(jsonObject, "id");
                String pic = getString(jsonObject, "pic");
                String createTime = getString(jsonObject, "createDate");
                String content = getString(jsonObject, "content");
                String title = getString(jsonObject, "title");
                String key = getString(jsonObject, "key");
                String tagIcon = getString(jsonObject, "tagImage");
                String noteType = getString(jsonObject, "noteType");
                int dayIdx = getInt(jsonObject, "dayIdx");
                //user
                JsonElement userJson = jsonObject.getAsJsonObject().get("author");
                // Only a Java null is checked here; parseUser itself turns a JSON-null author into
                // null.
                if (userJson != null) {
                    LkUser user = parseUser(userJson);
                    note.setAuthor(user);
                }
                note.setId(id);
                note.setPic(pic);
                note.setCreateTime(createTime);
                note.setContent(content);
                note.setKey(key);
                note.setTagIcon(tagIcon);
                note.setNoteType(noteType);
                note.setDayIdx(dayIdx);
                note.setTitle(title);

                //travel
                JsonElement travelJson = jsonObject.getAsJsonObject().get("travel");
                if (travelJson != null && !travelJson.isJsonNull()) {
                    LkTravel travel = parseTravel(travelJson);
                    note.setTravel(travel);
                }

                //image
                JsonElement imageJson = jsonObject.getAsJsonObject().get("image");
                // An image object must carry url, width and height; unlike the note's own fields,
                // these are read without defaults.
                if (imageJson != null && !imageJson.isJsonNull()) {
                    String url = imageJson.getAsJsonObject().get("url").getAsString();
                    int width = imageJson.getAsJsonObject().get("width").getAsInt();
                    int height = imageJson.getAsJsonObject().get("height").getAsInt();
                    LkPicture lkPicture = new LkPicture();
                    lkPicture.setUrl(url);
                    lkPicture.setWidth(width);
                    lkPicture.setHeight(height);
                    note.setImage(lkPicture);
                }

                //video
                JsonElement videoJosn = jsonObject.get("video");
                // Only the url is kept from the video object, defaulting to "".
                if (videoJosn != null && ! videoJosn.isJsonNull()) {
                    String url = getString(videoJosn.getAsJsonObject(), "url");
                    LkVideo lkVideo = new LkVideo();
                    lkVideo.setUrl(url);
                    note.setVideo(lkVideo);
                }

                //location
                JsonElement locationJosn = jsonObject.get("location");
                // The location, timeZone and extra values are passed straight through; their
                // parsers return null for a missing key or JSON null, so these setters may receive
                // null.
                LkLocation location = parseLocation(locationJosn);
                note.setLocation(location);

                JsonElement timeZoneJosn = jsonObject.get("timeZone");
                LkTimeZone timeZone = parseTimeZone(timeZoneJosn);
                note.setTimeZone(timeZone);
                //noteExtra
                JsonElement noteExtraJson = jsonObject.get("extra");
                LkNoteExtra noteExtra = parseNoteExtra(noteExtraJson);
                note.setNoteExtra(noteExtra);
            }
        }
        return note;
    }


    /**
     * The counts arrive as strings and are parsed to int. For example, likedCount "12" gives 12
     * and a missing commentCount gives 0. A non-numeric string throws NumberFormatException.
     */
    private static LkNoteExtra parseNoteExtra(JsonElement jsonElement) {
        if (jsonElement == null || jsonElement.isJsonNull()) {
            return null;
        }
        int isLiked = getInt(jsonElement.getAsJsonObject(), "isLiked");
        int isCommented = getInt(jsonElement.getAsJsonObject(), "isCommented");
        String linkedCnt = getString(jsonElement.getAsJsonObject(), "likedCount");
        String commentCnt = getString(jsonElement.getAsJsonObject(), "commentCount");
        LkNoteExtra noteExtra = new LkNoteExtra();
        noteExtra.setIsLiked(isLiked);
        // getString yields "" for a missing value
        if (linkedCnt != null && !linkedCnt.isEmpty()) {
            noteExtra.setLikedCnt(Integer.parseInt(linkedCnt));
        } else {
            noteExtra.setLikedCnt(0);
        }
        noteExtra.setIsCommented(isCommented);
        if (commentCnt != null && !commentCnt.isEmpty()) {
            noteExtra.setCommentCnt(Integer.parseInt(commentCnt));
        } else {
            noteExtra.setCommentCnt(0);
        }
        return noteExtra;
    }

    /**
     * Both flags are stored as raw ints, and each is 0 when absent.
     */
    private static LkOperation parseOperation(JsonElement jsonElement) {
        if (jsonElement == null || jsonElement.isJsonNull()) {
            return null;
        }
        LkOperation operation = new LkOperation();
        int reply = getInt(jsonElement.getAsJsonObject(), "reply");
        int delete = getInt(jsonElement.getAsJsonObject(), "delete");
        operation.setReply(reply);
        operation.setDelete(delete);
        return operation;
    }

    /**
     * All three strings default to "" when absent, so an empty timeZone object yields a bean of
     * empty strings rather than null.
     */
    private static LkTimeZone parseTimeZone(JsonElement jsonElement) {
        if (jsonElement == null || jsonElement.isJsonNull()) {
            return null;
        }
        LkTimeZone timeZone = new LkTimeZone();

        String localTime = getString(jsonElement.getAsJsonObject(), "localTime");
        String zhTime = getString(jsonElement.getAsJsonObject(), "zhTime");
        String localCity = getString(jsonElement.getAsJsonObject(), "localCity");

        timeZone.setLocalTime(localTime);
        timeZone.setZhTime(zhTime);
        timeZone.setLocalCity(localCity);
        return timeZone;
    }


    /**
     * Needs a non-null element and returns null for a non-object. id is mandatory, while title,
     * cover, summary, isPrivate, startDate and the counts default to "" when absent or JSON null.
     */
    public static LkTravel parseTravel(JsonElement element) {
        if (!element.isJsonObject()) {
            return null;
        }
        if (element.getAsJsonObject() == null) {
            return null;
        }
        LkTravel lkTravel = new LkTravel();
        JsonElement userJson = element.getAsJsonObject().get("author");
        //作者
        LkUser user = parseUser(userJson);
        // The author is null when missing, JSON null or not an object.
        lkTravel.setAuthor(user);

        String id = element.getAsJsonObject().get("id").getAsString();
        //游记
        String title = (element.getAsJsonObject().get("title") == null || element.getAsJsonObject().get("title").isJsonNull()) ? "" : element.getAsJsonObject().get("title").getAsString();
        String cover = (element.getAsJsonObject().get("cover") == null || element.getAsJsonObject().get("cover").isJsonNull()) ? "" : element.getAsJsonObject().get("cover").getAsString();
        String summary = (element.getAsJsonObject().get("summary") == null || element.getAsJsonObject().get("summary").isJsonNull()) ? "" : element.getAsJsonObject().get("summary").getAsString();
        String isPrivate = (element.getAsJsonObject().get("isPrivate") == null || element.getAsJsonObject().get("isPrivate").isJsonNull()) ? "" : element.getAsJsonObject().get("isPrivate").getAsString();
        String startDate = (element.getAsJsonObject().get("startDate") == null || element.getAsJsonObject().get("startDate").isJsonNull()) ? "" : element.getAsJsonObject().get("startDate").getAsString();
        String likeCnt = (element.getAsJsonObject().get("likedCount") == null || element.getAsJsonObject().get("likedCount").isJsonNull()) ? "" : element.getAsJsonObject().get("likedCount").getAsString();
        String viewCnt = (element.getAsJsonObject().get("viewCount") == null || element.getAsJsonObject().get("viewCount").isJsonNull()) ? "" : element.getAsJsonObject().get("viewCount").getAsString();
        String notesCount = (element.getAsJsonObject().get("noteCount") == null || element.getAsJsonObject().get("noteCount").isJsonNull()) ? "" : element.getAsJsonObject().get("noteCount").getAsString();

        lkTravel.setId(id);
        lkTravel.setTitle(title);
        lkTravel.setCover(cover);
        lkTravel.setSummary(summary);
        lkTravel.setIsPrivate(isPrivate);
        lkTravel.setStartDate(startDate);
        // likeCnt stays a string, but viewCount and noteCount are parsed to int and set only when
        // non-empty. For example, viewCount "" leaves setViewedCount uncalled, and "40" sets 40.
        lkTravel.setLikeCnt(likeCnt);
        if (viewCnt != null && !"".equals(viewCnt)) {
            lkTravel.setViewedCount(Integer.parseInt(viewCnt));
        }
        if (notesCount != null && !"".equals(notesCount)) {
            lkTravel.setNotesCount(Integer.parseInt(notesCount));
        }
        // isCollected is copied as an int, and only when it is present and not JSON null.
        if (element.getAsJsonObject().get("isCollected") != null && ! element.getAsJsonObject().get("isCollected").isJsonNull()) {
            lkTravel.setCollected(element.getAsJsonObject().get("isCollected").getAsInt());
        }
        return lkTravel;
    }


    /**
     * Returns null for a Java null or non-object input. id is read inline with the same ""
     * fallback that getString gives, and the other fields use the defaulting getters.
     */
    public static LkDatePreface parseDatePreface(JsonElement element) {
        LkDatePreface datePreface = null;
        if (element == null) {
            return null;
        }
        if (element.isJsonObject()) {
            JsonObject jsonObject = element.getAsJsonObject();
            if (jsonObject != null) {
                datePreface = new LkDatePreface();
                String id = (jsonObject.get("id") == null || jsonObject.get("id").isJsonNull()) ? "" : jsonObject.get("id").getAsString();
                String groupDate = getString(jsonObject, "date");
                String content = getString(jsonObject, "content");
                String title = getString(jsonObject, "title");
                int dayIdx = getInt(jsonObject, "dayIdx");
                int noteCnt = getInt(jsonObject, "note_count");
                int photoCnt = getInt(jsonObject, "photo_count");
                int videoCnt = getInt(jsonObject, "video_count");
                // When present, cities must be an array of primitives. It is copied into a
                // String[] in array order, so ["A","B"] becomes a two-element array. When it is
                // absent or JSON null, setCities is never called.
                if ((jsonObject.get("cities") != null && ! jsonObject.get("cities").isJsonNull())) {
                    JsonArray cities = jsonObject.get("cities").getAsJsonArray();
                    if (cities != null ) {
                        ArrayList<String> citiesList = new ArrayList<>();
                        for (int i = 0; i < cities.size(); ++i) {
                            String onecity = cities.get(i).getAsString();
                            citiesList.add(onecity);
                        }
                        datePreface.setCities(citiesList.toArray(new String[0]));
                    }
                }
                datePreface.setId(id);
                datePreface.setGroupDate(groupDate);
                datePreface.setContent(content);
                datePreface.setTitle(title);
                datePreface.setDayIdx(dayIdx);
                datePreface.setNoteCount(noteCnt);
                datePreface.setPhotoCount(photoCnt);
                datePreface.setVideoCount(videoCnt);
            }
        }
        return datePreface;
    }
}
