/*
 * Receives both the previous and the new value of a row.
 */
package com.evvirio.bpm.form.descriptor;

/**
 * 表单行值改变侦听器
 */
public interface OnFormRowValueChangedListener {

    void onValueChanged(RowDescriptor row, Value<?> oldValue, Value<?> newValue);

}
