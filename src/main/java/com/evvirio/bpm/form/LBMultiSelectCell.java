/*
 * Multi-select cell that shows the chosen entries as one "|"-joined line of labels and opens a
 * selection screen when an enabled cell is tapped. The whole column is passed to that screen under
 * request code FormContext.REQUEST_MULTISELECT. onActivityResult replaces the column's selected
 * values with the returned strings, refreshes the text and reports the change. getItemDes turns
 * selected values into labels by position in the column's values list.
 */
package com.evvirio.bpm.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.form.event.MultiSelectActivity;
import com.evvirio.bpm.form.model.Column;
import com.evvirio.bpm.form.model.MultiSelectColumn;

import java.util.ArrayList;

public class LBMultiSelectCell extends BaseColumnCell {

	protected TextView tvTitle;
	protected TextView tvValue;
	private ImageView ivArrow;

	public LBMultiSelectCell(Context context, ColumnRowDescriptor rowDescriptor) {
		super(context, rowDescriptor);
	}

	@Override
	protected int getResource() {
		return R.layout.cell_multi_select;
	}

	@Override
	protected void init() {
		super.init();

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvValue = (TextView) findViewById(R.id.tvValue);
		ivArrow = (ImageView) findViewById(R.id.ivArrow);
		// Read-only columns show their value in the view colour.
		if (!getColumn().isEnabled()) {
			tvValue.setTextColor(getResources().getColor(R.color.cellViewColor));
		}
		updateBackground(getColumn().isEnabled());
	}

	@Override
	public void update() {
		super.update();
		Column column = getColumn();
		tvTitle.setText(getTitle(column));
		tvValue.setText(getItemDes());
		ivArrow.setVisibility(column.isEnabled() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onCellSelected(FormContext formContext) {
		super.onCellSelected(formContext);
		MultiSelectColumn column = (MultiSelectColumn) getColumn();
		if (column.isEnabled()) {
			Intent intent = new Intent();
			intent.setClass(formContext.getActivity(), MultiSelectActivity.class);
			// The entire column goes to the selection screen, so it can show every choice and the
			// current selection.
			intent.putExtra("column", column);
			formContext.startActivityForResult(intent, FormContext.REQUEST_MULTISELECT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only a successful multi-select result that carries a "values" extra is applied.
		if (requestCode == FormContext.REQUEST_MULTISELECT && resultCode == Activity.RESULT_OK
				&& intent.hasExtra("values")) {
			ArrayList<String> values = intent.getStringArrayListExtra("values");
			MultiSelectColumn column = (MultiSelectColumn) getColumn();
			// Refilled in place so the column keeps the same selected-values list.
			column.getSelectedValues().clear();
			column.getSelectedValues().addAll(values);
			// Only the value text is redrawn here, since the title and arrow do not change with
			// the selection.
			tvValue.setText(getItemDes());
			onValueChange();
		}
	}

	/**
	 * Looks up each selected value's index in getValues() and takes the label at that same index
	 * in getItems(). With values [a,b,c], items [X,Y,Z] and selection [c,a] the result is "Z|X".
	 * Values not found, or whose index has no label, are skipped; no selection yields "".
	 */
	public String getItemDes() {
		MultiSelectColumn column = (MultiSelectColumn) getColumn();

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < column.getSelectedValues().size(); i++) {
			String value = column.getSelectedValues().get(i);
			int index = column.getValues().indexOf(value);
			if(index != -1 && index < column.getItems().size()){
				sb.append(column.getItems().get(index));
				sb.append("|");
			}
		}
		// Drops the trailing "|" added after the last label; an empty builder is returned as "".
		return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : sb.toString();
	}
}
