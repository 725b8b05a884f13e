/*
 * Shows a pageable, searchable list of selectable entries and returns the picked values to the
 * calling activity. The first page comes from the user list passed in as an argument. Later pages
 * come from the server: refresh, scroll-to-bottom and search text all go through
 * loadSelectMultiOptData. Its parsed reply comes back as a "loadData" event to onEventMainThread,
 * which updates the page counter, the layout state and the adapter. Row taps toggle checks in the
 * adapter. The left menu button ends the activity, returning the checked values only if something
 * was tapped.
 */
package com.evvirio.bpm.form.event;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.http.BaseResponseHandler;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.common.widget.LBSearch;
import com.evvirio.bpm.form.model.OptionItem;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.form.ObjectUILayout;
import com.evvirio.bpm.model.form.Record;
import com.evvirio.bpm.object.server.ObjectDataParser;
import com.evvirio.bpm.workflow.model.ChooseUserList;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;

@EFragment(resName = "event_optsearch")
public class CommuInviteeListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener, LBSearch.SearchTextListener, LBListView.OnScrollWaitingListener {
    @ViewById(resName = "lvList")
    public LBListView lvList;
    @ViewById(resName = "lbsearch")
    public LBSearch lbsearch;
    @FragmentArg("url")
    public String url;
    @FragmentArg("title")
    public String title;
    @FragmentArg("values")
    public ArrayList<OptionItem> selectItems;//控件中已经保存的值

    /**
     * Bound to the same "url" argument key as url, so both fields receive the same string.
     */
    @FragmentArg("url")
    public String queryUrl;
    @FragmentArg("userList")
    public ChooseUserList.UserList userList;

    private DataServer mDataServer;
    private SelectMultiOptAdapter adapter;
    /**
     * Last successful layout; a later reply without its own model inherits this one's model.
     */
    private ObjectUILayout uiLayout;
    /**
     * Set by any row tap; decides between RESULT_OK with values and RESULT_CANCELED on exit.
     */
    private boolean change;
    /**
     * True once a scroll-triggered load has started; it stays true until the next pull-to-refresh
     * clears it.
     */
    private boolean mLoadMore;

    /**
     * Search text sent as the "Key" parameter on every request; an empty string searches with no
     * filter.
     */
    private String mKey = "";
    /**
     * Previous search text, cleared after each refresh.
     */
    private String lastKey = "";


