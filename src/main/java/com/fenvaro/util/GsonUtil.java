/*
 * Converts between JSON and objects with one shared Gson, either by class or by a generic Type
 * such as a TypeToken's.
 */
package com.fenvaro.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * One shared Gson. Null or empty input gives null; malformed JSON throws JsonSyntaxException.
 */
public class GsonUtil {
    /**
     * Gson instances are thread-safe, so one copy serves every caller.
     */
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        return gson.fromJson(json, cls);
    }

    /**
     * A Type keeps generic element types, such as List<House>, that a Class would lose.
     */
    public static <T> T fromJson(String json, Type type) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        return gson.fromJson(json, type);
    }

    public static String toJson(Object o) {
        return gson.toJson(o);
    }
}
