/*
 * Parses JSON text into plain Java maps and lists, recursing so nested objects and arrays become
 * HashMaps and ArrayLists and JSON null becomes Java null; toJSON walks the other way. The public
 * parse methods catch every exception and return null, while the private recursive ones let
 * JSONException rise to them.
 */
package com.welbelix.lib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Converts JSON text to maps and lists and back, nested objects included.
 */
public class JsonHelper {

    /**
     * Null when the text is not a JSON object.
     */
    public static Map<String, Object> toMap(String json) {
        try {
            return toMap(new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null when the text is not a JSON array.
     */
    public static List<Object> toList(String json) {
        try {
            return toList(new JSONArray(json));
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJSON(object.get(key)));
        }
        return map;
    }

    private static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJSON(array.get(i)));
        }
        return list;
    }

    /**
     * Strings, numbers and booleans pass through as the type org.json produced; JSONObject.NULL is
     * matched by identity, since it is a single shared object.
     */
    private static Object fromJSON(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        } else if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }

    /**
     * Maps become JSONObjects and lists JSONArrays, at any depth; other values are kept.
     */
    public static Object toJSON(Object value) {
        try {
            if (value instanceof Map) {
                JSONObject object = new JSONObject();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    // Keys are stored by their toString, so an Integer key 1 becomes "1".
                    object.put(entry.getKey().toString(), toJSON(entry.getValue()));
                }
                return object;
            } else if (value instanceof List) {
                JSONArray array = new JSONArray();
                for (Object item : (List<?>) value) {
                    array.put(toJSON(item));
                }
                return array;
            }
        } catch (JSONException e) {
            // Nested calls catch their own JSONException, so a failing inner value reaches its
            // parent as null rather than failing the whole tree.
            return null;
        }
        // Java null becomes JSONObject.NULL so the key is kept; putting a plain null into a
        // JSONObject would drop the key.
        return value == null ? JSONObject.NULL : value;
    }
}
