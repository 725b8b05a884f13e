/*
 * Shows a query form and returns its outcome to the caller. afterView wires the title bar and
 * passes formObject to the FormLayout, which can later replace it through setFormObject. The query
 * button validates the form first. Only a form with no error message shows the loading dialog and
 * is sent through FormServer. The answer comes back as a "queryList" event on the main thread. On
 * success, the event's "model" string is returned with RESULT_OK and the screen closes. Back and
 * the left menu simply finish without a result.
 */
package com.evvirio.bpm.form.event;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.common.widget.dialog.WrapDialogFragment;
import com.evvirio.bpm.form.FormInterface;
import com.evvirio.bpm.form.FormServer;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.form.view.FormLayout;
import com.evvirio.bpm.model.RetModel;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;

@EActivity(resName = "fragment_query")
public class EventQueryActivity extends BaseFragmentActivity implements
		View.OnClickListener, FormInterface, LBNavigatorTitle.MenuLeftClick {

	@Extra("formObject")
	public FormObject formObject;

	@ViewById(resName = "btnQuery")
	public Button btnQuery;

	@ViewById(resName = "form")
	public FormLayout formLayout;

	private FormServer mFormServer;

	@AfterViews
	public void afterView() {
		// Created first so doQuery has a server once the button listener below is attached.
		mFormServer = new FormServer();
		mNavigatorTitle.setTitle(formObject.getTitle());
		mNavigatorTitle.setLeftBtnDrawable(R.drawable.back, this);
		formLayout.setup(formObject, this);

		btnQuery.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnQuery) {
			doQuery();
		}
	}

	@Override
	public void onEventMainThread(EventData event) {
		super.onEventMainThread(event);
		// The loading dialog is dismissed for every event this activity receives, not only for
		// "queryList".
		dismissDialogFragment(WrapDialogFragment.LOADING);
		if (event.getOp().equals("queryList")) {
			RetModel model = (RetModel) event.get("result");
			// A failed query keeps the screen open with the server's message, so the user can
			// change the form and query again.
			if (model.isSuccess()) {
				Intent it = new Intent();
				it.putExtra("model", (String) event.get("model"));
				setResult(Activity.RESULT_OK, it);
				finish();
			} else {
				showError(model.getMessage());
			}
		}
	}

	public void doQuery() {
		String error = formObject.validateForm();
		if (StringUtils.isNotEmpty(error)) {
			showError(error);
		} else {
			showDialogFragment(WrapDialogFragment.LOADING);
			mFormServer.queryForm(formObject);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each result is passed to the form layout after the base class has handled it.
		formLayout.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onMenuLeftClick(View v) {
		finish();
	}

	@Override
	public void setFormObject(FormObject formObject) {
		this.formObject = formObject;
	}

}
