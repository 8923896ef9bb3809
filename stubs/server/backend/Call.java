// Part of the backend stand-in (see Backend): one method_name call, its parameters and session.
package backend;

import com.google.gson.JsonObject;

import java.util.Map;

public final class Call {

    public final Store store;
    public final Map<String, String> params;
    /** The address the app reached the backend at, for the URLs in replies. */
    public final String base;
    public final byte[] body;

    Call(Store store, Map<String, String> params, String base, byte[] body) {
        this.store = store;
        this.params = params;
        this.base = base;
        this.body = body;
    }

    public String param(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    public int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The user whose login_uid and biji_token match a live session, or null. */
    public Store.User user() {
        Store.User user = store.users.get(param("login_uid"));
        if (user == null || user.token == null || !user.token.equals(param("biji_token"))) {
            return null;
        }
        return user;
    }

    /** A login_uid was sent, but its session is gone (logged in elsewhere, expired, deleted). */
    public boolean sessionExpired() {
        return !param("login_uid").isEmpty() && user() == null;
    }

    public String image(String name) {
        return base + "/img/" + name;
    }

    public static JsonObject ok(String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 1);
        reply.addProperty("msg", msg);
        return reply;
    }

    public static JsonObject fail(int status, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("msg", msg);
        return reply;
    }
}
