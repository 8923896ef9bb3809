/*
 * Turns JSON text or parsed Gson trees into beans, using a fresh Gson for each call. parseList
 * maps each element of an array to the given class. parseTravelList does the same for the
 * "organize" array of a top-level object, and parseTravelerContent reads its "user" object. Those
 * two catch every exception and return null instead.
 */
package com.belbenex.lvke.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belbenex.lvke.bean.TravelBean;
import com.belbenex.lvke.bean.TravelerContentBean;

import java.util.ArrayList;

public class JsonUtils {

    /**
     * 解析列表中的数据.
     *
     * @param element   json中的list对应的数据字段
     * @param classType 实体类的类型
     * @return 解析后的列表，不是数组时返回null
     */
    public static <T> ArrayList<T> parseList(JsonElement element, Class<T> classType) {
        // A null element or any non-array gives null, while an empty array gives an empty list.
        if (element != null && element.isJsonArray()) {
            Gson gson = new Gson();
            ArrayList<T> list = new ArrayList<T>();
            for (JsonElement dataItem : element.getAsJsonArray()) {
                list.add(gson.fromJson(dataItem, classType));
            }
            return list;
        } else {
            return null;
        }
    }

    /**
     * The same for a list written as text, e.g. a file saved by BaseActivity.saveJsonList.
     */
    public static <T> ArrayList<T> parseList(String json, Class<T> classType) {
        // Malformed text makes JsonParser throw here, and this overload does not catch it.
        return parseList(JsonParser.parseString(json), classType);
    }

    public static ArrayList<TravelBean> parseTravelList(String user) {
        try {
            Gson gson = new Gson();
            JsonObject object = JsonParser.parseString(user).getAsJsonObject();
            ArrayList<TravelBean> list = new ArrayList<TravelBean>();
            // If the "organize" key is missing, get returns null and this check throws, so the
            // catch returns null. An explicit JSON null returns null here directly. A non-array
            // value fails in getAsJsonArray and also ends up as null.
            if (object.get("organize").isJsonNull()) {
                return null;
            }
            for (JsonElement dataItem : object.getAsJsonArray("organize")) {
                list.add(gson.fromJson(dataItem, TravelBean.class));
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static TravelerContentBean parseTravelerContent(String user) {
        try {
            Gson gson = new Gson();
            JsonObject object = JsonParser.parseString(user).getAsJsonObject();
            JsonElement element=object.get("user");
            // A "user" member that is absent, JSON null or not an object gives null.
            if (element != null && element.isJsonObject()) {
                return gson.fromJson(element, TravelerContentBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
