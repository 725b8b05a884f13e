/*
 * Generic callback given the new value of type T.
 */
package com.evvirio.bpm.form.descriptor;

public interface OnValueChangeListener<T> {

    void onChange(T value);
}
