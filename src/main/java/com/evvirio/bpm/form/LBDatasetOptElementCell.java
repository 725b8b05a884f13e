/*
 * Replaces the inherited option picker with a dataset selection screen. Selecting an enabled cell
 * starts DatasetSelectActivity_ with a first-page query URL for the column, and the value and
 * display text it returns are written into the option column.
 */
package com.evvirio.bpm.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evvirio.bpm.common.utils.F;
import com.evvirio.bpm.form.event.DatasetSelectActivity_;
import com.evvirio.bpm.form.model.Column;
import com.evvirio.bpm.form.model.OptColumn;

//option select
public class LBDatasetOptElementCell extends LBOptElementCell {

    public LBDatasetOptElementCell(Context context, ColumnRowDescriptor rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    public void onCellSelected(FormContext formContext) {
        Column column = (Column) getRowDescriptor().getValue().getValue();
        // A disabled column ignores selection entirely.
        if (column.isEnabled()) {
            String url = formContext.getFormObject().getActionUrl();
            // Control=0 and the column's own event name go on the query, and the current value is
            // passed so the screen can show it.
            url += "&Column=" + F.encode(column.getKey()) + "&Control=0&EVENT_SOURCE=" + column.getEventName() + "&pageNo=1";
            Intent intent = new Intent(formContext.getActivity(), DatasetSelectActivity_.class);
            intent.putExtra("url", url);
            intent.putExtra("value", column.getValue());
            intent.putExtra("title", column.getTitle());
            formContext.startActivityForResult(intent, 1001);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && intent != null) {
            // A result without a value is ignored; a missing display extra sets the display value
            // to null.
            if (intent.hasExtra("value")) {
                String value = intent.getStringExtra("value");
                OptColumn column = (OptColumn) getColumn();
                column.setValue(value);
                String dispaly = intent.getStringExtra("display");
                column.setDisplayValue(dispaly);
                // The view is refreshed before onValueChange, so listeners see the cell already
                // showing the new value.
                update();
                onValueChange();
            }
        }
    }

}
