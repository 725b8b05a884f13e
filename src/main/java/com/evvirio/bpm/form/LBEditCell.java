/*
 * Binds a text column of a form to an editable row. init finds the title and value views and, for
 * enabled columns, attaches this cell as the text watcher and adds a focus listener. update pushes
 * the column value into the field, and onTextChanged writes user edits back to the column. The
 * column is the shared state: typing changes the column, and update rewrites the field from it and
 * then clears the modified mark.
 */
package com.evvirio.bpm.form;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.form.model.Column;
import com.evvirio.bpm.form.model.ControlType;

import org.apache.commons.lang.StringUtils;

public class LBEditCell extends BaseEditTextColumnCell implements TextWatcher {
    protected TextView tvTitle;
    protected EditText tvValue;

    public LBEditCell(Context context, ColumnRowDescriptor rowDescriptor) {
        super(context, rowDescriptor);

    }

    @Override
    protected int getResource() {
        return R.layout.cell_edit;
    }

    @Override
    protected void init() {
        super.init();
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvValue = (EditText) findViewById(R.id.tvValue);

        // Password-type columns get a different input type on the value field; every other column
        // keeps the layout's input type.
        if (ControlType.LBPasswordElement.name().equals(getColumn().getType())) {
            tvValue.setInputType(129);
        }
        // Only enabled columns get the watcher, so a disabled field never writes back into the
        // column; disabled fields are greyed with the view color instead.
        if (getColumn().isEnabled()) {
            tvValue.addTextChangedListener(this);
        } else {
            tvValue.setEnabled(false);
            tvValue.setTextColor(getResources().getColor(R.color.cellViewColor));
        }

        if (getColumn().isEnabled()) {
            // Focusing the field marks this cell as the form's selected cell, which keeps the form
            // context's selection in step with keyboard focus.
            tvValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        getFormContext().setSelectCell(LBEditCell.this);
                    }
                }
            });
        }
    }

    @Override
    public void update() {
        super.update();
        Column column = getColumn();
        tvTitle.setText(getTitle(column));
        // setText fires onTextChanged. A null value shows as empty text, and the watcher then
        // stores "" back into the column, so setModify(false) below resets the mark set during
        // this.
        tvValue.setText(column.getValue());
        if (tvValue.isFocused()) {
            // The caret moves to the end; defaultString turns a null value into "", so the length
            // is 0 instead of throwing.
            tvValue.setSelection(StringUtils.defaultString(column.getValue()).length());
        }
        setModify(false);
    }

    @Override
    public void onCellSelected(FormContext formContext) {
        super.onCellSelected(formContext);
        if (getColumn().isEnabled()) {
            tvValue.requestFocus();
            tvValue.setSelection(tvValue.getText().length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Comparing with the column first means re-setting the same text, as update does, leaves
        // the cell unmodified; a real edit stores the text, sets column flag 1 and marks the cell
        // modified.
        if (!StringUtils.equals(getColumn().getValue(), s.toString())) {
            getColumn().setValue(s.toString());
            getColumn().setFlag(1, true);
            setModify(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public EditText getEditText() {
        return tvValue;
    }
}
