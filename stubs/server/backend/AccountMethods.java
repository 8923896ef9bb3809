// Part of the backend stand-in (see Backend): accounts (SERVER-CONTRACT.md §2, area codes and faq
// of §11, the avatar upload callback of §10). Logins start a session (a fresh biji_token); SMS codes
// are random, one per phone, kept in store.smsCodes and printed on the console ("[sms] ...") where a
// user reads them; a code is used up by the call it checks.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.UUID;

final class AccountMethods {

    static final int FAQS_PER_PAGE = 10;
    static final long SESSION_SECONDS = 30L * 24 * 3600;
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountMethods() {
    }

    static void register() {
        Backend.register("login_v2", AccountMethods::loginByPassword);
        Backend.register("login_phone", AccountMethods::loginByPhone);
        Backend.register("login_weixin", AccountMethods::loginByWeixin);
        Backend.register("register_v2", AccountMethods::registerUser);
        Backend.register("get_phone_checkcode", AccountMethods::phoneCode);
        Backend.register("get_phone_checkcode_by_uid", AccountMethods::phoneCodeByUid);
        Backend.register("phone_number_bind", AccountMethods::bindPhone);
        Backend.register("reset_password", AccountMethods::resetPassword);
        Backend.register("check_user_auth_v2", AccountMethods::checkAuth);
        Backend.register("terminate_account", AccountMethods::terminate);
        Backend.register("profileUpdate", AccountMethods::profileUpdate);
        Backend.register("update_phone_username", AccountMethods::updateUserName);
        Backend.register("get_area_codes", AccountMethods::areaCodes);
        Backend.register("faq", AccountMethods::faqs);
        Backend.registerCallback("102", AccountMethods::avatarUploaded);
    }

    // ---------------- 登录 ----------------

    /** login_v2: user_name and the encoded password (DensityUtils.encodePassword). */
    private static JsonObject loginByPassword(Call call) {
        Store.User user = byName(call.store, call.param("user_name"));
        if (user == null || user.password == null || !user.password.equals(call.param("password"))) {
            return Call.fail(0, "用户名或密码错误");
        }
        return session(user);
    }

    /** login_phone: the phone of a user and the code sent to it (fun_type 0). */
    private static JsonObject loginByPhone(Call call) {
        String phone = call.param("phone_number").trim();
        Store.User user = byPhone(call.store, phone);
        if (user == null) {
            return Call.fail(0, "该手机号未绑定账号");
        }
        if (!useCode(call.store, phone, call.param("check_code"))) {
            return Call.fail(0, "验证码错误");
        }
        return session(user);
    }

    /** login_weixin: the code WeChat gave the app; a WeChat account seen first gets a new user. */
    private static JsonObject loginByWeixin(Call call) {
        String openId = call.store.wxCodes.remove(call.param("code"));
        if (openId == null) {
            return Call.fail(0, "微信授权失败");
        }
        Store.User user = null;
        for (Store.User u : call.store.users.values()) {
            if (!u.terminated && openId.equals(u.wxOpenId)) {
                user = u;
            }
        }
        if (user == null) {
            user = newUser(call.store);
            user.userName = "微信用户" + user.uid;
            user.wxOpenId = openId;
        }
        return session(user);
    }

    /** A new session: a fresh token replaces the one before (logged in elsewhere). */
    private static JsonObject session(Store.User user) {
        user.token = UUID.randomUUID().toString().replace("-", "");
        JsonObject reply = Call.ok("登录成功");
        reply.addProperty("uid", user.uid);
        reply.addProperty("username", user.userName);
        reply.addProperty("biji_token", user.token);
        reply.addProperty("expire_time", String.valueOf(System.currentTimeMillis() / 1000 + SESSION_SECONDS));
        return reply;
    }

    /** register_v2: a free user_name and the encoded password. */
    private static JsonObject registerUser(Call call) {
        String name = call.param("user_name").trim();
        if (name.isEmpty() || call.param("password").isEmpty()) {
            return Call.fail(0, "用户名和密码不能为空");
        }
        if (byName(call.store, name) != null) {
            return Call.fail(0, "用户名已存在");
        }
        Store.User user = newUser(call.store);
        user.userName = name;
        user.password = call.param("password");
        return Call.ok("注册成功");
    }

    private static Store.User newUser(Store store) {
        Store.User user = new Store.User();
        user.uid = store.newId();
        user.avatar = "noavatar";
        user.bio = "";
        user.address = "";
        user.phone = "";
        user.areaCode = "+86";
        store.users.put(user.uid, user);
        return user;
    }

