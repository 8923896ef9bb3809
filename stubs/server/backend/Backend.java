// Stand-in for the app's backend: a small working replacement written from the app's own calls
// (../../../../shared/SERVER-CONTRACT.md is their list). JDK HTTP server, state in memory (Store),
// seed content from stubs/server/seed.json. It also serves images and plays the OSS server.
package backend;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class Backend {

    /** A method_name handler: answers from the store, or fails with a status/msg reply. */
    public interface Method {
        JsonElement call(Call call) throws Exception;
    }

    private static final Map<String, Method> METHODS = new HashMap<>();
    private static final Map<String, Method> CALLBACKS = new HashMap<>();

    /** Each part of the contract registers its method_names here. */
    public static void register(String name, Method method) {
        METHODS.put(name, method);
    }

    /** The upload callback of one get_oss_token token_type (what the upload creates or sets). */
    public static void registerCallback(String tokenType, Method method) {
        CALLBACKS.put(tokenType, method);
    }

    static {
        HomeMethods.register();
        Oss.register();
        AccountMethods.register();
        PublishMethods.register();
        NoteMethods.register();
        TravelMethods.register();
        FriendMethods.register();
        TopicMethods.register();
        OlderAccountMethods.register();
        PeopleMethods.register();
        ScenicMethods.register();
    }

    public volatile Store store;
    private final HttpServer server;

    private Backend(HttpServer server) throws IOException {
        this.server = server;
        reset();
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the seed file's content. */
    public static Backend start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        Backend backend = new Backend(server);
        server.createContext("/", backend::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return backend;
    }

    /** Back to the seed file's content. */
    public void reset() throws IOException {
        store = Store.load(new File(System.getProperty("lvke.seed", "stubs/server/seed.json")));
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend on " + backend.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = read(exchange.getRequestBody());
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            Store store = this.store;
            Call call = new Call(store, params, base, body);
            if (path.endsWith(".php") && params.containsKey("method_name")) {
                Method method = METHODS.get(params.get("method_name"));
                if (method == null) {
                    send(exchange, 200, "application/json", Call.fail(0, "unknown method").toString());
                    return;
                }
                JsonElement reply;
                synchronized (store) {
                    reply = method.call(call);
                }
                if (reply.isJsonPrimitive()) {
                    // a page (faq_footprint): its HTML
                    send(exchange, 200, "text/html; charset=utf-8", reply.getAsString());
                    return;
                }
                send(exchange, 200, "application/json; charset=utf-8", reply.toString());
            } else if (path.equals(Oss.CALLBACK_PATH)) {
                Method method = CALLBACKS.get(params.get("token_type"));
                JsonElement reply;
                synchronized (store) {
                    reply = method == null ? Call.fail(0, "unknown upload") : method.call(call);
                }
                send(exchange, 200, "application/json", reply.toString());
            } else if ("PUT".equals(exchange.getRequestMethod())) {
                Oss.put(exchange, store, path, body);
            } else if (path.equals("/android_version.php")) {
                send(exchange, 200, "application/json", "[{\"verCode\":" + store.versionCode + "}]");
            } else if (path.equals("/uc_server/avatar_v2.php")) {
                Store.User user = store.users.get(params.get("uid"));
                String name = user == null ? "noavatar" : user.avatar;
                send(exchange, 200, "image/png", store.image(name));
            } else if (path.startsWith("/img/")) {
                send(exchange, 200, "image/png", store.image(path.substring(5)));
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        send(exchange, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
