// Part of the backend stand-in (see Backend): what the older account screens ask for and the
// contract has no method for. bind_account (BindToMeActivity) gives the session's account a user
// name and password that login_v2 then accepts; TVs (AuthorizedTVActivity): a TV asks for a code
// and shows it (tv_auth_code), a user authorises it by that code (tv_authorize) and lists the TVs
// they authorised (tv_list, by page).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

final class OlderAccountMethods {

    static final int TVS_PER_PAGE = 10;
    private static final SecureRandom RANDOM = new SecureRandom();

    private OlderAccountMethods() {
    }

    static void register() {
        Backend.register("bind_account", OlderAccountMethods::bindAccount);
        Backend.register("tv_auth_code", OlderAccountMethods::tvAuthCode);
        Backend.register("tv_authorize", OlderAccountMethods::tvAuthorize);
        Backend.register("tv_list", OlderAccountMethods::tvList);
    }

    /** bind_account: user_name (free) and the encoded password, as login_v2 sends them. */
    private static JsonObject bindAccount(Call call) {
        Store.User me = call.user();
        if (me == null) {
            return Call.fail(-1, "请先登录");
        }
        String name = call.param("user_name").trim();
        if (name.isEmpty() || call.param("password").isEmpty()) {
            return Call.fail(0, "用户名和密码不能为空");
        }
        Store.User owner = AccountMethods.byName(call.store, name);
        if (owner != null && owner != me) {
            return Call.fail(0, "用户名已存在");
        }
        me.userName = name;
        me.password = call.param("password");
        return Call.ok("绑定成功");
    }

    /** tv_auth_code (the TV's call): tv_name, tv_version → the 6-digit code it shows. */
    private static JsonObject tvAuthCode(Call call) {
        Store.Tv tv = new Store.Tv();
        tv.id = call.store.newId();
        do {
            tv.code = String.format("%06d", RANDOM.nextInt(1000000));
        } while (waiting(call.store, tv.code) != null);
        tv.name = call.param("tv_name");
        tv.version = call.param("tv_version");
        tv.createDate = NoteMethods.now();
        call.store.tvs.put(tv.id, tv);
        JsonObject reply = Call.ok("");
        reply.addProperty("tv_id", tv.id);
        reply.addProperty("auth_code", tv.code);
        return reply;
    }

    /** tv_authorize: auth_code of a TV not yet authorised; it joins the user's TVs. */
    private static JsonObject tvAuthorize(Call call) {
        Store.User me = call.user();
        if (me == null) {
            return Call.fail(-1, "请先登录");
        }
        Store.Tv tv = waiting(call.store, call.param("auth_code").trim());
        if (tv == null) {
            return Call.fail(0, "授权码无效");
        }
        tv.uid = me.uid;
        tv.bindDate = NoteMethods.now();
        return Call.ok("授权成功");
    }

    /** tv_list: page (1-based) of the user's TVs, the last authorised first; total counts all. */
    private static JsonObject tvList(Call call) {
        Store.User me = call.user();
        if (me == null) {
            return Call.fail(-1, "请先登录");
        }
        List<Store.Tv> mine = new ArrayList<>();
        for (Store.Tv tv : call.store.tvs.values()) {
            if (me.uid.equals(tv.uid)) {
                mine.add(0, tv);
            }
        }
        int from = (Math.max(1, call.intParam("page", 1)) - 1) * TVS_PER_PAGE;
        JsonArray tvs = new JsonArray();
        for (int i = from; i < Math.min(mine.size(), from + TVS_PER_PAGE); i++) {
            Store.Tv tv = mine.get(i);
            JsonObject json = new JsonObject();
            json.addProperty("id", tv.id);
            json.addProperty("uid", tv.uid);
            json.addProperty("tv_code", tv.code);
            json.addProperty("tv_name", tv.name);
            json.addProperty("tv_version", tv.version);
            json.addProperty("create_date", tv.createDate);
            json.addProperty("bind_date", tv.bindDate);
            json.addProperty("status", "1");
            tvs.add(json);
        }
        JsonObject reply = Call.ok("");
        reply.addProperty("total", mine.size());
        reply.add("tvs", tvs);
        return reply;
    }

    /** The TV showing this code and not yet authorised, or null. */
    private static Store.Tv waiting(Store store, String code) {
        for (Store.Tv tv : store.tvs.values()) {
            if (tv.uid == null && tv.code.equals(code)) {
                return tv;
            }
        }
        return null;
    }
}
