/*
 * Loads call records from CallInfoService once the views are bound, reverses them, keeps at most
 * the first 100 and shows them through CallRecycleAdapter. Tapping a row finishes with RESULT_OK
 * and a "column" extra that holds the number as JSON. The back button finishes with
 * RESULT_CANCELED.
 */
package com.evvirio.bpm.im;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.im.adapter.CallRecycleAdapter;
import com.evvirio.bpm.im.model.CallInfo;
import com.evvirio.bpm.im.widget.LBRecycleView;
import com.evvirio.bpm.im.widget.PullToRefreshLayout;
import com.evvirio.bpm.im.widget.RestoreListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "bpm_group_member")
public class CallListActivity extends BaseFragmentActivity {
    private CallRecycleAdapter callRecycleAdapter;
    @ViewById(R.id.pullLayout)
    public PullToRefreshLayout pullLayout;

    @Extra("title")
    public String title;
    @ViewById(resName = "mRecyclerView")
    public LBRecycleView lbRecycleView;
    @ViewById(resName = "loadmore_view")
    public View loadView;
    private List<CallInfo> infos = new ArrayList<CallInfo>();

    @AfterViews
    public void afterViews() {
        // A refresh listener is attached, but pulling is disabled in both directions and the
        // load-more footer is hidden, so the list is filled only once, in initView.
        pullLayout.setOnRefreshListener(new RestoreListener());
        lbRecycleView.setCanPullUp(false);
        lbRecycleView.setCanPullDown(false);
        loadView.setVisibility(View.GONE);
        mNavigatorTitle.setTitle(title);
        mNavigatorTitle.setLeftBtnDrawable(R.drawable.back, new LBNavigatorTitle.MenuLeftClick() {
            @Override
            public void onMenuLeftClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        initView();
    }

    private void initView() {
        infos = CallInfoService.getCallInfo(this);
        Collections.reverse(infos);
        // For example, 150 records after reversal keep positions 0 to 99, which are the last 100
        // of the original order. 30 records stay 30, and an empty list gives an empty subList. The
        // result is a view backed by the reversed list.
        infos = infos.subList(0, infos.size() <= 100 ? infos.size() : 100);
        callRecycleAdapter = new CallRecycleAdapter(this, infos);
        lbRecycleView.setLayoutManager(new LinearLayoutManager(this));
        lbRecycleView.setAdapter(callRecycleAdapter);
        callRecycleAdapter.setOnItemClickListener(new CallRecycleAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position, CallInfo model) {
                Intent intent = new Intent();
                JSONObject callJs = new JSONObject();
                callJs.put("phoneNumber", model.number);
                // The caller gets the number as a JSON object string under the key phoneNumber,
                // read from the "column" extra.
                intent.putExtra("column", callJs.toJSONString());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }
}
