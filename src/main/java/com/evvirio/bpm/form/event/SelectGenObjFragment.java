/*
 * Lets the user pick records, optionally across several object types, and returns them as
 * GenObjItem parcels under values. The types from the objects argument fill a title popup.
 * Choosing a type, refreshing or editing the search key reloads page 1 through DataServer for that
 * type, and scrolling to the end loads the next page. Results arrive as EventData on the main
 * thread and feed SelectGenObjAdapter, which holds the picks across types. In single mode the
 * first tap returns; otherwise the left title button returns the picks if any tap changed them.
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
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.common.widget.LBSearch;
import com.evvirio.bpm.common.widget.TitlePopWindow;
import com.evvirio.bpm.form.model.GenObjItem;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.form.ObjectUILayout;
import com.evvirio.bpm.model.form.Record;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "event_optsearch")
public class SelectGenObjFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>,
        AdapterView.OnItemClickListener, LBSearch.SearchTextListener, LBListView.OnScrollWaitingListener,
        LBNavigatorTitle.TitleClick {

    @ViewById(resName = "lbsearch")
    public LBSearch lbsearch;
    @ViewById(resName = "lvList")
    public LBListView lvList;

    @FragmentArg(value = "url")
    public String url;

    @FragmentArg(value = "objects")
    public ArrayList<GenObjItem> objects;

    @FragmentArg(value = "values")
    public ArrayList<GenObjItem> selectItems;

    //标题
    @FragmentArg(value = "title")
    public String title;

    @FragmentArg(value = "single")
    public boolean single;


    /**
     * The type whose records are shown.
     */
    private GenObjItem mSelectObjType;
    private String mKey;
    /**
     * Set by any record tap, even one that unselects; it decides whether leaving returns a result.
     */
    private boolean change;
    /**
     * True while the last request was for the next page, so a successful result advances the page
     * counter.
     */
    private boolean mLoadMore;
    private DataServer mDataServer;

    private ObjectUILayout uiLayout;

    private SelectGenObjAdapter adapter;

    private TitlePopWindow mPopWindowMenu;

    @AfterViews
    public void afterViews() {
        mDataServer = new DataServer();
        showTitle();
        lbsearch.setOnSearchTextListener(this);
        // The adapter starts with the values argument as its preselected items.
        adapter = new SelectGenObjAdapter(getActivity(), selectItems,single);
        lvList.setAdapter(adapter);
        lvList.setOnRefreshListener(this);
        lvList.setOnScrollWaitingListener(this);
        lvList.setOnItemClickListener(this);
        // Starts the first load through the refresh listener.
        lvList.setRefreshing(false);
    }

    private void showTitle() {
        // With no types the plain title is shown and no popup is built, and the title is not wired
        // to onTitleClick.
        if (objects == null || objects.size() == 0) {
            mNavigatorTitle.setTitle(title);
            return;
        }
        createTitleMenu();
        // The first type is selected by default; with no types mSelectObjType stays null and loads
        // below go without a type.
        mSelectObjType = objects.get(0);
        // The title gets the drop-down icon and this fragment as its click handler, which opens
        // the popup.
        mNavigatorTitle.setTitle(mSelectObjType.getDescribe(), R.drawable.commentorlikebeginimg, this);
    }

    private void createTitleMenu() {
        mPopWindowMenu = new TitlePopWindow(getActivity());
        int size = objects.size();
        for (int i = 0; i < size; i++) {
            GenObjItem item = objects.get(i);
            mPopWindowMenu.addButton(item.getDescribe(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking a type only changes the title and reloads; picks already made under
                    // other types stay in the adapter.
                    mSelectObjType = item;
                    mNavigatorTitle.setTitle(mSelectObjType.getDescribe());
                    lvList.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view.getTag() instanceof Record) {
            Record data = (Record) view.getTag();
            if (mSelectObjType != null) {
                // The record is tagged with the current type before the adapter stores it, since
                // the adapter reads object from the record.
                data.add("objectDesc",mSelectObjType.getDescribe());
                data.add("object",mSelectObjType.getObject());
            }
            adapter.setCheck(data, view);
            change = true;
        }
        // Single mode returns after the first tap, with the tapped item as the only pick unless
        // the tap unselected it.
        if (single) {
            callbackData();
            getActivity().finish();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        lvList.resetPage();
        // A refresh starts again at page 1 and hides the footer left by any earlier load-more.
        lvList.hideFootViewer();
        mLoadMore = false;
        mDataServer.loadGenObjData(url, lvList.getPage(), mSelectObjType != null ? mSelectObjType.getObject() : null, mKey);
    }

    @Override
    public void onScrollWaiting(AbsListView view, int scrollState) {
        lvList.showWaiting();
        mLoadMore = true;
        // Asks for the page after the current one with the same type and key; on page 1 this
        // requests page 2.
        mDataServer.loadGenObjData(url, lvList.getPage() + 1, mSelectObjType != null ? mSelectObjType.getObject() : null, mKey);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mKey = lbsearch.getText();
        lvList.setRefreshing(false);
    }

    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);
        lvList.onRefreshComplete();
        lvList.reset();
        lvList.setReadyMore(true);
        if (event.getOp().equals("loadData")) {
            RetModel rect = (RetModel) event.get("result");
            if (rect.isSuccess()) {
                if (mLoadMore) {
                    lvList.pageIncrease();
                }
                uiLayout = (ObjectUILayout) rect;
                // An empty page ends paging even if the server reports more.
                lvList.setHasMore(!uiLayout.dataIsEmpty()&&uiLayout.getPageInfo().isHasMore());
                // Page 1 replaces the rows, and the current type tells the adapter which ids to
                // show as checked.
                adapter.notifyDataSetChanged(uiLayout, lvList.getPage() == 1,mSelectObjType!=null?mSelectObjType.getObject():null);
            } else {
                showError(rect.getMessage());
            }
        }
    }

    @Override
    public void onMenuLeftClick(View v) {
        // Leaving without any tap reports RESULT_CANCELED, so the caller keeps its earlier values.
        if (change) {
            callbackData();
        } else {
            getActivity().setResult(Activity.RESULT_CANCELED);
        }
        getActivity().finish();
    }

    private void callbackData() {

        Intent intent = new Intent();
        // The result holds the picks of every type, not only the type shown.
        ArrayList<GenObjItem> items = adapter.getCheckItems();
        intent.putParcelableArrayListExtra("values",items);
        getActivity().setResult(Activity.RESULT_OK,intent);
    }

    @Override
    public void onTitleClick(View v) {
        // The popup is shown under the title bar.
        mPopWindowMenu.show(mNavigatorTitle);
    }
}
