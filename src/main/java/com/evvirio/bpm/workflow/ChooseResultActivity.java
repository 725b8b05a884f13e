/*
 * Lets the user check a next-step result in a list and returns it to the caller. The ChooseResult
 * extra supplies the title, the options given to ChooseResultAdapter and the action url. Row taps
 * are passed to the adapter, which tracks the checked value. OK returns RESULT_OK with url and
 * value extras once a value is checked and shows an error otherwise; Cancel just finishes.
 */
package com.evvirio.bpm.workflow;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.workflow.adapter.ChooseResultAdapter;
import com.evvirio.bpm.workflow.model.ChooseResult;
import com.evvirio.bpm.workflow.server.WorkFlowServer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;

@EActivity(R.layout.activity_choose_result)
public class ChooseResultActivity extends BaseFragmentActivity implements LBNavigatorTitle.MenuLeftClick, LBNavigatorTitle.MenuRightClick, AdapterView.OnItemClickListener {

    @Extra("model")
    public ChooseResult model;

    @ViewById(R.id.lvChooseResult)
    public ListView lvChooseResult;

    /**
     * Runs after AndroidAnnotations has injected the extra and views, so model must be non-null
     * here.
     */
    @AfterViews
    public void afterViews() {
        mWorkServer = new WorkFlowServer();

        mNavigatorTitle.setTitle(model.getTitle());
        mNavigatorTitle.setLeftBtnText(R.string.cancel, this);
        mNavigatorTitle.setRightBtnText(R.string.ok, this);

        mAdapter = new ChooseResultAdapter(this, model.getResults());
        lvChooseResult.setAdapter(mAdapter);
        lvChooseResult.setOnItemClickListener(this);
    }

    //单选,多选
    private ChooseResultAdapter mAdapter;

    @Override
    public void onMenuRightClick(View view) {
        // isBlank is true for null, empty or whitespace-only values, so nothing checked means an
        // error and the activity stays open.
        if( StringUtils.isBlank(mAdapter.getCheckValue()) ){
            showError("你需要选择下一活动");
        }else {

            // The caller sends the chosen value to the action url.
            Intent data = new Intent();
            data.putExtra("url", model.getActionUrl());
            data.putExtra("value", mAdapter.getCheckValue());
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onMenuLeftClick(View view) {
        // Finishing without setResult gives the caller RESULT_CANCELED.
        finish();
    }

    private WorkFlowServer mWorkServer;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The adapter works out the choice from the tapped row view, not from the position.
        mAdapter.setCheck(view);
    }
}
