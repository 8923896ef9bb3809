// Part of the backend stand-in (see Backend): follows, fans, friend groups and remarks, finding a
// user by phone, and the message box: the notifications (Store.Notice) and the comment inbox
// (SERVER-CONTRACT.md §6, §7).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

final class FriendMethods {

    static final int USERS_PER_PAGE = 10;
    static final int DYNAMICS_PER_PAGE = 10;
    static final int COMMENTS_PER_PAGE = 10;
    static final int NOTES_PER_PAGE = 10;

    /** The dynamic menu: title and subtitle of each LkDynamic type. */
    private static final String[][] MENU = {
            {"好友新游记", "关注的人发布了新游记"},
            {"赞", "谁赞了你的照片"},
            {"好友分享", "好友分享给你的私密游记"},
            {"新的关注", "谁关注了你"},
            {"游记更新", "你关注的游记有了新笔记"},
    };

    private FriendMethods() {
    }

    static void register() {
        Backend.register("addInterest", FriendMethods::follow);
        Backend.register("removeInterest", FriendMethods::unfollow);
        Backend.register("interestList_v2", call -> userList(call, 100));
        Backend.register("fansList_v2", call -> userList(call, 101));
        Backend.register("member_friend_count", FriendMethods::friendCount);
        Backend.register("friend_group", FriendMethods::friendGroup);
        Backend.register("mark_friend", FriendMethods::markFriend);
        Backend.register("search_user", FriendMethods::searchUser);
        Backend.register("get_unread_dynamic_count", FriendMethods::dynamicMenu);
        Backend.register("get_dynamic_message", FriendMethods::dynamics);
        Backend.register("set_dynamic_message_status", FriendMethods::setMessageStatus);
        Backend.register("get_comments_by_uid", FriendMethods::commentInbox);
        Backend.register("travel_unread_notes", FriendMethods::travelUnreadNotes);
    }

    /** Unread notifications of uid: comments (type 0) or the dynamics (types 1..5). */
    static int unread(Store store, String uid, boolean comments) {
        int count = 0;
        for (Store.Notice notice : store.notices) {
            count += !notice.read && notice.uid.equals(uid) && (notice.type == 0) == comments ? 1 : 0;
        }
        return count;
    }

    private static List<Store.User> fansOf(Store store, String uid) {
        List<Store.User> fans = new ArrayList<>();
        for (Store.User user : store.users.values()) {
            if (user.follows.contains(uid)) {
                fans.add(user);
            }
        }
        return fans;
    }

    // ---------------- 关注 ----------------

    /** addInterest: the logged-in user follows uid, who is told (type 4). */
    private static JsonObject follow(Call call) {
        Store.User me = call.user();
        Store.User user = call.store.users.get(call.param("uid"));
        if (me == null) {
            return Call.fail(0, "请先登录");
        }
        if (user == null) {
            return Call.fail(0, "用户不存在");
        }
        if (user == me) {
            return Call.fail(0, "不能关注自己");
        }
        if (me.follows.add(user.uid)) {
            call.store.notify(user.uid, 4, me.uid, null, null);
        }
        return Call.ok("关注成功");
    }

    /** removeInterest: also takes uid out of the logged-in user's groups. */
    private static JsonObject unfollow(Call call) {
        Store.User me = call.user();
        if (me == null) {
            return Call.fail(0, "请先登录");
        }
        String uid = call.param("uid");
        me.follows.remove(uid);
        for (Store.FriendGroup group : call.store.friendGroups.values()) {
            if (group.uid.equals(me.uid)) {
                group.members.remove(uid);
            }
        }
        return Call.ok("已取消关注");
    }

    /** interestList_v2 (100) and fansList_v2 (101) of uid; isfollow as the logged-in user sees it. */
    private static JsonObject userList(Call call, int type) {
        Store.User me = call.user();
        Store.User owner = call.store.users.get(call.param("uid"));
        List<Store.User> all = new ArrayList<>();
        if (owner != null && type == 100) {
            for (String uid : owner.follows) {
                all.add(call.store.users.get(uid));
            }
        } else if (owner != null) {
            all = fansOf(call.store, owner.uid);
        }
        List<Store.User> shown = Store.page(all, call.intParam("page", 1), USERS_PER_PAGE);
        JsonObject reply = Call.ok("");
        if (shown.isEmpty()) {
            reply.add("users", JsonNull.INSTANCE);
            return reply;
        }
        JsonArray users = new JsonArray();
        for (Store.User user : shown) {
            JsonObject json = new JsonObject();
            json.addProperty("uid", user.uid);
            json.addProperty("name", user.userName);
            json.addProperty("avatar", call.image(user.avatar));
            json.addProperty("isfollow", me != null && me.follows.contains(user.uid) ? 1 : 0);
            json.addProperty("bio", user.bio == null ? "" : user.bio);
            users.add(json);
        }
        reply.add("users", users);
        return reply;
    }

