/*
 * Edits a form, posts it to the form's action URL and returns what the server answered. The left
 * button cancels with RESULT_CANCELED. The right button validates and, if there is no error, sends
 * FormServer.buildFormParams, adding responseForm=true when the caller asked for it. The HTTP
 * callback turns the JSON reply into a "submitHypotObj" event that onEventMainThread reads; every
 * other event goes to the base class and the FormLayout. On success the activity finishes with
 * RESULT_OK and the extras formObject, id, record and type.
 */
package com.evvirio.bpm.form.event;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.http.BaseResponseHandler;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.form.FormInterface;
import com.evvirio.bpm.form.FormServer;
import com.evvirio.bpm.form.dao.FormDao;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.form.view.FormLayout;
import com.evvirio.bpm.helper.AppSession;

import okhttp3.Headers;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;

@EActivity(resName = "form_hypotobj_edit")
public class HypotObjEditActivity extends BaseFragmentActivity
        implements LBNavigatorTitle.MenuLeftClick, LBNavigatorTitle.MenuRightClick, FormInterface {

    @Extra("formObject")
    public FormObject formObject;

    @ViewById(resName = "form")
    public FormLayout formLayout;

    @Extra("responseForm")
    public boolean responseForm;

    @Extra("type")
    public int type;

    @AfterViews
    public void afterViews() {
        mNavigatorTitle.setLeftBtnText(R.string.cancel, this);
        mNavigatorTitle.setRightBtnText(R.string.ok, this);
        mNavigatorTitle.setTitle(formObject.getTitle());
        // The layout gets this activity as its FormInterface and can replace formObject through
        // setFormObject.
        formLayout.setup(formObject, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        formLayout.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onEventMainThread(EventData event) {
        // Submit answers are handled only here and never reach the base class or the form layout.
        if (event.getOp().equals("submitHypotObj")) {
            boolean success = (Boolean) event.get("success");
            if (success) {
                showMessage((String) event.get("message"));
                FormObject formObject = (FormObject) event.get("result");
                Intent intent = new Intent();
                // formObject and id are added only if the server sent "form" and "id". record is
                // always put, and is null when data did not hold exactly one item.
                if (formObject != null) {
                    intent.putExtra("formObject", formObject);
                }
                if (event.get("id") != null) {
                    intent.putExtra("id", (String) event.get("id"));
                }
                intent.putExtra("record", (String) event.get("data"));
                // type goes back unchanged from the extra that started this activity.
                intent.putExtra("type", type);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                showError((String) event.get("message"));
            }
        } else {
            super.onEventMainThread(event);
            formLayout.onEventMainThread(event);
        }
    }

    @Override
    public void onMenuLeftClick(View v) {
        // The cancel result is set before onBackPressed ends the screen.
        setResult(Activity.RESULT_CANCELED);
        onBackPressed();
    }

    @Override
    public void onMenuRightClick(View v) {
        submitForm();
    }

    public void submitForm() {
        String error = formObject.validateForm();
        if (StringUtils.isNotEmpty(error)) {
            showError(error);
        } else {
            // Parameters are built only after validation passes, so an invalid form never reaches
            // the server.
            RequestParams params = FormServer.buildFormParams(formObject);
            if (responseForm) {
                params.add("responseForm", "true");
            }
            HttpServer httpServer = AppSession.getInstance().getHttpServer();
            httpServer.post(formObject.getActionUrl(), params, new BaseResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String responseString) {
                    JSONObject json = JSONObject.parseObject(responseString);

                    EventData data = new EventData("submitHypotObj");
                    // success and message are read even on failure, so a rejected submit still
                    // shows the server's message.
                    boolean success = json.getBooleanValue("success");
                    String message = json.getString("message");
                    if (json.containsKey("form")) {
                        JSONObject jsStrings = json.getJSONObject("form");

                        FormObject formObject = FormDao.parserForm(jsStrings);

                        data.put("result", formObject);
                    }
                    if (json.containsKey("data")) {
                        JSONArray array = json.getJSONArray("data");
                        // Only a single-row data array becomes the record string; an empty array
                        // or several rows leave it out.
                        if (array.size() == 1) {
                            data.put("data", array.getJSONObject(0).toJSONString());
                        }
                    }
                    if (json.containsKey("id")) {
                        data.put("id", json.getString("id"));
                    }
                    data.put("success", success);
                    data.put("message", message);
                    // Posting hands the result from the HTTP callback over to onEventMainThread.
                    EventHelper.post(data);
                }
            });
        }
    }

    @Override
    public void setFormObject(FormObject formObject) {
        this.formObject = formObject;
    }
}
