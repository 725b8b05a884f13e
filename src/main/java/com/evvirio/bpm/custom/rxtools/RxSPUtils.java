/*
 * Reads and writes strings in one private preferences file, opened by name again on every call.
 */
package com.evvirio.bpm.custom.rxtools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the app's shared preferences file "config".
 */
public class RxSPUtils {

    private static final String FILE_NAME = "config";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores value under key; a null value removes the key.
     */
    public static void putContent(Context context, String key, String value) {
        // commit writes synchronously on the caller's thread, so the value is stored when the
        // method returns.
        preferences(context).edit().putString(key, value).commit();
    }

    /**
     * The value under key, or "" when there is none.
     */
    public static String getContent(Context context, String key) {
        // The empty-string default means a missing key and a stored "" look the same to callers.
        return preferences(context).getString(key, "");
    }
}