    private static JsonObject friendCount(Call call) {
        Store.User me = call.user();
        if (me == null) {
            return Call.fail(0, "请先登录");
        }
        JsonObject reply = Call.ok("");
        reply.addProperty("follow_cnt", me.follows.size());
        reply.addProperty("fans_cnt", fansOf(call.store, me.uid).size());
        return reply;
    }

    // ---------------- 好友分组 ----------------

    /** The logged-in user's groups, oldest first. */
    private static List<Store.FriendGroup> groupsOf(Store store, Store.User me) {
        List<Store.FriendGroup> groups = new ArrayList<>();
        for (Store.FriendGroup group : store.friendGroups.values()) {
            if (group.uid.equals(me.uid)) {
                groups.add(group);
            }
        }
        return groups;
    }

    /** LkFriendGroup; the default group (id "0") holds who is in no group. */
    private static JsonObject groupJson(Call call, Store.User me, String id, String name, List<String> members,
                                        boolean selected, boolean withUsers) {
        JsonObject json = new JsonObject();
        json.addProperty("uid", me.uid);
        json.addProperty("groupName", name);
        json.addProperty("groupId", id);
        json.addProperty("isSelected", selected ? 1 : 0);
        if (withUsers) {
            JsonArray users = new JsonArray();
            for (String uid : members) {
                Store.User user = call.store.users.get(uid);
                JsonObject lkUser = Views.user(call, user);
                // 有备注时显示备注
                String remark = me.remarks.get(uid);
                if (remark != null) {
                    lkUser.addProperty("userName", remark);
                }
                users.add(lkUser);
            }
            json.add("users", users);
        }
        return json;
    }

    /** friend_group: op list, group_users, new_group, modify_group, delete_group. */
    private static JsonObject friendGroup(Call call) {
        Store.User me = call.user();
        if (me == null) {
            return Call.fail(0, "请先登录");
        }
        String op = call.param("op");
        List<Store.FriendGroup> groups = groupsOf(call.store, me);
        List<String> grouped = new ArrayList<>();
        groups.forEach(group -> grouped.addAll(group.members));
        List<String> others = new ArrayList<>(me.follows);
        others.removeAll(grouped);
        if ("list".equals(op) || "group_users".equals(op)) {
            boolean withUsers = "group_users".equals(op);
            String friend = call.param("friend_uid");
            JsonArray list = new JsonArray();
            if (withUsers || "1".equals(call.param("show_default"))) {
                list.add(groupJson(call, me, "0", "默认分组", others, others.contains(friend), withUsers));
            }
            for (Store.FriendGroup group : groups) {
                list.add(groupJson(call, me, group.id, group.name, group.members, group.members.contains(friend), withUsers));
            }
            JsonObject reply = Call.ok("");
            reply.add(withUsers ? "group_users" : "friend_groups", list.size() == 0 ? JsonNull.INSTANCE : list);
            return reply;
        }
        String name = call.param("group_name").trim();
        Store.FriendGroup group = call.store.friendGroups.get(call.param("group_id"));
        if ("new_group".equals(op)) {
            if (name.isEmpty()) {
                return Call.fail(0, "分组名称不能为空");
            }
            group = new Store.FriendGroup();
            group.id = call.store.newId();
            group.uid = me.uid;
            group.name = name;
            call.store.friendGroups.put(group.id, group);
            // 新建分组时带上好友：把他移进新分组
            String friend = call.param("friend_uid");
            if (me.follows.contains(friend)) {
                moveToGroup(call.store, me, friend, group);
            }
            return Call.ok("分组已创建");
        }
        if (group == null || !group.uid.equals(me.uid)) {
            return Call.fail(0, "分组不存在");
        }
        if ("modify_group".equals(op)) {
            if (name.isEmpty()) {
                return Call.fail(0, "分组名称不能为空");
            }
            group.name = name;
            return Call.ok("分组已修改");
        }
        if ("delete_group".equals(op)) {
            // 组内好友回到默认分组
            call.store.friendGroups.remove(group.id);
            return Call.ok("分组已删除");
        }
        return Call.fail(0, "未知操作");
    }

    private static void moveToGroup(Store store, Store.User me, String friend, Store.FriendGroup target) {
        for (Store.FriendGroup group : groupsOf(store, me)) {
            group.members.remove(friend);
        }
        if (target != null) {
            target.members.add(friend);
        }
    }

