/*
 * Edits a column's text inline in an EditText and writes each change straight back to the column.
 * Password-type columns mask their input, and disabled columns are greyed and cannot be edited.
 */
package com.evvirio.bpm.form;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.form.model.Column;
import com.evvirio.bpm.form.model.ControlType;

import org.apache.commons.lang.StringUtils;

/**
 * Apex 多行文本 控件处理类
 */
public class LBWfTextareaCell extends BaseColumnCell implements TextWatcher {
    public EditText tvValue;
    public LBWfTextareaCell(Context context, ColumnRowDescriptor rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected int getResource() {
        return R.layout.cell_textarea_wf;
    }

    @Override
    protected void init() {
        super.init();
        tvValue = (EditText) findViewById(R.id.tvValue);
        // The password variation masks the input only for the password control type.
        if (ControlType.LBPasswordElement.name().equals(getColumn().getType())) {
            this.tvValue.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Only enabled columns get the watcher, so a disabled cell never writes to the column.
        if (getColumn().isEnabled()) {
            tvValue.addTextChangedListener(this);
        } else {
            tvValue.setEnabled(false);
            tvValue.setTextColor(getResources().getColor(R.color.cellViewColor));
        }
    }

    @Override
    public void update() {
        super.update();

        Column column = (Column) getColumn();
        // Setting the text calls onTextChanged. Its equality check then skips the write when the
        // text matches the stored value.
        tvValue.setText(column.getValue());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Example: with a stored "abc", update sets "abc" and nothing happens. With a stored null,
        // the EditText shows "". Since null and "" differ, the value becomes "" and onValueChange
        // fires.
        if (!StringUtils.equals(getColumn().getValue(), s.toString())) {
            getColumn().setValue(s.toString());
            onValueChange();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
