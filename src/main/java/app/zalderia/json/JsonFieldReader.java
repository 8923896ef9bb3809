/*
 * Static helpers that read Gson objects with defaults, plus two checks that parse raw response
 * text. The getters return 0, 0.0 or "" when a key is absent or JSON null; otherwise they hand off
 * to Gson's getAs conversions, which throw on incompatible types.
 */
package app.zalderia.json;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class JsonFieldReader {
    /**
     * Returns true only when status is present and equals 1. Malformed text, a non-object root or
     * a non-numeric status is printed and gives false.
     */
    public static boolean isStatusOk(String jsonStr) {
        boolean isOk = false;
        try {
            JsonObject jsonObject = JsonParser.parseString(jsonStr).getAsJsonObject();
            if ((jsonObject.get("status") != null) && (! jsonObject.get("status").isJsonNull())) {
                int status = jsonObject.get("status").getAsInt();
                if (status == 1) {
                    isOk = true;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return isOk;
    }

    public static double getDouble(JsonObject json, String key) {
        if ((json.get(key) != null) && (! json.get(key).isJsonNull())) {
            return json.get(key).getAsDouble();
        }
        return 0;
    }

    public static int getInt(JsonObject json, String key) {
        if ((json.get(key) != null) && (! json.get(key).isJsonNull())) {
            return json.get(key).getAsInt();
        }
        return 0;
    }

    /**
     * Returns the msg value, or "" when it is absent or JSON null, or when the text fails to
     * parse.
     */
    public static String getErrorMessage(String jsonStr) {
        String msg = "";
        try {
            JsonObject jsonObject = JsonParser.parseString(jsonStr).getAsJsonObject();
            if ((jsonObject.get("msg") != null) && (! jsonObject.get("msg").isJsonNull())) {
                msg = jsonObject.get("msg").getAsString();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    public static String getString(JsonObject json, String key) {
        if ((json.get(key) != null) && (! json.get(key).isJsonNull())) {
            return json.get(key).getAsString();
        }
        return "";
    }

}
