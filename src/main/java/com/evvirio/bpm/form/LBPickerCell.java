/*
 * Shows a single-choice column as a title, the chosen item's label and an arrow, and lets the user
 * change the choice through a wheel dialog. onCellSelected opens the wheel over the column's
 * items, and its confirm button passes the picked position to onSelect. onSelect stores the value
 * at that position and reports the change. The values and items lists are read at matching
 * positions, so a value's label is the item at the same index.
 */
package com.evvirio.bpm.form;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.widget.dialog.OnDialogClickListener;
import com.evvirio.bpm.form.dialog.FormDialogBuilder;
import com.evvirio.bpm.form.dialog.FormDialogFragment;
import com.evvirio.bpm.form.model.SelectColumn;

import org.apache.commons.lang.StringUtils;

/**
 * Apex 下拉选择 单选 弹出式
 */
public class LBPickerCell extends BaseColumnCell {

    private TextView tvTitle;
    private TextView tvValue;
    private ImageView ivArrow;

    public LBPickerCell(Context context, ColumnRowDescriptor rowDescriptor) {
        super(context, rowDescriptor);
    }


    @Override
    protected int getResource() {
        return R.layout.cell_picker;
    }

    @Override
    protected void init() {
        super.init();
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvValue = (TextView) findViewById(R.id.tvValue);
        ivArrow = (ImageView) findViewById(R.id.ivArrow);
        // A disabled column hides the arrow and greys the value text. update sets the arrow's
        // visibility again from the same flag.
        if (!getColumn().isEnabled()) {
            ivArrow.setVisibility(View.GONE);
            tvValue.setTextColor(ContextCompat.getColor(getContext(), R.color.cellViewColor));
        }
        updateBackground(getColumn().isEnabled());
    }

    @Override
    public void onCellSelected(FormContext formContext) {
        super.onCellSelected(formContext);
        // The cast requires this cell's column to be a SelectColumn.
        final SelectColumn column = (SelectColumn) getColumn();
        if (column.isEnabled()) {
            FormDialogBuilder builder = new FormDialogBuilder();
            // 3: wheel view dialog
            builder.setType(FormDialogFragment.WHEELVIEW)
                    .setDialogTitle(column.getTitle())
                    .setWheelItem(column.getItems().toArray())
                    .setPositiveButton(getResources().getString(R.string.confirm), new OnDialogClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the wheel position the user confirmed. onSelect uses it as
                            // an index into the values list.
                            onSelect(which);
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel), null);
            // The dialog is shown under the tag "wheelview". The cancel button has no listener, so
            // only confirm writes to the column.
            getFormContext().show(builder.build(formContext), "wheelview");
        }
    }

    private void onSelect(int index) {
        if (getColumn().isEnabled()) {
            SelectColumn column = (SelectColumn) getColumn();
            // Out-of-range positions, such as -1 or one past the last value, are ignored.
            if (index >= 0 && index < column.getValues().size()) {
                String value = column.getValues().get(index);
                // Picking the value that is already stored does nothing, so onValueChange fires
                // only on a real change.
                if (!StringUtils.equals(value, column.getValue())) {
                    column.setValue(value);
                    tvValue.setText(column.getItems().get(index));
                    onValueChange();
                }
            }
        }
    }

    @Override
    public void update() {
        super.update();
        SelectColumn column = (SelectColumn) getColumn();
        tvTitle.setText(getTitle(column));
        String value = column.getValue();
        // Example: with values [a, b], items [Apple, Banana] and stored value b, index is 1 and
        // the label is Banana. A stored value that is not in values gives -1 and an empty label,
        // as does an index past the end of items.
        int index = column.getValues().indexOf(value);
        if (index != -1 && index < column.getItems().size()) {
            tvValue.setText(column.getItems().get(index));
        } else {
            tvValue.setText("");
        }
        ivArrow.setVisibility(column.isEnabled() ? View.VISIBLE : View.GONE);
    }

}
