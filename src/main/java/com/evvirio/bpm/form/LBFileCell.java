/*
 * Shows a file column as a title and its file name, and on selection opens a viewer activity for
 * the file, then takes back the file state and name it returns. onCellSelected starts the viewer
 * through the form context with REQUEST_VIEWFILE. onActivityResult accepts only that request code,
 * an OK result and an intent carrying a column extra.
 */
package com.evvirio.bpm.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.form.model.FileColumn;
import com.evvirio.bpm.main.ViewActivity_;

import org.apache.commons.lang.StringUtils;

public class LBFileCell extends BaseColumnCell {
    private TextView tvTitle;
    private TextView tvValue;

    public LBFileCell(Context context, ColumnRowDescriptor rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected int getResource() {
        return R.layout.cell_file;
    }

    @Override
    protected void init() {
        super.init();
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvValue = (TextView) findViewById(R.id.tvValue);

        // The background is always drawn as enabled, whatever the column's enabled flag.
        updateBackground(true);
    }

    @Override
    public void update() {
        super.update();
        FileColumn column = (FileColumn) getColumn();
        tvTitle.setText(getTitle(getColumn()));
        // defaultString shows empty text when the column has no file name.
        tvValue.setText(StringUtils.defaultString(column.getFilename()));
    }

    @Override
    public void onCellSelected(FormContext formContext) {
        super.onCellSelected(formContext);

        FileColumn column = (FileColumn) getColumn();
        // The viewer gets the column itself plus the form's action URL; className names the
        // fragment the viewer activity shows.
        Intent intent = new Intent(getFormContext().getActivity(), ViewActivity_.class);
        intent.putExtra("column", column);
        intent.putExtra("title", column.getTitle());

        intent.putExtra("actionUrl", formContext.getFormObject().getActionUrl());
        intent.putExtra("single", true);
        intent.putExtra("type", 1);
        intent.putExtra("className", "com.evvirio.bpm.form.event.FileViewFragment_");
        // Request code REQUEST_VIEWFILE must match the check in onActivityResult.
        getFormContext().startActivityForResult(intent, FormContext.REQUEST_VIEWFILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (intent != null && requestCode == FormContext.REQUEST_VIEWFILE && resultCode == Activity.RESULT_OK) {
            if (intent.hasExtra("column")) {
                FileColumn fColumn = intent.getParcelableExtra("column");
                FileColumn column = (FileColumn) getColumn();

                // State and name are copied into this cell's column only when the returned state
                // differs, and the paint style is then chosen from the new state.
                if (fColumn.getFileState() != column.getFileState()) {
                    column.setFileState(fColumn.getFileState());
                    column.setFilename(fColumn.getFilename());

                    // file state 2: strike the file name through
                    if (column.getFileState() == 2) {
                        // setFlags replaces all paint flags, so this leaves only strike-through,
                        // and the else branch leaves only anti-aliasing.
                        tvValue.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        tvValue.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                    }
                }
                // The shown text always follows the returned file name, whether or not the column
                // itself was updated above.
                tvValue.setText(StringUtils.defaultString(fColumn.getFilename()));
            }
        }
    }
}
