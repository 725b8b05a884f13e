/*
 * Static helpers that convert between React Native bridge types, fastjson objects and Java
 * collections. They also read typed values from a ReadableMap with fallbacks and locate the folder
 * where bundles are cached.
 */
package com.evvirio.bpm.react;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ReactUtils {

    public static List<String> toList(ReadableArray readableArray) {
        // The result keeps the array's order and size, and every element is read as a string.
        List<String> list = new ArrayList<String>(readableArray.size());
        for (int i = 0; i < readableArray.size(); i++) {
            list.add(readableArray.getString(i));
        }
        return list;
    }

    public static String[] toStringArray(ReadableArray readableArray) {
        return toList(readableArray).toArray(new String[0]);
    }

    public static JSONObject toJsonObject(ReadableMap readableMap) {
        // Expects the ReadableMap's toString text to be a JSON object whose "NativeMap" key holds
        // the entries. If parsing fails, the method returns null.
        String v = readableMap.toString();
        try {
            return JSON.parseObject(v).getJSONObject("NativeMap");
        } catch (Exception e) {
        }
        return null;
    }

    public static String toJsonString(ReadableMap readableMap) {
        String v = readableMap.toString();
        try {
            return JSON.parseObject(v).getString("NativeMap");
        } catch (Exception e) {
        }
        // When the text cannot be parsed, the raw toString output is returned instead of null.
        return v;
    }

    public static WritableMap toWritableMap(String json) {
        JSONObject obj = JSON.parseObject(json);
        return toWritableMap(obj);
    }

    public static WritableMap toWritableMap(JSONObject obj) {
        WritableMap map = Arguments.createMap();
        Set<String> keySet = obj.keySet();
        Iterator<String> it = keySet.iterator();
        while (it.hasNext()) {
            String key = it.next();
            Object value = obj.get(key);
            // Only String, Boolean and Integer values are copied. Nested objects, arrays and other
            // number types are silently dropped from the result.
            if (value instanceof String) {
                map.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            }
        }
        return map;
    }

    public static String getBundlesCacheDir(Context context) {
        // The path ends with a separator, so callers can append a file name directly. The result
        // of mkdirs is not checked.
        String path = context.getExternalCacheDir() + File.separator + "bundles/";
        File folder = new File(path);
        if (!folder.exists())
            folder.mkdirs();
        return path;
    }

    public static String getString(ReadableMap map, String name) {
        // Returns "" rather than null when the key is missing or holds a non-string, so callers
        // can use the result without a null check.
        if (map.hasKey(name) && map.getType(name) == ReadableType.String) {
            return map.getString(name);
        }
        return "";
    }

    public static ReadableMap getMap(ReadableMap map, String name) {
        // Unlike getString, this falls back to null when the key is missing or is not a map.
        if (map.hasKey(name) && map.getType(name) == ReadableType.Map) {
            return map.getMap(name);
        }
        return null;
    }
}
