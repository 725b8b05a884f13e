/*
 * Wraps a form Column as a row descriptor. The tag is "Column#" plus the column key, the title
 * comes from the column, and the column itself is stored as the row value.
 */
package com.evvirio.bpm.form;

import com.evvirio.bpm.form.descriptor.RowDescriptor;
import com.evvirio.bpm.form.descriptor.Value;
import com.evvirio.bpm.form.model.Column;

public class ColumnRowDescriptor extends RowDescriptor<Column> implements LBDescriptor {
    public ColumnRowDescriptor(Column column) {
        setTag("Column#" + column.getKey());
        setTitle(column.getTitle());
        setValue(new Value<Column>(column));
    }

    public String getType() {
        return ( getValue()).getValue().getType();
    }

    /**
     * This replaces the stored value only, so the tag and title set by the constructor are kept.
     */
    public void setColumn(Column column) {
        setValue(new Value<Column>(column));
    }

    public Column getColumn()   {
        return getValue().getValue();
    }
}