    @AfterViews
    public void afterViews() {
        mDataServer = new DataServer();
        mNavigatorTitle.setTitle(title);
        lbsearch.setOnSearchTextListener(this);
        adapter = new SelectMultiOptAdapter(getActivity(), selectItems);
        lvList.setAdapter(adapter);
        lvList.setOnRefreshListener(this);
        lvList.setOnScrollWaitingListener(this);
        lvList.setOnItemClickListener(this);
        // show the passed-in user list as the first loaded page
        EventData data = new EventData("loadData");
        // A local layout is built so the initial data takes the same path as a server reply,
        // including the model carry-over and the hasMore flag.
        ObjectUILayout uiLayout = new ObjectUILayout();
        uiLayout.setSuccess(true);
        uiLayout.setPageInfo(userList.getPageInfo());
        uiLayout.setDatas(userList.getDatas());
        uiLayout.setModel(userList.getModel());
        data.put("result", uiLayout);
        // mLoadMore is still false here, so this first delivery does not advance the page counter.
        onEventMainThread(data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows tagged with a Record are toggled; other rows are ignored.
        if (view.getTag() instanceof Record) {
            Record data = (Record) view.getTag();
            adapter.setCheck(data, view);
            change = true;
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Refresh restarts from the first page and turns off load-more, so a successful reply does
        // not call pageIncrease.
        lvList.resetPage();
        mLoadMore = false;
        loadSelectMultiOptData(url, lvList.getPage(), mKey);
        lastKey = "";
    }

    @Override
    public void onScrollWaiting(AbsListView view, int scrollState) {
        lvList.showWaiting();
        // The next page is requested, and the page is advanced only once it loads, so a failed
        // load leaves the counter where it was.
        mLoadMore = true;
        loadSelectMultiOptData(url, lvList.getPage() + 1, mKey);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        lastKey = mKey;
        // The new text is stored before the refresh is requested, so the reload sends it as the
        // key.
        mKey = lbsearch.getText();
        // Asks the list to refresh, which leads to onRefresh reloading from the reset page with
        // the new key.
        lvList.setRefreshing(false);
    }

    @Override
    public void onEventMainThread(EventData data) {
        super.onEventMainThread(data);
        // Refresh and waiting states are cleared for every event, before the op is checked, so a
        // failed load also stops the spinner.
        lvList.onRefreshComplete();
        lvList.reset();
        lvList.setReadyMore(true);
        if (data.getOp().equals("loadData")) {
            RetModel ret = (RetModel) data.get("result");
            if (ret.isSuccess()) {
                // Worked case: on page 3 a scroll requests pageNo=4; only this success moves the
                // counter to 4.
                if (mLoadMore) {
                    lvList.pageIncrease();
                }
                ObjectUILayout uiLayout = (ObjectUILayout) ret;
                if (this.uiLayout != null && uiLayout.getModel() == null) {
                    // Keeps the earlier column model when the server omits one.
                    uiLayout.setModel(this.uiLayout.getModel());
                }
                this.uiLayout = uiLayout;

                if (StringUtils.isNotEmpty(this.uiLayout.getUrl())) {
                    // When the reply names a URL, later page and search requests go to that URL
                    // with these parameters appended.
                    this.url = this.uiLayout.getUrl() + "&loadStore=true&action=loadSelectableStore&includeValues=";
                }
                lvList.setHasMore(this.uiLayout.getPageInfo().isHasMore());
                // The second argument is true only while the counter is on the first page, telling
                // the adapter whether the rows are the first page or a later one.
                adapter.notifyDataSetChanged(this.uiLayout, lvList.getPage() == 1);
            } else {
                showError(ret.getMessage());
            }
        }
    }

    @Override
    public void onMenuLeftClick(View view) {
        if (change) {
            Intent ret = new Intent();
            ArrayList<OptionItem> values = new ArrayList<>();
            List<String> checks = adapter.getChecks();
            Map<String, String> options = adapter.getOptions();
            // Each checked value becomes one item, in the order the adapter returns them.
            for (String check : checks) {
                OptionItem item = new OptionItem();
                item.setValue(check);
                // The label comes from the adapter's option map; a value with no or empty label
                // uses the value itself, so "u1" alone gives note "u1".
                item.setNote(StringUtils.defaultIfEmpty(options.get(check), check));
                values.add(item);
            }
            ret.putParcelableArrayListExtra("values", values);
            getActivity().setResult(Activity.RESULT_OK, ret);
        } else {
            getActivity().setResult(Activity.RESULT_CANCELED);
        }
        getActivity().finish();
    }

    public void loadSelectMultiOptData(String url, int pageNode, String key) {
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        // The URL must already carry a query string, since parameters are appended with "&";
        // "x?a=1" at page 2 becomes "x?a=1&loadStore=true&pageNo=2".
        url = url + "&loadStore=true&pageNo=" + pageNode;
        RequestParams params = new RequestParams();
        params.add("Key", key);
        params.add("Search", "1");
        // Only onSuccess is overridden here; the parsed result reaches the UI as an event posted
        // through EventHelper.
        httpServer.post(url, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                final EventData data = processData(responseString);
                EventHelper.post(data);
            }
        });
    }

    private EventData processData(String responseString) {
        final EventData data = new EventData("loadData");
        // Any parse exception becomes a RetModel carrying the exception message, so a bad reply
        // becomes an error result instead of throwing.
        try {
            RetModel ret = ObjectDataParser.parserObject(responseString);
            data.put("result", ret);
        } catch (Exception e) {
            RetModel ret = new RetModel();
            ret.setMessage(e.getMessage());
            data.put("result", ret);
        }
        return data;
    }

}