    // ---------------- 验证码、手机号 ----------------

    /** get_phone_checkcode: fun_type 0 logs in with a bound phone, 11 binds a free one. */
    private static JsonObject phoneCode(Call call) {
        String phone = call.param("phone_number").trim();
        if (phone.isEmpty()) {
            return Call.fail(0, "请输入手机号");
        }
        Store.User owner = byPhone(call.store, phone);
        if ("11".equals(call.param("fun_type"))) {
            Store.User user = call.user();
            if (user == null) {
                return Call.fail(0, "请先登录");
            }
            if (owner != null && owner != user) {
                return Call.fail(0, "该手机号已绑定其他账号");
            }
        } else if (owner == null) {
            return Call.fail(0, "该手机号未绑定账号");
        }
        sendCode(call.store, call.param("area_code"), phone);
        return Call.ok("验证码已发送");
    }

    /** get_phone_checkcode_by_uid: to the logged-in user's own phone (13 nickname, 14 password). */
    private static JsonObject phoneCodeByUid(Call call) {
        Store.User user = call.user();
        if (user == null) {
            return Call.fail(0, "请先登录");
        }
        if (user.phone == null || user.phone.isEmpty()) {
            return Call.fail(0, "请先验证手机号");
        }
        sendCode(call.store, user.areaCode, user.phone);
        return Call.ok("验证码已发送至 " + masked(user.phone));
    }

    /** phone_number_bind: the code sent to the phone makes it the user's verified phone. */
    private static JsonObject bindPhone(Call call) {
        Store.User user = call.user();
        if (user == null) {
            return Call.fail(0, "请先登录");
        }
        String phone = call.param("phone_number").trim();
        Store.User owner = byPhone(call.store, phone);
        if (owner != null && owner != user) {
            return Call.fail(0, "该手机号已绑定其他账号");
        }
        if (!useCode(call.store, phone, call.param("check_code"))) {
            return Call.fail(0, "验证码错误");
        }
        user.phone = phone;
        user.areaCode = call.param("area_code");
        return Call.ok("手机号验证成功");
    }

    /** reset_password: the code sent to the user's phone and the new encoded password. */
    private static JsonObject resetPassword(Call call) {
        Store.User user = call.user();
        if (user == null) {
            return Call.fail(0, "请先登录");
        }
        if (call.param("newpassword").isEmpty()) {
            return Call.fail(0, "密码不能为空");
        }
        if (!useCode(call.store, user.phone, call.param("checkcode"))) {
            return Call.fail(0, "验证码错误");
        }
        user.password = call.param("newpassword");
        return Call.ok("密码已修改");
    }

    /** check_user_auth_v2: 1 when the user's phone is verified. */
    private static JsonObject checkAuth(Call call) {
        Store.User user = call.user();
        if (user == null) {
            return Call.fail(-1, "请先登录");
        }
        if (user.phone == null || user.phone.isEmpty()) {
            return Call.fail(0, "请先验证手机号");
        }
        return Call.ok("已验证");
    }

    // ---------------- 注销 ----------------

    /**
     * terminate_account: init (the terms and the phone), check_code (a code to that phone), confirm
     * (with the code when there is a phone). The account can no longer log in; its phone and
     * WeChat are free again; its travels and notes stay where others see them.
     */
    private static JsonObject terminate(Call call) {
        Store.User user = call.user();
        if (user == null) {
            return Call.fail(0, "请先登录");
        }
        boolean hasPhone = user.phone != null && !user.phone.isEmpty();
        switch (call.param("op")) {
            case "init": {
                JsonObject reply = Call.ok("");
                reply.addProperty("contract", "注销后将无法登录该账号，绑定的手机号和微信将被解除。"
                        + (hasPhone ? "请获取验证码确认注销。" : ""));
                JsonObject info = new JsonObject();
                info.addProperty("phone_number", hasPhone ? user.phone : "");
                reply.add("user_info", info);
                return reply;
            }
            case "check_code":
                if (!hasPhone) {
                    return Call.fail(0, "未绑定手机号");
                }
                sendCode(call.store, user.areaCode, user.phone);
                return Call.ok("验证码已发送至 " + masked(user.phone));
            case "confirm":
                if (hasPhone && !useCode(call.store, user.phone, call.param("check_code"))) {
                    return Call.fail(0, "验证码错误");
                }
                user.terminated = true;
                user.token = null;
                user.password = null;
                user.phone = "";
                user.wxOpenId = null;
                return Call.ok("账号已注销");
            default:
                return Call.fail(0, "参数错误");
        }
    }

