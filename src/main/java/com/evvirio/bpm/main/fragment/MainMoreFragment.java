/*
 * Reads the main item list from AppSession's app config and shows every item after the first
 * SHOWN_TABS as a row with its description and icon. Those items are kept in moreItems in the same
 * order, so a tapped row's position picks the matching AppItem for the changeframe event.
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
import com.evvirio.bpm.custom.Interface.OnRecyclerViewItemClickListener;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.AppItem;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;

/**
 * The "more" tab NavigatorTab adds when there are over five main items: lists the main items
 * from the fifth on (the ones without a tab). A tap posts "changeframe" with the item, and the
 * main screen opens its module on this tab.
 */
@EFragment(R.layout.bpm_nav_list)
public class MainMoreFragment extends BaseFragment implements OnRecyclerViewItemClickListener {

    /** Tabs before the "more" tab. */
    private static final int SHOWN_TABS = 4;

    @FragmentArg("title")
    public String title;

    @ViewById(R.id.refresh_layout)
    public SwipeRefreshLayout mRefreshLayout;
    @ViewById(R.id.recyclerview)
    public RecyclerView mRecyclerView;

    private final List<AppItem> moreItems = new ArrayList<>();

    @AfterViews
    public void afterViews() {
        mNavigatorTitle.setTitle(title);
        // The list comes from the session, not the network, so pull-to-refresh is turned off.
        mRefreshLayout.setEnabled(false);
        List<AppItem> main = AppSession.getInstance().getAppConfig().getMain();
        ArrayList<Component> rows = new ArrayList<>();
        // With seven main items the rows come from indices 4, 5 and 6; with four or fewer the list
        // stays empty.
        for (int i = SHOWN_TABS; i < main.size(); i++) {
            AppItem item = main.get(i);
            moreItems.add(item);
            Component row = new Component();
            row.setDescribe(item.getDescribe());
            // A null icon type becomes an empty string.
            row.setIcon(StringUtils.defaultString(item.getIconType()));
            rows.add(row);
        }
        ComponentAdapter adapter = new ComponentAdapter(getActivity(), rows, R.layout.bpm_nav_mine_item);
        adapter.setOnItemClickListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        EventData event = new EventData("changeframe");
        // Row position n maps to moreItems.get(n), which is main item n + 4, because both lists
        // were filled in the same loop.
        event.put("menu", moreItems.get(position));
        EventHelper.post(event);
    }
}
