/*
 * Shows a column's title and value as read-only text with no selection handling; update reads the
 * column through the row descriptor, skips super.update, and shows a null value as empty text.
 */
package com.evvirio.bpm.form;

import android.content.Context;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.form.model.Column;

public class LBLabelElementCell extends BaseColumnCell {

    protected TextView tvTitle, tvValue;

    public LBLabelElementCell(Context context, ColumnRowDescriptor rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected void init() {
        super.init();
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvValue = (TextView) findViewById(R.id.tvValue);
    }

    @Override
    protected int getResource() {
        return R.layout.cell_label;
    }

    @Override
    public void update() {
        Column column = (Column) getRowDescriptor().getValue().getValue();
        tvTitle.setText(getTitle(column));

        String value = column.getValue();
        tvValue.setText(value == null ? "" : value);
    }
}