    /** mark_friend: a remark (mark_name, empty clears it), or op set_group to group_id ("0" default). */
    private static JsonObject markFriend(Call call) {
        Store.User me = call.user();
        if (me == null) {
            return Call.fail(0, "请先登录");
        }
        String friend = call.param("friend_uid");
        if (!me.follows.contains(friend)) {
            return Call.fail(0, "你没有关注该用户");
        }
        if ("set_group".equals(call.param("op"))) {
            Store.FriendGroup group = call.store.friendGroups.get(call.param("group_id"));
            if (!"0".equals(call.param("group_id")) && (group == null || !group.uid.equals(me.uid))) {
                return Call.fail(0, "分组不存在");
            }
            moveToGroup(call.store, me, friend, group);
            return Call.ok("已移动到" + (group == null ? "默认分组" : group.name));
        }
        String remark = call.param("mark_name").trim();
        if (remark.isEmpty()) {
            me.remarks.remove(friend);
        } else {
            me.remarks.put(friend, remark);
        }
        return Call.ok("备注成功");
    }

    /** search_user: the user with this phone number, or user null. */
    private static JsonObject searchUser(Call call) {
        String phone = call.param("phone_number").trim();
        Store.User me = call.user();
        Store.User found = null;
        for (Store.User user : call.store.users.values()) {
            if (!phone.isEmpty() && phone.equals(user.phone)) {
                found = user;
            }
        }
        if (found == null) {
            JsonObject reply = Call.fail(0, "没有找到该用户");
            reply.add("user", JsonNull.INSTANCE);
            return reply;
        }
        JsonObject user = new JsonObject();
        user.addProperty("username", found.userName);
        user.addProperty("email", "");
        user.addProperty("phone_number", found.phone);
        user.addProperty("uid", found.uid);
        user.addProperty("credits", "0");
        user.addProperty("user_name_base64", Base64.getEncoder().encodeToString(found.userName.getBytes(StandardCharsets.UTF_8)));
        user.addProperty("avatar", call.image(found.avatar));
        user.addProperty("followed", me != null && me.follows.contains(found.uid) ? 1 : 0);
        JsonObject reply = Call.ok("");
        reply.add("user", user);
        return reply;
    }

    // ---------------- 消息：动态 ----------------

    private static List<Store.Notice> noticesOf(Store store, String uid, int type) {
        List<Store.Notice> list = new ArrayList<>();
        for (Store.Notice notice : store.notices) {
            if (notice.uid.equals(uid) && notice.type == type) {
                list.add(0, notice);
            }
        }
        return list;
    }

    /** get_unread_dynamic_count: one menu row per dynamic type with its unread count. */
    private static JsonObject dynamicMenu(Call call) {
        Store.User me = call.user();
        if (me == null) {
            return Call.fail(0, "请先登录");
        }
        JsonArray counts = new JsonArray();
        for (int type = 1; type <= MENU.length; type++) {
            int unread = 0;
            for (Store.Notice notice : noticesOf(call.store, me.uid, type)) {
                unread += notice.read ? 0 : 1;
            }
            JsonObject json = new JsonObject();
            json.addProperty("type", type);
            json.addProperty("title", MENU[type - 1][0]);
            json.addProperty("subtitle", MENU[type - 1][1]);
            json.addProperty("icon", call.image("dynamic_" + type + ".png"));
            json.addProperty("count", unread);
            counts.add(json);
        }
        JsonObject reply = Call.ok("");
        reply.add("dynamic_counts", counts);
        return reply;
    }

    /**
     * get_dynamic_message: one page of a type's notices as LkDynamic, newest first. Listing them
     * reads them, but for type 5, read when its notes are opened (travel_unread_notes).
     */
    private static JsonObject dynamics(Call call) {
        Store.User me = call.user();
        if (me == null) {
            return Call.fail(0, "请先登录");
        }
        int type = call.intParam("dynamic_type", 0);
        List<Store.Notice> shown = Store.page(noticesOf(call.store, me.uid, type), call.intParam("page", 1), DYNAMICS_PER_PAGE);
        JsonObject reply = Call.ok("");
        if (shown.isEmpty()) {
            reply.add("dynamic_messages", JsonNull.INSTANCE);
            return reply;
        }
        JsonArray list = new JsonArray();
        for (Store.Notice notice : shown) {
            Store.Travel travel = call.store.travels.get(notice.travel);
            Store.Note note = call.store.notes.get(type == 5 && !notice.notes.isEmpty() ? notice.notes.get(0) : notice.note);
            JsonObject json = new JsonObject();
            json.addProperty("id", Integer.parseInt(notice.id));
            json.addProperty("type", notice.type);
            json.addProperty("log_time", notice.time);
            json.addProperty("is_read", notice.read ? 1 : 0);
            String title = travel == null ? "" : "《" + travel.title + "》";
            json.addProperty("message", type == 1 ? "发布了新游记" + title
                    : type == 3 ? "分享给你私密游记" + title
                    : type == 5 ? "新增了" + notice.notes.size() + "篇笔记" : "");
            JsonArray from = new JsonArray();
            for (String uid : notice.from) {
                from.add(Views.user(call, call.store.users.get(uid)));
            }
            json.add("from_users", from);
            if (note != null) {
                json.add("note", Views.note(call, note));
            }
            if (travel != null) {
                json.add("travel", Views.travel(call, travel));
            }
            list.add(json);
            notice.read |= type != 5;
        }
        reply.add("dynamic_messages", list);
        return reply;
    }

