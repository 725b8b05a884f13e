/*
 * Phone-number field that edits the column's value and offers dial and SMS shortcuts for it. For
 * enabled columns, every text edit that differs from the stored value is written to the column and
 * marks the cell modified. Focus hides the shortcuts and registers this cell as the form's
 * selected cell; losing focus shows them again. Both shortcuts open system screens with the
 * current number and do nothing when it is empty.
 */
package com.evvirio.bpm.form;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.form.model.Column;

import org.apache.commons.lang.StringUtils;

public class LBPhoneCell extends BaseEditTextColumnCell implements TextWatcher, OnClickListener, View.OnFocusChangeListener {

	private TextView tvTitle;
	private EditText tvValue;
	private ImageView ivPhone;
	private ImageView ivSms;

	public LBPhoneCell(Context context, ColumnRowDescriptor rowDescriptor) {
		super(context, rowDescriptor);
	}

	@Override
	protected int getResource() {
		return R.layout.cell_phone;
	}

	@Override
	protected void init() {
		super.init();
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvValue = (EditText) findViewById(R.id.tvValue);
		ivPhone = (ImageView) findViewById(R.id.ivPhone);
		ivSms = (ImageView) findViewById(R.id.ivSms);
		ivPhone.setOnClickListener(this);
		ivSms.setOnClickListener(this);
		// Listeners are attached only when editable; read-only columns get a disabled field in the
		// view colour.
		if (getColumn().isEnabled()) {
			tvValue.addTextChangedListener(this);
			tvValue.setOnFocusChangeListener(this);
		} else {
			tvValue.setEnabled(false);
			tvValue.setTextColor(getResources().getColor(R.color.cellViewColor));
		}
	}

	@Override
	public void update() {
		super.update();
		Column column = getColumn();
		tvTitle.setText(getTitle(column));
		tvValue.setText(column.getValue());
		// setText can trigger afterTextChanged, which finds the text equal to the value and so
		// changes nothing; the flag is then cleared so freshly loaded data counts as unmodified.
		setModify(false);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Guards against writing back and flagging a change when the text already equals the
		// stored value.
		if (!StringUtils.equals(s.toString(), getColumn().getValue())) {
			getColumn().setValue(s.toString());
			setModify(true);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == ivPhone) {
			callPhone();
		} else if (v == ivSms) {
			callSms();
		}
	}

	/**
	 * 打开拨号界面
	 */
	private void callPhone() {
		String phoneNumber = getColumn().getValue();
		// An empty or null number means there is nothing to dial, so no intent is sent.
		if (StringUtils.isEmpty(phoneNumber)) {
			return;
		}
		Uri uri = Uri.parse("tel:" + phoneNumber);
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		getFormContext().startActivity(intent);
	}

	/**
	 * 发送短信
	 */
	private void callSms() {
		String phoneNumber = getColumn().getValue();
		if (StringUtils.isEmpty(phoneNumber)) {
			return;
		}
		Uri uri = Uri.parse("smsto:" + phoneNumber);
		// ACTION_SENDTO with an "smsto:" URI opens a messaging screen addressed to the number.
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		getFormContext().startActivity(intent);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// While the field has focus the shortcuts are hidden, and this cell becomes the form's
		// selected cell.
		if (hasFocus) {
			ivPhone.setVisibility(View.GONE);
			ivSms.setVisibility(View.GONE);
			getFormContext().setSelectCell(this);
		} else {
			ivPhone.setVisibility(View.VISIBLE);
			ivSms.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public EditText getEditText() {
		return tvValue;
	}
}
