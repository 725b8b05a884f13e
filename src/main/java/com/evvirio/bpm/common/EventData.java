/*
 * Carries an operation name plus a map of named parameters; get returns the caller's default only
 * when the key is absent, so a key explicitly stored with a null value reads back as null.
 */
package com.evvirio.bpm.common;

import android.support.v4.util.ArrayMap;

/**
 * 事件消息
 */
public class EventData {

    private String op;

    private ArrayMap<String, Object> params;

    public EventData(String op) {
        this.op = op;
        this.params = new ArrayMap<String, Object>();
    }

    public String getOp() {
        return op;
    }

    public void put(String key, Object value) {
        this.params.put(key, value);
    }

    public Object get(String key, Object defVal) {
        return params.containsKey(key) ? params.get(key) : defVal;
    }

    public Object get(String key) {
        return get(key, null);
    }

}
