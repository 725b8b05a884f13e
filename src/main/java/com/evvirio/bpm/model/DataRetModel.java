/*
 * Wraps a server answer whose data is a single object of type T, on top of RetModel's success and
 * message.
 */
package com.evvirio.bpm.model;

/**
 * A server answer whose "data" is one object.
 */
public class DataRetModel<T> extends RetModel {
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
