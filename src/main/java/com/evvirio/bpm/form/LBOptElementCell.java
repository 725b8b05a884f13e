/*
 * Single-option cell showing the chosen option's display text, an optional second line, and a
 * detail button when the option is linked. Tapping an enabled cell opens a search screen for one
 * choice under FormContext.REQUEST_OPTSEARCH, passing the current value. onActivityResult stores
 * the returned value and display text in the column, redraws and reports the change. The detail
 * button looks up the column's object name with its current value.
 */
package com.evvirio.bpm.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.utils.F;
import com.evvirio.bpm.form.event.DataServer;
import com.evvirio.bpm.form.event.OptSearchActivity_;
import com.evvirio.bpm.form.model.Column;
import com.evvirio.bpm.form.model.OptColumn;

import org.apache.commons.lang.StringUtils;

public class LBOptElementCell extends BaseColumnCell implements OnClickListener {

	private TextView tvTitle;
	private TextView tvDisplayValue;

	private TextView tvSubDisplayValue;

	private ImageView ivArrow;
	private ImageButton ibObjectDetail;

	private DataServer mDataServer;

	public LBOptElementCell(Context context, ColumnRowDescriptor rowDescriptor) {
		super(context, rowDescriptor);
	}

	@Override
	protected void init() {
		super.init();
		mDataServer = new DataServer();
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvDisplayValue = (TextView) findViewById(R.id.tvDisplayValue);
		tvSubDisplayValue = (TextView) findViewById(R.id.tvSubDisplayValue);
		ivArrow = (ImageView) findViewById(R.id.ivArrow);
		ibObjectDetail = (ImageButton) findViewById(R.id.ibObjectDetail);
		// The cell itself handles detail-button clicks in onClick.
		ibObjectDetail.setOnClickListener(this);
		// Read-only columns show their display value in the view colour.
		if (!getColumn().isEnabled()) {
			tvDisplayValue.setTextColor(ContextCompat.getColor(getContext(),R.color.cellViewColor));
		}
		updateBackground(getColumn().isEnabled());
	}

	@Override
	protected int getResource() {
		return R.layout.cell_opt;
	}

	@Override
	public void update() {
		super.update();
		OptColumn column = (OptColumn) getColumn();
		tvTitle.setText(getTitle(column));
		String displayValue = column.getDisplayValue();
		String subDisplayValue = column.getSubDisplayValues();
		tvDisplayValue.setText(displayValue);
		// The second line is hidden when there is no sub display text, so it leaves no blank row.
		if (StringUtils.isEmpty(subDisplayValue)) {
			tvSubDisplayValue.setVisibility(View.GONE);
		} else {
			tvSubDisplayValue.setText(subDisplayValue);
			tvSubDisplayValue.setVisibility(View.VISIBLE);
		}
		// Detail is offered only when the column has a link type and a non-empty value, since the
		// lookup needs both.
		ibObjectDetail.setVisibility(!TextUtils.isEmpty(column.getLinkType()) && !StringUtils.isEmpty(column.getValue())
				? View.VISIBLE : View.GONE);
		ivArrow.setVisibility(column.isEnabled() ? View.VISIBLE : View.GONE);

	}

	@Override
	// 当View被点击时，得到Request要取得的URL信息
	public void onCellSelected(FormContext formContext) {
		// The column is read through the row descriptor here, not through getColumn.
		Column column = getRowDescriptor().getValue().getValue();
		if (column.isEnabled()) {
			String url = formContext.getFormObject().getActionUrl();
			// Adds the encoded column key and event name and asks for the first page of results.
			url += "&Column=" + F.encode(column.getKey()) + "&Control=0" + "&EVENT_SOURCE=" + column.getEventName()
					+ "&pageNo=1";

			Intent intent = new Intent(formContext.getActivity(), OptSearchActivity_.class);
			intent.putExtra("url", url);
			intent.putExtra("value", column.getValue());
			intent.putExtra("title", column.getTitle());
			// single=true asks the search screen to return one choice.
			intent.putExtra("single", true);
			// Request code REQUEST_OPTSEARCH must match the check in onActivityResult.
			formContext.startActivityForResult(intent, FormContext.REQUEST_OPTSEARCH);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Applied only for this request code, a successful result, and an intent that carries a
		// "value" extra.
		if (requestCode == FormContext.REQUEST_OPTSEARCH && resultCode == Activity.RESULT_OK && intent != null
				&& intent.hasExtra("value")) {
			String value = intent.getStringExtra("value");
			OptColumn column = (OptColumn) getColumn();
			column.setValue(value);
			// If the result has no "display" extra, getStringExtra returns null and the display
			// value is set to null.
			String dispaly = intent.getStringExtra("display");
			column.setDisplayValue(dispaly);
			// Redraw first so the text and detail button match the new value before listeners are
			// told.
			update();
			onValueChange();
		}
	}

	@Override
	public void onClick(View v) {
		OptColumn column = (OptColumn) getColumn();
		// Uses the column's current value, which update ensures is non-empty whenever this button
		// is visible.
		showObjectDetail(column.getObjectName(), column.getValue());
	}
}
