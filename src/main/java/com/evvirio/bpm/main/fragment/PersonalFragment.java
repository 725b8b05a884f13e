/*
 * Lists the mine tab's entries and opens one on tap. loadItems is the only path to the server: it
 * cancels any load still in flight, fetches the nav for the item's version on a new thread, then
 * on the main thread maps each "data" element to a Component and replaces the adapter's list.
 * afterViews, a pull and a "NAV_PORTAL" event all call it. onDestroyView cancels the last load so
 * that no callback arrives after the views are gone.
 */
package com.evvirio.bpm.main.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.Component;
import com.evvirio.bpm.common.ComponentAdapter;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.rxjava.BaseNetObserver;
import com.evvirio.bpm.custom.Interface.OnRecyclerViewItemClickListener;
import com.evvirio.bpm.im.utils.ImUtils;
import com.evvirio.bpm.main.server.NavServer;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.model.RetModel;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The "mine" tab: one row per entry of the tab's nav (loadNav with the item's version as navID),
 * with its icon and, for entries with loadCount 1, a badge count. A tap opens the entry's module.
 * Pull to refresh, or a "NAV_PORTAL" event, loads the list again.
 */
@EFragment(R.layout.bpm_nav_list)
public class PersonalFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        OnRecyclerViewItemClickListener {

    /**
     * Required before afterViews, because its version is the nav id passed to NavServer.initNav.
     */
    @FragmentArg("appitem")
    public AppItem appitem;
    @FragmentArg("title")
    public String title;

    @ViewById(R.id.refresh_layout)
    public SwipeRefreshLayout mRefreshLayout;
    @ViewById(R.id.recyclerview)
    public RecyclerView mRecyclerView;

    private ComponentAdapter mAdapter;
    /**
     * The load in flight, kept so that a newer load or the view's destruction can cancel it.
     */
    private Subscription mLoadSubscription;

    @AfterViews
    public void afterViews() {
        mNavigatorTitle.setTitle(title);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new ComponentAdapter(getActivity(), new ArrayList<Component>(), R.layout.bpm_nav_mine_item);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(this);
        loadItems();
    }

    private void loadItems() {
        // Cancelling first means two quick refreshes cannot both fill the adapter, with the older
        // response landing last.
        if (mLoadSubscription != null) {
            mLoadSubscription.unsubscribe();
        }
        // The request runs on its own thread, and the callbacks below run on the main thread
        // because they touch views.
        mLoadSubscription = NavServer.getInstance().initNav(appitem.getVersion())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetObserver<RetModel>() {
                    @Override
                    public void onCompleted() {
                        // Also runs after an unsuccessful response, since onNext only returns
                        // early, so the spinner is stopped either way.
                        mRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(RetModel retModel) {
                        // A failed response shows its message and leaves the current list as it
                        // is.
                        if (!retModel.isSuccess()) {
                            showError(retModel.getMessage());
                            return;
                        }
                        JSONArray data = retModel.getResponse().getJSONArray("data");
                        ArrayList<Component> items = new ArrayList<>();
                        // A missing "data" array still yields an empty list, so the adapter is
                        // cleared rather than left stale.
                        if (data != null) {
                            for (Object o : data) {
                                // Each element is converted to a JSONObject so that the same
                                // getters read it.
                                JSONObject js = (JSONObject) JSON.toJSON(o);
                                Component item = new Component();
                                item.setId(js.getString("id"));
                                item.setDescribe(js.getString("describe"));
                                // Only the icon is defaulted: a missing icon becomes an empty
                                // string, while other missing fields stay null.
                                item.setIcon(StringUtils.defaultString(js.getString("icon")));
                                item.setMoudle(js.getString("module"));
                                item.setObject(js.getString("object"));
                                item.setOperators(js.getString("operators"));
                                // The entry's "properties" text is what goes into generalBg.
                                item.setGeneralBg(js.getString("properties"));
                                // loadCount is set only when present, so entries without it keep
                                // Component's default.
                                if (js.containsKey("loadCount")) {
                                    item.setLoadCount(js.getInteger("loadCount"));
                                }
                                items.add(item);
                            }
                        }
                        mAdapter.updateData(items);
                    }
                });
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes the adapter's list, which is in the same order as the items built in
        // onNext.
        ImUtils.showAppItemActivity(mAdapter.getGeneralParcelables().get(position), getActivity());
    }

    @Override
    public void onRefresh() {
        loadItems();
    }

    @Override
    public void onDestroyView() {
        // Cancelled here because PersonalFragment_ nulls mRefreshLayout right after this method
        // returns, and a late onCompleted or onError would then reach a null view.
        if (mLoadSubscription != null) {
            mLoadSubscription.unsubscribe();
            mLoadSubscription = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);
        // Another part of the app can force this reload by posting this op.
        if ("NAV_PORTAL".equals(event.getOp())) {
            loadItems();
        }
    }
}
