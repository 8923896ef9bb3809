// Part of the backend stand-in (see Backend): the OSS server the app uploads to. get_oss_token
// hands out a short-lived STS token; a PUT with that token stores the object, then calls the
// upload callback the app asked for (x-oss-callback) and answers with the callback's reply, as OSS
// does. The callback (per token_type) is what creates the note or sets the cover or avatar.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

final class Oss {

    static final String CALLBACK_PATH = "/api/oss_callback.php";
    static final String BUCKET = "lvke";
    private static final long TOKEN_MILLIS = 3600 * 1000L;
    private static final Map<String, String> DIRS = new HashMap<>();

    static {
        DIRS.put("100", "diary");
        DIRS.put("101", "cover");
        DIRS.put("102", "avatar");
        DIRS.put("103", "report");
    }

    private Oss() {
    }

    static void register() {
        Backend.register("get_oss_token", Oss::token);
    }

    /** get_oss_token: only a user with a verified phone gets an AccessKeyId. */
    private static JsonObject token(Call call) {
        Store.User user = call.user();
        String dir = DIRS.get(call.param("token_type"));
        if (user == null || dir == null) {
            return Call.fail(0, "请先登录");
        }
        JsonObject reply = new JsonObject();
        boolean verified = user.phone != null && !user.phone.isEmpty();
        String securityToken = UUID.randomUUID().toString();
        long expires = System.currentTimeMillis() + TOKEN_MILLIS;
        if (verified) {
            call.store.ossTokens.put(securityToken, expires);
        }
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        reply.addProperty("AccessKeyId", verified ? "STS." + user.uid : "");
        reply.addProperty("AccessKeySecret", verified ? UUID.randomUUID().toString() : "");
        reply.addProperty("SecurityToken", verified ? securityToken : "");
        reply.addProperty("Expiration", iso.format(new Date(expires)));
        reply.addProperty("EndPointUrl", call.base);
        reply.addProperty("CallBackUrl", call.base + CALLBACK_PATH + "?token_type=" + call.param("token_type"));
        reply.addProperty("BucketName", BUCKET);
        reply.addProperty("OssDir", dir);
        reply.addProperty("PatchId", call.store.newId());
        return reply;
    }

    /** PUT /{bucket}/{object}: stored under the object's name, then the callback. */
    static void put(HttpExchange exchange, Store store, String path, byte[] body) throws IOException {
        // Only the x-oss-security-token header is checked in this stub, and the request signature
        // made with the AccessKeySecret is never verified, unlike OSS, which rejects a PUT whose
        // signature does not match.
        String token = exchange.getRequestHeaders().getFirst("x-oss-security-token");
        Long expires = token == null ? null : store.ossTokens.get(token);
        if (expires == null || expires < System.currentTimeMillis()) {
            Backend.send(exchange, 403, "application/xml", "<Error><Code>InvalidAccessKeyId</Code>"
                    + "<Message>The security token you provided is invalid.</Message></Error>");
            return;
        }
        // The bucket segment of the path is dropped without a check, so any bucket name is
        // accepted, whereas OSS answers NoSuchBucket for a bucket that does not exist.
        String object = path.substring(path.indexOf('/', 1) + 1);
        synchronized (store) {
            store.uploads.put(object, body);
        }
        String callback = exchange.getRequestHeaders().getFirst("x-oss-callback");
        exchange.getResponseHeaders().set("ETag", "\"" + UUID.nameUUIDFromBytes(body) + "\"");
        exchange.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
        if (callback == null) {
            Backend.send(exchange, 200, "text/plain", new byte[0]);
            return;
        }
        JsonObject spec = JsonParser.parseString(decode(callback)).getAsJsonObject();
        Map<String, String> vars = new HashMap<>();
        String varHeader = exchange.getRequestHeaders().getFirst("x-oss-callback-var");
        if (varHeader != null) {
            JsonObject json = JsonParser.parseString(decode(varHeader)).getAsJsonObject();
            json.keySet().forEach(key -> vars.put(key, json.get(key).getAsString()));
        }
        vars.put("object", object);
        vars.put("size", String.valueOf(body.length));
        vars.put("mimeType", exchange.getRequestHeaders().getFirst("Content-Type"));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(body));
        vars.put("imageInfo.height", image == null ? "0" : String.valueOf(image.getHeight()));
        vars.put("imageInfo.width", image == null ? "0" : String.valueOf(image.getWidth()));
        String callbackBody = substitute(spec.get("callbackBody").getAsString(), vars);
        HttpURLConnection connection = (HttpURLConnection) new URL(spec.get("callbackUrl").getAsString()).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The callback is always posted form-encoded, with callbackBodyType ignored and no
        // Authorization header, unlike OSS, which can send a JSON body and signs its callback
        // request.
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(callbackBody.getBytes(StandardCharsets.UTF_8));
        }
        byte[] reply;
        try (InputStream in = connection.getInputStream()) {
            reply = in.readAllBytes();
        }
        Backend.send(exchange, 200, "application/json", reply);
    }

    private static String decode(String base64) {
        return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    /** ${name} and ${x:name} take their values, URL-encoded as a form body needs. */
    private static String substitute(String template, Map<String, String> vars) {
        Matcher matcher = Pattern.compile("\\$\\{([^}]+)}").matcher(template);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            String value = vars.getOrDefault(matcher.group(1), "");
            matcher.appendReplacement(out, Matcher.quoteReplacement(
                    java.net.URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8)));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
