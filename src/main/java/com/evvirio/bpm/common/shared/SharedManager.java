/*
 * Opens one private preference file through the application context, so holding a SharedManager
 * does not keep an activity alive. Each overloaded put or get maps to the SharedPreferences call
 * for its type. Every write uses apply, which updates memory at once and writes to disk in the
 * background.
 */
package com.evvirio.bpm.common.shared;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * Typed access to the app's own preference file "shared_manager" (kept apart from the default
 * preferences, where DataShare_ already uses keys such as "theme").
 */
public class SharedManager {

    private static final String NAME = "shared_manager";

    private final SharedPreferences mPreferences;

    public SharedManager(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void put(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void put(String key, float value) {
        mPreferences.edit().putFloat(key, value).apply();
    }

    public void put(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public void put(String key, Set<String> value) {
        mPreferences.edit().putStringSet(key, value).apply();
    }

    /**
     * The type of def picks the overload, so get(k, 0) reads an int and get(k, 0L) reads a long.
     * Reading a key stored under another type makes SharedPreferences throw ClassCastException.
     */
    public String get(String key, String def) {
        return mPreferences.getString(key, def);
    }

    public boolean get(String key, boolean def) {
        return mPreferences.getBoolean(key, def);
    }

    public int get(String key, int def) {
        return mPreferences.getInt(key, def);
    }

    public float get(String key, float def) {
        return mPreferences.getFloat(key, def);
    }

    public long get(String key, long def) {
        return mPreferences.getLong(key, def);
    }

    public Set<String> get(String key, Set<String> def) {
        return mPreferences.getStringSet(key, def);
    }

    /**
     * Removes only this one key; the other values in the file stay.
     */
    public void clear(String key) {
        mPreferences.edit().remove(key).apply();
    }
}
