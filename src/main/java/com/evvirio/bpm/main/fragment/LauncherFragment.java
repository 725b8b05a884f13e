/*
 * Parses the maininfo JSON into an AppItem and requests the nav for its version through
 * NavServer.initNav on a new thread. On the main thread, each element of the response's data array
 * becomes a Component for the grid adapter. A pull on the refresh layout repeats the request, and
 * mSubscription keeps only one request live at a time.
 */
package com.evvirio.bpm.main.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.Component;
import com.evvirio.bpm.common.ComponentAdapter;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.rxjava.BaseNetObserver;
import com.evvirio.bpm.main.server.NavServer;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.model.RetModel;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The "Launcher" module: a four-column grid of the entries of its nav (loadNav with the version
 * of the item passed as JSON in "maininfo"); each cell shows the entry's icon and badge and opens
 * its module when tapped.
 */
@EFragment(R.layout.bpm_nav_list)
public class LauncherFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final int COLUMNS = 4;

    @FragmentArg("maininfo")
    public String maininfo;
    @FragmentArg("title")
    public String title;

    @ViewById(R.id.refresh_layout)
    public SwipeRefreshLayout mRefreshLayout;
    @ViewById(R.id.recyclerview)
    public RecyclerView mRecyclerView;

    private ComponentAdapter mAdapter;
    private AppItem mainItem;
    /**
     * The request in flight. It is cancelled before a new one starts and when the view is
     * destroyed.
     */
    private Subscription mSubscription;

    @AfterViews
    public void afterViews() {
        mNavigatorTitle.setTitle(title);
        // mainItem is read only for its version when building the request.
        mainItem = JSON.parseObject(maininfo, AppItem.class);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), COLUMNS));
        mAdapter = new ComponentAdapter(getActivity(), new ArrayList<Component>(), R.layout.bpm_nav_work_itemlist);
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(this);
        loadItems();
    }

    private void loadItems() {
        // Cancelling the earlier request keeps a slow reply from overwriting a newer list.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        mSubscription = NavServer.getInstance().initNav(mainItem.getVersion())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetObserver<RetModel>() {
                    @Override
                    public void onCompleted() {
                        // Stops the spinner after any reply, including an unsuccessful one that
                        // onNext rejected.
                        mRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(RetModel retModel) {
                        // A failed reply shows its message and leaves the grid unchanged.
                        if (!retModel.isSuccess()) {
                            showError(retModel.getMessage());
                            return;
                        }
                        // A missing data array produces an empty list, which clears the grid.
                        JSONArray data = retModel.getResponse().getJSONArray("data");
                        ArrayList<Component> items = new ArrayList<>();
                        if (data != null) {
                            for (Object o : data) {
                                // Each element is converted to a JSONObject so its keys can be
                                // read whatever type the parser produced for it.
                                JSONObject js = (JSONObject) JSON.toJSON(o);
                                Component item = new Component();
                                item.setId(js.getString("id"));
                                item.setDescribe(js.getString("describe"));
                                item.setIcon(js.getString("icon"));
                                // Server keys map to differently named setters: "module" goes to
                                // setMoudle and "properties" to setGeneralBg.
                                item.setMoudle(js.getString("module"));
                                item.setObject(js.getString("object"));
                                item.setOperators(js.getString("operators"));
                                item.setGeneralBg(js.getString("properties"));
                                // Without loadCount, the Component keeps its own default count.
                                if (js.containsKey("loadCount")) {
                                    item.setLoadCount(js.getInteger("loadCount"));
                                }
                                // The grid cell binds only selected entries.
                                item.setSelected(true);
                                items.add(item);
                            }
                        }
                        mAdapter.updateData(items);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Cancelling before super.onDestroyView matters because LauncherFragment_ clears
        // mRefreshLayout right after it, and a late callback would otherwise use that null field.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reruns the whole request with the same version.
        loadItems();
    }
}
