/*
 * A mutable holder for a row's value. setValue changes it for every holder of this Value.
 */
package com.evvirio.bpm.form.descriptor;

/**
 * 行值容器
 */
public class Value<T> {

    private T value;

    public Value(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
