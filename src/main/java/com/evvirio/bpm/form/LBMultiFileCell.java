/*
 * Shows a multi-file column as a title and a file count, opens a file list screen on selection,
 * then takes back the file list it returns. onCellSelected passes the files, a delete URL and the
 * enabled flag to that screen under request 1002. onActivityResult replaces the column's file
 * items in place, redraws and reports the change.
 */
package com.evvirio.bpm.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.form.model.MultiFileColumn;
import com.evvirio.bpm.main.ViewActivity_;

import java.util.ArrayList;

public class LBMultiFileCell extends BaseColumnCell {
    private TextView tvTitle;
    private TextView tvValue;
    private ImageView ivAdd;

    public LBMultiFileCell(Context context, ColumnRowDescriptor rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected int getResource() {
        // Uses the same layout as the single-file cell.
        return R.layout.cell_file;
    }

    @Override
    protected void init() {
        super.init();
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvValue = (TextView) findViewById(R.id.tvValue);

        if (!getColumn().isEnabled()) {
            tvValue.setTextColor(ContextCompat.getColor(getContext(), R.color.cellViewColor));
        }

        // The background is always drawn as enabled; only the text color marks a disabled column.
        updateBackground(true);
    }

    @Override
    public void update() {
        super.update();
        MultiFileColumn column = (MultiFileColumn) getColumn();
        tvTitle.setText(column.getTitle());
        // The count from getFileItemsSize is formatted into a fixed label.
        tvValue.setText(String.format("共%s个文件", column.getFileItemsSize()));
    }

    @Override
    public void onCellSelected(FormContext formContext) {
        super.onCellSelected(formContext);

        MultiFileColumn column = (MultiFileColumn) getColumn();
        // Example: action URL "a?x=1" and key "f" give
        // "a?x=1&Column=f&EVENT_SOURCE=SwfDeleteAttach"; the screen opens for disabled columns
        // too, with "enable" set to false.
        String url = String.format("%s&Column=%s&EVENT_SOURCE=%s", getFormContext().getFormObject().getActionUrl
            (), getColumn().getKey(), "SwfDeleteAttach");
        Intent intent = new Intent(getContext(), ViewActivity_.class);
        intent.putExtra("url", url);
        intent.putParcelableArrayListExtra("values", column.getFileItems());
        intent.putExtra("title", column.getTitle());
        intent.putExtra("enable", column.isEnabled());
        intent.putExtra("downloadUrl", column.getFileUrl());
        intent.putExtra("column", column);
        intent.putExtra("actionUrl", getFormContext().getFormObject().getActionUrl());
        intent.putExtra("type", 1);
        intent.putExtra("className", "com.evvirio.bpm.form.event.MultiFileFragment_");
        getFormContext().startActivityForResult(intent, 1002);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // The item list is cleared in place, so a null "values" extra leaves the column with no
        // file items.
        if (intent != null && requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            ArrayList<MultiFileColumn.FileItem> items = intent.getParcelableArrayListExtra("values");
            MultiFileColumn column = (MultiFileColumn) getColumn();
            column.getFileItems().clear();
            if (items != null) {
                column.getFileItems().addAll(items);
            }
            update();
            onValueChange();
        }
    }
}