    // ---------------- 资料 ----------------

    /** profileUpdate: address, gender (0 secret, 1 male, 2 female) and bio of the logged-in user. */
    private static JsonObject profileUpdate(Call call) {
        Store.User user = call.user();
        if (user == null || !user.uid.equals(call.param("uid"))) {
            return Call.fail(0, "请先登录");
        }
        int gender = call.intParam("gender", -1);
        if (gender < 0 || gender > 2) {
            return Call.fail(0, "性别有误");
        }
        user.address = call.param("address");
        user.gender = gender;
        user.bio = call.param("bio");
        return Call.ok("保存成功");
    }

    /** update_phone_username: a free new_name and the code sent to the user's phone (fun_type 13). */
    private static JsonObject updateUserName(Call call) {
        Store.User user = call.user();
        if (user == null || !user.uid.equals(call.param("uid"))) {
            return Call.fail(0, "请先登录");
        }
        String name = call.param("new_name").trim();
        if (name.isEmpty()) {
            return Call.fail(0, "昵称不能为空");
        }
        Store.User owner = byName(call.store, name);
        if (owner != null && owner != user) {
            return Call.fail(0, "该昵称已被使用");
        }
        if (!useCode(call.store, user.phone, call.param("check_code"))) {
            return Call.fail(0, "验证码错误");
        }
        user.userName = name;
        return Call.ok("昵称已修改");
    }

    /** The avatar upload's callback (get_oss_token 102): the uploaded object is the avatar. */
    private static JsonObject avatarUploaded(Call call) {
        Store.User user = call.store.users.get(call.param("login_uid"));
        String object = call.param("filename");
        if (user == null || !call.store.uploads.containsKey(object)) {
            return Call.fail(0, "unknown upload");
        }
        user.avatar = object;
        JsonObject reply = new JsonObject();
        reply.addProperty("Status", "Ok");
        return reply;
    }

    // ---------------- 区号、使用说明 ----------------

    private static JsonObject areaCodes(Call call) {
        JsonObject reply = Call.ok("");
        JsonArray codes = new JsonArray();
        for (Store.AreaCode area : call.store.areaCodes) {
            JsonObject json = new JsonObject();
            json.addProperty("code", area.code);
            json.addProperty("zh", area.zh);
            json.addProperty("en", area.en);
            json.addProperty("locale", area.locale);
            codes.add(json);
        }
        reply.add("codes", codes);
        return reply;
    }

    /** faq: one page of the usage guide; past the end, no faqs. */
    private static JsonObject faqs(Call call) {
        JsonObject reply = Call.ok("");
        JsonArray faqs = new JsonArray();
        for (Store.Faq faq : Store.page(call.store.faqs, call.intParam("page", 1), FAQS_PER_PAGE)) {
            JsonObject json = new JsonObject();
            json.addProperty("title", faq.title);
            json.addProperty("appType", faq.appType);
            json.addProperty("link", faq.link);
            faqs.add(json);
        }
        if (faqs.size() > 0) {
            reply.add("faqs", faqs);
        }
        return reply;
    }

    // ---------------- helpers ----------------

    static Store.User byName(Store store, String name) {
        for (Store.User user : store.users.values()) {
            if (!user.terminated && name.equals(user.userName)) {
                return user;
            }
        }
        return null;
    }

    private static Store.User byPhone(Store store, String phone) {
        for (Store.User user : store.users.values()) {
            if (!user.terminated && !phone.isEmpty() && phone.equals(user.phone)) {
                return user;
            }
        }
        return null;
    }

    /** A new random 6-digit code for the phone, replacing the one before. */
    private static void sendCode(Store store, String areaCode, String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        store.smsCodes.put(phone, code);
        System.out.println("[sms] " + areaCode + " " + phone + ": " + code);
    }

    /** True (and the code used up) when code is the one last sent to phone. */
    private static boolean useCode(Store store, String phone, String code) {
        String sent = phone == null ? null : store.smsCodes.get(phone);
        if (sent == null || !sent.equals(code.trim())) {
            return false;
        }
        store.smsCodes.remove(phone);
        return true;
    }

    private static String masked(String phone) {
        return phone.length() < 7 ? phone : phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
