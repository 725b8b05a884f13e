/*
 * Shows a paged, pull-to-refresh list of records for the user to pick one, and returns the chosen
 * record's id and display text as the activity result. The first refresh loads the plain url. The
 * first successful reply is kept as the base layout, which supplies the model, the query form and
 * the action url used for every later page. Replies come back as "loadData" events on the main
 * thread, where they are appended or, on page 1, replace the rows. The search button opens a query
 * screen whose result also replaces the rows.
 */
package com.evvirio.bpm.form.event;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.common.widget.LBSearch;
import com.evvirio.bpm.common.widget.dialog.WrapDialogFragment;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.form.ObjectUILayout;
import com.evvirio.bpm.model.form.Record;
import com.evvirio.bpm.object.server.ObjectDataParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 下拉选多选的明细界面
 */

@EActivity(resName = "event_multselectdata")
public class DatasetSelectActivity extends BaseFragmentActivity implements
		LBListView.OnScrollWaitingListener, PullToRefreshBase.OnRefreshListener<ListView>,
		AdapterView.OnItemClickListener, LBNavigatorTitle.MenuLeftClick, LBNavigatorTitle.MenuRightClick {

    @ViewById(resName = "lvList")
    public LBListView lvList;
    @ViewById(resName = "lbsearch")
    public LBSearch lbSearch;
    @Extra("url")
    public String url;
    @Extra("title")
    public String title;
    @Extra("value")
    public String value;

    private DatasetSelectAdapter mAdapter;
    private DataServer mDataServer;
    private String mActionUrl;
    private FormObject mQueryForm;
    private ObjectUILayout mObjectUI;
    private boolean mLoadMore;

    private void initObjectUI() {
        mQueryForm = mObjectUI.getParameter();
        // Later pages are requested from the layout's own url with loadStore=true appended.
        mActionUrl = mObjectUI.getUrl() + "&loadStore=true";
    }

    @AfterViews
    public void afterView() {
        // The inline search box is hidden; searching goes through the query screen opened by the
        // right title button.
        lbSearch.setVisibility(View.GONE);
        mAdapter = new DatasetSelectAdapter(this,value);
        mNavigatorTitle.setTitle(title);
        mNavigatorTitle.setLeftBtnDrawable(R.drawable.back, this);
        mNavigatorTitle.setRightBtnDrawable(R.drawable.clj_search, this);

        mDataServer = new DataServer();

        lvList.setOnScrollWaitingListener(this);
        lvList.setOnRefreshListener(this);
        lvList.setOnItemClickListener(this);
        lvList.setAdapter(mAdapter);

        initData();
    }

    private void initData() {
        // 可在此启动第一次请求
        lvList.setRefreshing(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row view's tag is read as the Record it shows; the returned value is its id field,
        // and the display text comes from the column the base model names.
        Record data = (Record) view.getTag();
        String display = data.get(mObjectUI.getModel().getDisplayCol());
        String value = data.get("id");

        Intent intent = new Intent();
        intent.putExtra("value", value);
        intent.putExtra("display", display);

        // Activity执行结果
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        mLoadMore = false;
        // Before the first reply there is no layout and so no action url, so the first request
        // goes to the plain url at page 0.
        if (null == mObjectUI) {
            mDataServer.loadData(url);
        } else {
            lvList.resetPage();
            // 隐藏加载更多的view
            lvList.hideFootViewer();
            // Later refreshes restart from the list's reset page and send an empty search key.
            mDataServer.loadSelectMultiOptData(mActionUrl, lvList.getPage(), "");
        }
    }

    @Override
    public void onScrollWaiting(AbsListView view, int scrollState) {
        lvList.showWaiting();
        mLoadMore = true;
        // The next page is loaded; the page number is raised once it comes back.
        mDataServer.loadSelectMultiOptData(mActionUrl, lvList.getPage() + 1, "");
    }

    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);

        // Runs for every event, whatever its op: the loading dialog is dismissed and the list's
        // refresh is completed and reset before dispatch.
        dismissDialogFragment(WrapDialogFragment.LOADING);
        lvList.onRefreshComplete();
        lvList.reset();

        String op = event.getOp();

        //分发事件
        if (op.equals("loadData")) {
            showData(event);
        }
    }

    private void showData(EventData event){
        RetModel result = (RetModel) event.get("result");

        if (result.isSuccess()) {
            if (mLoadMore) {
                // The page count moves only after a successful next-page reply, so a failed one is
                // requested again at the same page.
                lvList.pageIncrease();
            }
            if (null == mObjectUI) {
                // The first successful reply becomes the base layout kept for the rest of the
                // screen.
                mObjectUI = (ObjectUILayout) result;
                if (null == mObjectUI) {
                    showError("对象异常");
                    return;
                }
                initObjectUI();
            }

            lvList.setReadyMore(true);

            ObjectUILayout objectUI = (ObjectUILayout) result;
            //注意覆盖model
            objectUI.setModel(mObjectUI.getModel());
            // More pages are offered only when this page had rows and the server's page info says
            // more exist.
            lvList.setHasMore(!objectUI.dataIsEmpty() && objectUI.getPageInfo().isHasMore());
            // Rows replace the old ones while the list is on page 1 and are appended otherwise.
            mAdapter.notifyDataSetChanged(objectUI, (lvList.getPage() == 1));
        } else {
            showError(result.getMessage());
        }
    }

    @Override
    public void onMenuRightClick(View v) {
        // The query form comes from the base layout, so it is not available until the first load
        // has succeeded.
        if(null == mQueryForm){
            showError("查询对象异常");
            return;
        }
        EventQueryActivity_.intent(this).formObject(mQueryForm).startForResult(1111);
    }

    @Override
    public void onMenuLeftClick(View v) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 1111 is the request code used when opening the query screen in onMenuRightClick.
        if(requestCode == 1111 && resultCode == RESULT_OK){
            lvList.resetPage();

            String text = intent.getStringExtra("model");
            // The query screen hands back the raw response text under "model", which is parsed
            // like a list reply.
            RetModel result =  ObjectDataParser.parserObject(text);
            if (result.isSuccess()) {
                ObjectUILayout objectUI = (ObjectUILayout) result;
                //注意覆盖model
                objectUI.setModel(mObjectUI.getModel());

                lvList.setHasMore(!objectUI.dataIsEmpty() && objectUI.getPageInfo().isHasMore());
                // Query results always replace the current rows.
                mAdapter.notifyDataSetChanged(objectUI, true);
            } else {
                showError(result.getMessage());
            }
        }
    }
}
