/*
 * Shows a web element as a titled row. Selecting it opens a separate screen that receives the
 * whole column.
 */
package com.evvirio.bpm.form;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.main.ViewActivity_;

/**
 * Apex WebElement 处理类
 */
public class LBWebElementCell extends BaseColumnCell {

    private TextView tvTitle;

    public LBWebElementCell(Context context, ColumnRowDescriptor rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected int getResource() {
        return R.layout.cell_html_web;
    }

    @Override
    protected void init() {
        super.init();
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        // The background always uses the enabled style, whatever the column's own enabled flag is.
        updateBackground(true);
    }

    @Override
    public void update() {
        super.update();
        tvTitle.setText(getTitle(getColumn()));
    }

    @Override
    public void onCellSelected(FormContext formContext) {
        super.onCellSelected(formContext);
        // The screen is opened whether or not the column is enabled. It gets the column itself,
        // type 1 and the web element fragment's class name.
        Intent intent = new Intent(getFormContext().getActivity(), ViewActivity_.class);
        intent.putExtra("column", getColumn());
        intent.putExtra("type", 1);
        intent.putExtra("className", "com.evvirio.bpm.form.event.WebElementFragment_");
        // Started without a result request, so nothing the screen does is written back through
        // this cell.
        getFormContext().startActivity(intent);
    }
}
