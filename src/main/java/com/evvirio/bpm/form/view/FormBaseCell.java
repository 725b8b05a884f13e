/*
 * A Cell base for rows whose descriptor is a RowDescriptor, giving subclasses that descriptor
 * typed over Column.
 */
package com.evvirio.bpm.form.view;

import android.content.Context;

import com.evvirio.bpm.form.descriptor.RowDescriptor;
import com.evvirio.bpm.form.model.Column;

/**
 * 表单行单元格基类，其描述为持有 Column 的行描述
 */
public abstract class FormBaseCell extends Cell {

    public FormBaseCell(Context context, RowDescriptor rowDescriptor) {
        super(context, rowDescriptor);
    }

    @SuppressWarnings("unchecked")
    public RowDescriptor<Column> getRowDescriptor() {
        // The cast holds as long as the descriptor is the RowDescriptor passed to the constructor.
        return (RowDescriptor<Column>) getFormItemDescriptor();
    }
}