    /** travel_unread_notes: the new notes a type-5 notice (message_id) tells of; opening reads it. */
    private static JsonObject travelUnreadNotes(Call call) {
        Store.User me = call.user();
        if (me == null) {
            return Call.fail(0, "请先登录");
        }
        Store.Notice notice = null;
        for (Store.Notice n : call.store.notices) {
            notice = n.id.equals(call.param("message_id")) && n.uid.equals(me.uid) && n.type == 5 ? n : notice;
        }
        Store.Travel travel = call.store.travels.get(call.param("travel_id"));
        if (notice == null || travel == null || !travel.id.equals(notice.travel)) {
            return Call.fail(0, "消息不存在");
        }
        notice.read = true;
        List<Store.Note> notes = new ArrayList<>();
        for (String id : notice.notes) {
            if (call.store.notes.containsKey(id)) {
                notes.add(call.store.notes.get(id));
            }
        }
        JsonObject reply = Call.ok("");
        reply.addProperty("total_cnt", notes.size());
        reply.add("travel", Views.travel(call, travel));
        List<Store.Note> shown = Store.page(notes, call.intParam("page", 1), NOTES_PER_PAGE);
        if (shown.isEmpty()) {
            reply.add("notes", JsonNull.INSTANCE);
            return reply;
        }
        JsonArray list = new JsonArray();
        shown.forEach(note -> list.add(Views.note(call, note)));
        reply.add("notes", list);
        return reply;
    }

    // ---------------- 消息：评论 ----------------

    /** get_comments_by_uid: others' comments on my notes and replies to my comments, newest first. */
    private static JsonObject commentInbox(Call call) {
        Store.User me = call.user();
        if (me == null) {
            return Call.fail(0, "请先登录");
        }
        List<Store.Comment> shown = Store.page(commentsTo(call.store, me.uid), call.intParam("page", 1), COMMENTS_PER_PAGE);
        JsonObject reply = Call.ok("");
        if (shown.isEmpty()) {
            reply.add("comments", JsonNull.INSTANCE);
            return reply;
        }
        JsonArray list = new JsonArray();
        for (Store.Comment comment : shown) {
            JsonObject json = Views.comment(call, comment);
            Store.Note note = call.store.notes.get(comment.note);
            if (note != null) {
                json.add("note", Views.note(call, note));
                // 笔记的作者可以删除笔记下的评论
                json.getAsJsonObject("operation").addProperty("delete", note.uid.equals(me.uid) ? 1 : 0);
            }
            list.add(json);
        }
        reply.add("comments", list);
        return reply;
    }

    /** Others' comments on uid's notes and replies to uid's comments, newest first. */
    static List<Store.Comment> commentsTo(Store store, String uid) {
        List<Store.Comment> inbox = new ArrayList<>();
        for (Store.Comment comment : store.comments.values()) {
            Store.Note note = store.notes.get(comment.note);
            Store.Comment answered = store.comments.get(comment.upper);
            if (!comment.author.equals(uid) && (note != null && note.uid.equals(uid)
                    || answered != null && answered.author.equals(uid))) {
                inbox.add(comment);
            }
        }
        inbox.sort(Comparator.comparing((Store.Comment c) -> c.datetime).reversed());
        return inbox;
    }

    /** set_dynamic_message_status: message_type "comment" reads the comment notices. */
    private static JsonObject setMessageStatus(Call call) {
        Store.User me = call.user();
        if (me == null) {
            return Call.fail(0, "请先登录");
        }
        if ("comment".equals(call.param("message_type"))) {
            for (Store.Notice notice : call.store.notices) {
                notice.read |= notice.uid.equals(me.uid) && notice.type == 0;
            }
        }
        return Call.ok("");
    }
}
