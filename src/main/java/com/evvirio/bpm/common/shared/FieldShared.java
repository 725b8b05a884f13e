/*
 * Typed handle on one SharedManager key with a fallback value. The runtime class of the default,
 * not T, picks which SharedManager put and get overloads run. So put and get agree only while
 * stored values have the same type as the default. Supported kinds are String, Boolean, Integer,
 * Float, Long and Set of String.
 */
package com.evvirio.bpm.common.shared;

import android.content.Context;

import java.util.Set;

/**
 * shared实体
 *
 * @param <T>
 */
public class FieldShared<T> {

    /**
     * Each field creates its own SharedManager from the context.
     */
    private final SharedManager mSharedManager;
    private final String mKey;
    private final T mDefault;

    public FieldShared(Context context, String key, T def) {
        mSharedManager = new SharedManager(context);
        mKey = key;
        mDefault = def;
    }

    @SuppressWarnings("unchecked")
    public void put(T value) {
        // Dispatch keys off mDefault. A boxed value of another type throws ClassCastException, a
        // null Boolean or number throws on unboxing, and a null default makes put store nothing.
        if(mDefault instanceof String){
            mSharedManager.put(mKey, (String) value);
        } else if (mDefault instanceof Boolean) {
            mSharedManager.put(mKey, ((Boolean) value).booleanValue());
        } else if (mDefault instanceof Integer) {
            mSharedManager.put(mKey, ((Integer) value).intValue());
        } else if (mDefault instanceof Float) {
            mSharedManager.put(mKey, ((Float) value).floatValue());
        } else if (mDefault instanceof Long) {
            mSharedManager.put(mKey, ((Long) value).longValue());
        } else if (mDefault instanceof Set) {
            mSharedManager.put(mKey, (Set<String>) value);
        }
    }

    @SuppressWarnings("unchecked")
    public T get() {
        if(mDefault instanceof String){
            return (T) mSharedManager.get(mKey, (String)mDefault);
        } else if (mDefault instanceof Boolean) {
            return (T) Boolean.valueOf(mSharedManager.get(mKey, ((Boolean) mDefault).booleanValue()));
        } else if (mDefault instanceof Integer) {
            return (T) Integer.valueOf(mSharedManager.get(mKey, ((Integer) mDefault).intValue()));
        } else if (mDefault instanceof Float) {
            return (T) Float.valueOf(mSharedManager.get(mKey, ((Float) mDefault).floatValue()));
        } else if (mDefault instanceof Long) {
            return (T) Long.valueOf(mSharedManager.get(mKey, ((Long) mDefault).longValue()));
        }  else if (mDefault instanceof Set) {
            return (T) mSharedManager.get(mKey, (Set<String>) mDefault);
        }
        // Reached when the default is null or of an unsupported type such as Double, so such a
        // field always reads null.
        return null;
    }

    /**
     * Removes this field's key through SharedManager.
     */
    public void clear(){
        mSharedManager.clear(mKey);
    }
}
