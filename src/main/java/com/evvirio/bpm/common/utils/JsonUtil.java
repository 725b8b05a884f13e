package com.evvirio.bpm.common.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * org.json helpers that give empty results instead of exceptions.
 */
public class JsonUtil {

    /**
     * Parses a JSON array; empty or invalid text gives an empty array.
     */
    public static JSONArray toJSONArray(String json) {
        if (json == null || json.trim().length() == 0) {
            return new JSONArray();
        }
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * Parses a JSON object; empty or invalid text gives an empty object.
     */
    public static JSONObject toJSONObject(String json) {
        if (json == null || json.trim().length() == 0) {
            return new JSONObject();
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Length of the array, 0 for null.
     */
    public static int getLength(JSONArray array) {
        return array == null ? 0 : array.length();
    }
}
