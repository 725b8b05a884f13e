/*
 * Shows a geocoding column's address and lets the user choose a new one in an address screen.
 * onCellSelected passes the column and starts that screen with request code 1001. onActivityResult
 * stores the returned address model on the column, redraws and reports the value change.
 */
package com.evvirio.bpm.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.form.model.GeoCodingColumn;
import com.evvirio.bpm.main.ViewActivity_;

public class LBGeocodingElementCell extends BaseColumnCell {

    protected TextView tvTitle;
    protected TextView tvValue;

    public LBGeocodingElementCell(Context context, ColumnRowDescriptor rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected void init() {
        super.init();
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvValue = (TextView) findViewById(R.id.tvValue);
        // TYPE_NULL keeps the keyboard from editing the text, so the address changes only through
        // the address screen.
        tvValue.setInputType(EditorInfo.TYPE_NULL);

        if (!getColumn().isEnabled()) {
            tvValue.setTextColor(getResources().getColor(R.color.cellViewColor));
        }
    }

    @Override
    public void update() {
        // The column is read through the row descriptor rather than getColumn, and this update
        // does not call super.update.
        GeoCodingColumn column = (GeoCodingColumn) getRowDescriptor().getValue().getValue();
        tvTitle.setText(getTitle(column));
        GeoCodingColumn.Geoaddress address = column.getGeoaddress();
        // A column without an address shows empty text.
        if (address != null) {
            tvValue.setText(address.getAddress());
        } else {
            tvValue.setText("");
        }
    }

    @Override
    protected int getResource() {
        return R.layout.cell_map;
    }

    @Override
    public void onCellSelected(FormContext formContext) {
        super.onCellSelected(formContext);

        Intent intent = new Intent(formContext.getActivity(), ViewActivity_.class);

        intent.putExtra("column", getColumn());
        intent.putExtra("type", 1);
        intent.putExtra("className", "com.evvirio.bpm.form.event.GeoAddressFragment_");
        formContext.startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the result code is checked; a missing "model" extra gives null, which clears the
        // address, and update then shows empty text.
        if (resultCode == Activity.RESULT_OK) {
            GeoCodingColumn.Geoaddress addr = intent.getParcelableExtra("model");
            GeoCodingColumn column = (GeoCodingColumn) getRowDescriptor().getValue().getValue();
            column.setGeoaddress(addr);
            update();
            onValueChange();
        }
    }
}
