/*
 * Shows a paged list of comments on one document in a pull-to-refresh list. Pulling down resets to
 * page 1, scrolling to the bottom requests the page after mPage, and a "libraryCommentSuccess"
 * event reloads mPage; all three go through loadComments. Its reply is parsed on the main thread
 * into ReportModel rows plus a PageInfo. mPage and the list's own page advance together when the
 * reply's page differs from mPage, and showData hands the rows to the adapter and records whether
 * more pages remain. The token and reportId arguments are sent with each request and copied into
 * each row.
 */
package com.evvirio.bpm.lore.fragment;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.rxjava.BaseNetObserver;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.constants.C;
import com.evvirio.bpm.daily.adapter.DailyCommentsAdapter;
import com.evvirio.bpm.daily.model.ReportModel;
import com.evvirio.bpm.lore.server.LoreServer;
import com.evvirio.bpm.model.ListRetModel;
import com.evvirio.bpm.model.PageInfo;
import com.evvirio.bpm.model.RetModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Bound to the bpm_news_comments layout; the fragment listens to its own list for pull-to-refresh,
 * scroll-to-bottom and item clicks.
 */
@EFragment(R.layout.bpm_news_comments)
public class LibraryCommentFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>,
        LBListView.OnScrollWaitingListener, AdapterView.OnItemClickListener {
    @ViewById(R.id.pull_refresh_list)
    public LBListView lvList;
    /**
     * Id of the document whose comments are listed, read from the "id" argument.
     */
    @FragmentArg("id")
    public String reportId;
    /**
     * Sent with every comment request and set on each row.
     */
    @FragmentArg("token")
    public String token;
    private DailyCommentsAdapter dailyCommentsAdapter;
    /**
     * Last page merged into the list. It is kept equal to the list's own page: both advance in
     * onNext and both are reset in onRefresh.
     */
    private int mPage = 1;
    private ArrayList<ReportModel> models;

    /**
     * Wires the adapter and the three listeners before resetList touches the list. afterView does
     * not call loadComments itself, so rows arrive through onRefresh, onScrollWaiting or the
     * comment event.
     */
    @AfterViews
    public void afterView() {
        mNavigatorTitle.setTitle(getString(R.string.comment));
        dailyCommentsAdapter = new DailyCommentsAdapter(getContext());
        lvList.setAdapter(dailyCommentsAdapter);
        lvList.setOnRefreshListener(this);
        lvList.setOnScrollWaitingListener(this);
        lvList.setOnItemClickListener(this);
        resetList("SubordinateDaily");
    }

    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);

        // Reloads page mPage; since that reply's pageNo equals mPage, neither mPage nor the list's
        // page advances.
        if (event.getOp().equals("libraryCommentSuccess")) {
            loadComments(mPage);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        lvList.resetPage();
        // The list page and mPage are both reset, so this requests page 1.
        mPage = 1;
        loadComments(mPage);
    }

    private void loadComments(int pageNo) {
        // The request runs on a new thread and its callbacks on the main thread, so onNext and
        // onError may touch the views directly.
        LoreServer.getInstance()
                .loadComments(token, reportId, pageNo)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetObserver<RetModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        resetListView();
                    }

                    @Override
                    public void onNext(RetModel retModel) {
                        ListRetModel<ReportModel> result = new ListRetModel<ReportModel>();
                        // The response must hold data.paging with pageNo, pageTotal and pageSize,
                        // and data.records. pageNo and pageTotal are unboxed to int, so both must
                        // be present.
                        JSONObject data = retModel.getResponse().getJSONObject("data");
                        JSONObject page = data.getJSONObject("paging");
                        PageInfo pageInfo = new PageInfo();
                        int pageNo = page.getInteger("pageNo");
                        int pageSize = page.getInteger("pageTotal");
                        // More pages follow while pageNo is below pageTotal.
                        pageInfo.setHasMore((pageSize - pageNo) > 0);
                        // The fields cross over here: count takes the server's pageSize, while
                        // PageInfo's page size takes pageTotal. For pageNo 2 and pageTotal 3,
                        // hasMore is true; for pageNo 3 it is false.
                        pageInfo.setCount(page.getInteger("pageSize"));
                        pageInfo.setPageNo(pageNo);
                        pageInfo.setPageSize(pageSize);

                        result.getData();

                        JSONArray dataArr = data.getJSONArray("records");
                        ArrayList<ReportModel> models1 = new ArrayList<>();
                        // Each record becomes one ReportModel: commentator goes to uid,
                        // commentTime to reportTime and comment to content, with the same xType
                        // and token on every row.
                        for (Object object : dataArr) {
                            ReportModel reportModel = new ReportModel();
                            JSONObject js = (JSONObject) JSON.toJSON(object);
                            String uid = js.getString("commentator");
                            String id = js.getString("id");
                            String user = js.getString("user");
                            String commentTime = js.getString("commentTime");
                            String photo = js.getString("photo");
                            String comment = js.getString("comment");
                            reportModel.setUid(uid);
                            reportModel.setUser(user);
                            reportModel.setId(id);
                            // The document's id, from the fragment argument, which deleting a
                            // comment sends as FileID.
                            reportModel.setCount(reportId);
                            reportModel.setReportTime(commentTime);
                            reportModel.setPhoto(photo);
                            reportModel.setContent(comment);
                            reportModel.setxType(C.flag.xType_02);
                            reportModel.setToken(token);
                            models1.add(reportModel);
                        }
                        // A reply for the page after mPage advances the list's own page and mPage.
                        if (pageNo != mPage) {
                            // Example: mPage is 1, scrolling requests page 2 and the reply says 2,
                            // so both advance to 2. A refresh reply for page 1 matches mPage 1 and
                            // advances nothing.
                            lvList.pageIncrease();
                            mPage++;
                        }
                        // Ends the refresh state before the rows are shown, as onError also does.
                        resetListView();
                        result.setData(models1);
                        result.setPageInfo(pageInfo);
                        showData(result);

                    }
                });
    }

    @Override
    protected void doVisibleChange() {
        super.doVisibleChange();
    }

    /**
     * Scrolling to the bottom requests the page after mPage. The list's own page and mPage are
     * advanced once that page loads.
     */
    @Override
    public void onScrollWaiting(AbsListView absListView, int i) {
        lvList.showWaiting();
        loadComments(mPage + 1);
    }

    /**
     * hasMore is set only when this page brought rows and the server reported more, so an empty
     * page sets it to false even if pageTotal is higher.
     */
    private void showData(ListRetModel<ReportModel> result) {
        PageInfo pageInfo = result.getPageInfo();
        ArrayList<ReportModel> data = result.getData();

        lvList.setHasMore(data.size() != 0 && pageInfo.isHasMore());
        // The flag is true while the list's page is 1, as after onRefresh. For a later page onNext
        // has already called pageIncrease, so such a reply passes false.
        dailyCommentsAdapter.notifyDataSetChanged(data, (lvList.getPage() == 1));
    }

    /**
     * Shared by onNext and onError, so the list leaves its refreshing state whether or not the
     * request succeeds.
     */
    private void resetListView() {
        lvList.onRefreshComplete();
        lvList.reset();
    }

    /**
     * Called once from afterView to set the list's page back to its start before any load.
     */
    private void resetList(String fragmentTitle) {
        lvList.resetPage();
        lvList.setRefreshing(false);
    }

    /**
     * Pops this fragment off the back stack before returning the base class's result.
     */
    @Override
    public boolean onBackPressed() {
        getFragmentManager().popBackStack();
        return super.onBackPressed();
    }
}
