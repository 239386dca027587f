/*
 * Gson wrappers that share one Gson instance, which is safe to reuse across threads. Providers
 * call isJson as a gate before parserStringObject, so bare JSON values such as a number or a
 * quoted string are rejected.
 */
package com.galsavio.gallery.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

public class JsonUtils {

    private static final Gson GSON = new Gson();

    /**
     * True only for a JSON object or array.
     */
    public static boolean isJson(String json) {
        if (json == null) {
            return false;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            // Only the element's type decides the result, so valid but non-container JSON returns
            // false.
            return element.isJsonObject() || element.isJsonArray();
        } catch (JsonParseException e) {
            return false;
        }
    }

    /**
     * The object json describes, or null when it can't be parsed.
     */
    public static <T> T parserStringObject(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            // A shape that doesn't fit clazz throws a JsonParseException subtype and yields null;
            // JSON fields that are absent leave the object's fields at their defaults.
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String parseToJson(Object object) {
        return GSON.toJson(object);
    }
}
