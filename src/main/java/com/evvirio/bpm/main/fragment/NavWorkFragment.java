/*
 * Shows the work tab's groups and reloads them on a pull and after the settings screen saves.
 * afterViews starts a load through NavServer with the item's version. The result comes back not as
 * a return value but as a "NAV_MINE" event, which onEventMainThread turns into the adapter's data
 * and which also stops the spinner.
 */
package com.evvirio.bpm.main.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.Component;
import com.evvirio.bpm.common.ComponentAdapter;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.main.server.NavServer;
import com.evvirio.bpm.model.AppItem;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * The "work" tab: the nav's groups (loadNav with the item's version as navID, through
 * NavServer.initNavWork and its "NAV_MINE" event), each a titled grid of its selected entries.
 * The title's right button puts WorkSettingFragment on the tab's stack (tabs hidden) to choose the
 * entries; after a save ("shownavtab" with data_update) the groups load again.
 */
@EFragment(R.layout.bpm_nav_list)
public class NavWorkFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        LBNavigatorTitle.MenuRightClick {

    /**
     * Must be set before the view exists, because afterViews, refreshes and the setting button all
     * read its version.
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

    @AfterViews
    public void afterViews() {
        mNavigatorTitle.setTitle(title);
        mNavigatorTitle.setRightBtnText(R.string.setting, this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A fresh, empty adapter for each view; the groups arrive later through the NAV_MINE
        // event.
        mAdapter = new ComponentAdapter(getActivity(), new ArrayList<Component>(), R.layout.bpm_nav_work_item);
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(this);
        // Set here rather than by the pull gesture because the first load starts at once; only the
        // NAV_MINE branch turns it off.
        mRefreshLayout.setRefreshing(true);
        NavServer.getInstance().initNavWork(appitem.getVersion());
    }

    @Override
    public void onRefresh() {
        NavServer.getInstance().initNavWork(appitem.getVersion());
    }

    @Override
    public void onMenuRightClick(View view) {
        // The tabs are hidden before the frame change is posted. The later "shownavtab" event is
        // where this fragment learns whether to reload.
        EventHelper.post(new EventData("hidenavtab"));
        EventData event = new EventData("changeframe");
        // "id" is the key WorkSettingFragment_ reads into its id field; here it carries the item's
        // version.
        event.put("fragment", WorkSettingFragment_.builder().arg("id", appitem.getVersion()).build());
        EventHelper.post(event);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);
        String op = event.getOp();
        if ("NAV_MINE".equals(op)) {
            mRefreshLayout.setRefreshing(false);
            mAdapter.updateData((ArrayList<Component>) event.get("column"));
        } else if ("shownavtab".equals(op) && Boolean.TRUE.equals(event.get("data_update"))) {
            mRefreshLayout.setRefreshing(true);
            NavServer.getInstance().initNavWork(appitem.getVersion());
        }
    }
}
