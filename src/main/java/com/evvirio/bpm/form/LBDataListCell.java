/*
 * Shows a data list column as a title and a record count. Selecting it opens DataListActivity_
 * with a first-page list URL for the column and the current form object, under
 * FormContext.RQUEST_HYPOT. A returned form object or set of columns is merged back into the form,
 * and a returned count replaces both the shown and the stored record count.
 */
package com.evvirio.bpm.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.utils.F;
import com.evvirio.bpm.form.event.DataListActivity_;
import com.evvirio.bpm.form.model.DataListColumn;
import com.evvirio.bpm.form.model.FormObject;

public class LBDataListCell extends BaseColumnCell {

    private TextView tvRecordCount;
    private TextView tvTitle;

    public LBDataListCell(Context context, ColumnRowDescriptor rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected void init() {
        super.init();
        tvRecordCount = (TextView) findViewById(R.id.tvRecordCount);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        // The background is always drawn in its enabled style, whatever the column's enabled flag
        // says.
        updateBackground(true);
    }

    @Override
    protected int getResource() {
        return R.layout.cell_datalist;
    }



    @Override
    public void update() {
        DataListColumn column = (DataListColumn) getColumn();
        int count = column.getRecordCount();
        // Only the stored count is shown; the list itself is loaded by the activity opened on
        // selection.
        tvRecordCount.setText(String.valueOf(count));
        tvTitle.setText(getTitle(column));
    }

    @Override
    public void onCellSelected(FormContext formContext) {
        Intent intent = new Intent();
        intent.setClass(formContext.getActivity(), DataListActivity_.class);
        intent.putExtra("column", getColumn());
        String url = formContext.getFormObject().getActionUrl();
        // The parameters are appended with a leading "&", so the action URL must already carry a
        // query string. The list starts at page 1 with event source ListHypotData.
        url += "&Column=" + F.encode(getColumn().getKey()) + "&EVENT_SOURCE=ListHypotData&pageNo=1";
        intent.putExtra("url", url);
        // Both the plain action URL and the form object are passed, so the list screen can send
        // back updated form data.
        intent.putExtra("formUrl",formContext.getFormObject().getActionUrl());
        intent.putExtra("formObject",formContext.getFormObject());
        formContext.startActivityForResult(intent, FormContext.RQUEST_HYPOT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FormContext.RQUEST_HYPOT && resultCode == Activity.RESULT_OK) {
            // With updateColumns true, only the columns are replaced; otherwise the whole form is
            // reset from the returned object. The returned columns hold the count the list
            // started with, so the new count is set after them.
            if(intent.hasExtra("formObject")){
                boolean updateColumns = intent.getBooleanExtra("updateColumns",false);
                FormObject formObject= intent.getParcelableExtra("formObject");
                if(updateColumns){
                    // As for the form's own events, the form object, which is what the form submits,
                    // takes the changed columns too.
                    getFormContext().updateColumns(FormUtil.getUpdateColumns(getFormContext().getFormObject(),
                            formObject.getAllColumn()));
                }else {
                    getFormContext().resetForm(formObject);
                }
            }
            if(intent.hasExtra("count")) {
                DataListColumn column = (DataListColumn) getColumn();
                // The fallback is never used here, since hasExtra was checked first.
                int count = intent.getIntExtra("count", column.getRecordCount());
                tvRecordCount.setText(String.valueOf(count));
                column.setRecordCount(count);
                // The count is stored before onValueChange, so listeners read the new value.
                onValueChange();
            }
        }
    }

}
