/*
 * Shows a titled toggle for a column whose value is stored as the string "true" or "false". update
 * reads that value, and an enabled toggle writes each change back and notifies the form.
 */
package com.evvirio.bpm.form;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.form.model.Column;

/**
 * <h1>Boolean</h1>
 * <p/>
 * <p>this is cell for showing Boolean enable and unable</p>
 */

public class LBBooleanCell extends BaseColumnCell implements CompoundButton.OnCheckedChangeListener {
    protected TextView tvTitle;
    private ToggleButton toggleButton;

    public LBBooleanCell(Context context, ColumnRowDescriptor rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected void init() {
        super.init();
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        toggleButton = (ToggleButton) findViewById(R.id.toggleButton);

        // 未启用不可操作
        if (getColumn().isEnabled()) {
            toggleButton.setOnCheckedChangeListener(this);
        } else {
            // Disabled cells get a disabled toggle and no listener, so the column value cannot
            // change from here.
            toggleButton.setEnabled(false);
        }
    }

    @Override
    protected int getResource() {
        return R.layout.cell_boolean;
    }


    @Override
    public void update() {
        Column column = getColumn();
        tvTitle.setText(getTitle(column));
        // Only the exact string "true" checks the toggle; null, empty or any other text shows it
        // as off.
        toggleButton.setChecked("true".equals(column.getValue()));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stored as String.valueOf, so the value is always lowercase "true" or "false", which
        // update reads back consistently.
        getColumn().setValue(String.valueOf(isChecked));
        onValueChange();
    }
}
