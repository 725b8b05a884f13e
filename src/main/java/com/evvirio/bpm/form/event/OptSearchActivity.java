/*
 * Lets the user search a server list of records and pick one or several, then returns the choice
 * to the calling activity. Loads go through DataServer with the url extra, a page number and the
 * search key. Their results come back as EventData on the main thread, where the list page, the
 * has-more flag and the adapter are updated. mLoadMore is set by whichever request went out last
 * and tells the result handler whether to advance the page counter. In single mode a tap returns
 * at once; otherwise taps toggle checks in ObjectListAdatper and the left title button returns
 * them.
 */
package com.evvirio.bpm.form.event;

import android.app.Activity;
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
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.form.ObjectUILayout;
import com.evvirio.bpm.model.form.Record;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;

@EActivity(resName = "event_optsearch")
public class OptSearchActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener, LBNavigatorTitle.MenuLeftClick,
        PullToRefreshBase.OnRefreshListener<ListView>, LBListView.OnScrollWaitingListener, LBSearch.SearchTextListener {

    @ViewById(resName = "lbsearch")
    public LBSearch lbsearch;
    @ViewById(resName = "lvList")
    public LBListView listView;

    @Extra("single")
    public boolean single;
    @Extra(value = "url")
    public String url;
    @Extra(value = "value")
    public String value;
    @Extra(value = "title")
    public String title;

    private String mKey;

    private ObjectUILayout uiLayout;

    private ObjectListAdatper listAdatper;

    private DataServer mDataServer;

    private boolean mLoadMore;

    /**
     * Wires the title, search box and list, then calls setRefreshing(false), which through the
     * pull-to-refresh listener leads into onRefresh and so requests the first page.
     */
    @AfterViews
    public void afterViews() {
        mDataServer = new DataServer();
        mNavigatorTitle.setLeftBtnDrawable(R.drawable.back, this);
        mNavigatorTitle.setTitle(title);
        lbsearch.setOnSearchTextListener(this);
        listAdatper = new ObjectListAdatper(this, single, value);
        listView.setAdapter(listAdatper);
        listView.setOnItemClickListener(this);
        listView.setOnScrollWaitingListener(this);
        listView.setOnRefreshListener(this);
        listView.setRefreshing(false);
    }

    private void showData() {

        mDataServer.loadData(url);
    }

    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);
        // The list state is reset for every event, whichever op it carries, before the op is
        // checked.
        listView.onRefreshComplete();
        listView.reset();
        listView.setReadyMore(true);
            if (event.getOp().equals("loadData")) {
                RetModel rect = (RetModel) event.get("result");
                if (rect.isSuccess()) {
                    // The page counter moves forward only after a successful load-more, so a
                    // failed one leaves the page unchanged and the next scroll asks for the same
                    // page again.
                    if (mLoadMore) {
                        listView.pageIncrease();
                    }
                    uiLayout = (ObjectUILayout) rect;
                    // A non-empty url in the result replaces the one used for later refresh and
                    // load-more requests.
                    if (StringUtils.isNotEmpty(uiLayout.getUrl())) {
                        url= uiLayout.getUrl();
                    }
                    listView.setHasMore(uiLayout.getPageInfo().isHasMore());
                    // Page 1 means a refresh result, so the adapter replaces its rows; later pages
                    // are appended.
                    listAdatper.notifyDataSetChanged(uiLayout, listView.getPage() == 1);
                } else {
                    showError(rect.getMessage());
                }
            }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row view's tag carries the Record it shows.
        Record data = (Record) view.getTag();
        if (single) {
            // The returned value is the record's id, and the display text comes from the model's
            // display column.
            String display = data.get(uiLayout.getModel().getDisplayCol());
            String value =  data.get("id");
            Intent intent = new Intent();
            intent.putExtra("value", value);
            intent.putExtra("display", display);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            listAdatper.setCheck(data);
        }
    }

    @Override
    public void onMenuLeftClick(View v) {
        // The back button ends the picker with RESULT_OK and the adapter's checked values under
        // values, so leaving also confirms a multi-select.
        ArrayList<String> checks = listAdatper.getChecks();
        Intent data = new Intent();
        data.putStringArrayListExtra("values", checks);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // A refresh goes back to the first page and clears mLoadMore so that the result replaces
        // the rows.
        listView.resetPage();
        mLoadMore = false;
        mDataServer.loadData(url, listView.getPage(), mKey);
    }

    @Override
    public void onScrollWaiting(AbsListView view, int scrollState) {
        listView.showWaiting();
        mLoadMore = true;
        // Asks for the page after the current one, because getPage only advances when the result
        // arrives; on page 2 this requests page 3.
        mDataServer.loadData(url, listView.getPage() + 1, mKey);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each text change stores the key and restarts from page 1 with it.
        mKey = lbsearch.getText();
        listView.setRefreshing(false);
    }
}
