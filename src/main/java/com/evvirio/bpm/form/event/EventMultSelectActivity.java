/*
 * Activity that lists records of an object model for single or multiple selection and sends the
 * chosen ids to an action url. It parses the "model" extra into an ObjectUILayout and shows its
 * first page. Pull to refresh, scrolling to the end and search-text changes load more pages
 * through DataServer. Replies come back as EventData on the main thread with op "loadData",
 * "submitForm" or "cancelForm". If the model has a query form, the right button opens
 * EventQueryActivity_, and its result replaces the list. Finish submits the checked ids, cancel or
 * back cancels the action, and the server response is returned to the caller.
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
import org.apache.commons.lang.StringUtils;

/**
 * 多选列表
 */
@EActivity(resName = "event_multselectdata")
public class EventMultSelectActivity extends BaseFragmentActivity implements LBListView.OnScrollWaitingListener,
        PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener,
        LBSearch.SearchTextListener, LBNavigatorTitle.MenuLeftClick, LBNavigatorTitle.MenuRightClick,
        LBNavigatorTitle.MenuRightClick2 {
    /**
     * Serialized model text, parsed by ObjectDataParser in initObjectUI.
     */
    @Extra("model")
    public String object;
    @Extra("actionUrl")
    public String actionUrl;
    /**
     * True makes a row click submit at once and limits the adapter to one checked id.
     */
    @Extra("single")
    public boolean single;

    /**
     * url
     */
    private String mUrl;
    /**
     * 对象
     */
    private ObjectUILayout mObjectUI;
    /**
     * 是否有查询
     */
    private boolean mHasQuery;
    /**
     * 关键字
     */
    private String mKey;
    /**
     * 数据服务
     */
    private DataServer mDataServer;
    /**
     * 查询form
     */
    private FormObject mQueryForm;

    /**
     * 适配器
     */
    private EventMultSelectAdapter mAdapter;
    /**
     * Set by onScrollWaiting and cleared by onRefresh. showData reads it to decide whether a
     * successful load advances the page counter.
     */
    private boolean mLoadMore;

    @ViewById(resName = "lbsearch")
    public LBSearch lbSearch;
    @ViewById(resName = "lvList")
    public LBListView lvList;

    @AfterViews
    public void afterView() {
        initObjectUI(object);
        // If parsing did not give an ObjectUILayout, only the error is shown, and mDataServer
        // stays null; onMenuLeftClick then just finishes.
        if (mObjectUI == null) {
            showError("对象异常!");
        } else {
            if (mHasQuery) {
                mNavigatorTitle.setTitle(mQueryForm.getTitle());
            }
            mNavigatorTitle.setLeftBtnDrawable(R.drawable.back, this);

            queryControl();//查询

            mDataServer = new DataServer();
            mAdapter = new EventMultSelectAdapter(this, single);
            lvList.setAdapter(mAdapter);
            lvList.setOnScrollWaitingListener(this);
            lvList.setOnRefreshListener(this);
            lvList.setOnItemClickListener(this);
            lbSearch.setOnSearchTextListener(this);
            // Shows the page embedded in the model, without a network call.
            initData();
            //可以加载更多
            lvList.setReadyMore(true);
        }
    }

    private void initData() {
        // Replaces the rows when on page 1; otherwise appends them.
        mAdapter.notifyDataSetChanged(mObjectUI, lvList.getPage() == 1);
        lvList.setHasMore(mObjectUI.getPageInfo().isHasMore());
    }

    /**
     * 是否有查询
     */
    private void queryControl() {
        // With a query form, the search bar is hidden and the right button opens the query screen.
        // A second "ok" button is added only for multiple choice. Without one, the right button
        // itself is "ok".
        if (mHasQuery) {
            lbSearch.setVisibility(View.GONE);
            mNavigatorTitle.setRightBtnDrawable(R.drawable.clj_search, this);
            if (!this.single) {
                mNavigatorTitle.showRightBtn2();
                mNavigatorTitle.setRightBtnText2(R.string.ok, this);
            }
        } else {
            mNavigatorTitle.setRightBtnText(R.string.ok, this);
        }
    }

    /**
     * 初始化对象
     *
     * @param object
     */
    private void initObjectUI(String object) {
        RetModel model = ObjectDataParser.parserObject(object);
        if (model instanceof ObjectUILayout) {
            mObjectUI = (ObjectUILayout) model;
            mQueryForm = mObjectUI.getParameter();
            mHasQuery = mQueryForm != null;
            // Loads use the model url plus "&loadStore=true". Submit and cancel use actionUrl,
            // which falls back to the model url when the extra is blank.
            mUrl = mObjectUI.getUrl() + "&loadStore=true";
            if (StringUtils.isBlank(actionUrl)) {
                actionUrl = mObjectUI.getUrl();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // A row view carries its Record as tag; a view with any other tag is not toggled.
        if (view.getTag() instanceof Record) {
            Record data = (Record) view.getTag();
            mAdapter.setCheck(data, view);
        }
        // In single mode a click submits right away; doFinish reports an error if the click left
        // nothing checked.
        if (this.single) {
            doFinish();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        lvList.resetPage();
        lvList.hideFootViewer();
        mLoadMore = false;
        mDataServer.loadSelectMultiOptData(mUrl, lvList.getPage(), mKey);
    }

    @Override
    public void onScrollWaiting(AbsListView view, int scrollY) {
        lvList.showWaiting();
        mLoadMore = true;
        // Requests the next page without moving the counter. For example, on page 2 it asks for
        // page 3, and showData moves the counter to 3 only if the load succeeds.
        mDataServer.loadSelectMultiOptData(mUrl, lvList.getPage() + 1, mKey);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Keeps the new keyword and starts a list refresh, so the next load filters by it.
        mKey = lbSearch.getText();
        lvList.setRefreshing(false);
    }

    /**
     * Every reply first closes the loading dialog and stops the list's refresh and waiting states.
     * Then it is routed by op; submit and cancel replies both end the activity.
     */
    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);
        dismissDialogFragment(WrapDialogFragment.LOADING);
        lvList.onRefreshComplete();
        lvList.reset();
        if (event.getOp().equals("loadData")) {
            showData(event);
        } else if (event.getOp().equals("submitForm")) {
            doFinishResponse(event);
        } else if (event.getOp().equals("cancelForm")) {
            doFinishResponse(event);
        }
    }

    /**
     * 结束返回
     *
     * @param event
     */
    private void doFinishResponse(EventData event) {
        Intent it = new Intent();
        it.putExtra("response", (String) event.get("response"));
        this.setResult(RESULT_OK, it);
        this.finish();
    }

    private void showData(EventData event) {

        // The result is expected to be a RetModel and, on success, an ObjectUILayout.
        RetModel rect = (RetModel) event.get("result");
        if (rect.isSuccess()) {
            if (mLoadMore) {
                lvList.pageIncrease();
            }
            ObjectUILayout objectUI = (ObjectUILayout) rect;
            // The loaded page is given the first model's columns, because the adapter's row views
            // read them through getModel.
            objectUI.setModel(mObjectUI.getModel());
            lvList.setHasMore(objectUI.getPageInfo().isHasMore());
            // After a successful load-more from page 1, the page is 2, so the rows are appended; a
            // refresh stays on page 1 and replaces them.
            mAdapter.notifyDataSetChanged(objectUI, lvList.getPage() == 1);
        } else {
            showError(rect.getMessage());
        }
    }

    /**
     * With a query form this opens the query screen, and the answer comes back under request code
     * 1111; without one, it submits.
     */
    @Override
    public void onMenuRightClick(View v) {
        if (mHasQuery) {
            EventQueryActivity_.intent(this)
                    .formObject(mQueryForm).startForResult(1111);
        } else {
            doFinish();
        }
    }

    /**
     * 完成处理
     */
    private void doFinish() {
        // With ids "7" and "9" checked, the submitted url is actionUrl + "&ID=7&ID=9". An empty
        // selection shows an error instead of submitting.
        String checks = mAdapter.getChecks();
        if (StringUtils.isBlank(checks)) {
            showError("至少选择一项");
        } else {
            showDialogFragment(WrapDialogFragment.LOADING);
            mDataServer.submitListdata(this.actionUrl + checks);
        }
    }

    @Override
    public void onMenuLeftClick(View v) {
        // Nothing was set up to cancel against, so the screen just closes.
        if (mDataServer == null) {
            finish();
            return;
        }
        showDialogFragment(WrapDialogFragment.LOADING);
        mDataServer.cancelForm(this.actionUrl);
    }

    @Override
    public void onBackPressed() {
        // back cancels the form instead of calling super.onBackPressed()
        onMenuLeftClick(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A query result carries a new model. It is parsed like the first one, and initData shows
        // its rows from page 1, replacing the old list.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            //查询返回
            initObjectUI(intent.getStringExtra("model"));
            lvList.resetPage();
            initData();
        }
    }

    @Override
    public void onMenuRightClick2(View v) {
        doFinish();
    }
}
