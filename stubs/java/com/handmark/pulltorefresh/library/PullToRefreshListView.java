// Stand-in for Chris Banes' Android-PullToRefresh (com.handmark.pulltorefresh.library): the
// ListView flavour of PullToRefreshBase.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private View emptyView;
    private ListAdapter adapter;

    private final DataSetObserver emptyObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onInvalidated() {
            updateEmptyView();
        }
    };

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The inner list is created from the same attributes as this layout and gets the id
     * android.R.id.list, so it does not share this layout's id.
     */
    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The list made here is a plain ListView, whereas the library creates its own ListView
        // subclass at this point.
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        if (listView.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = listView.getChildAt(0);
        return first == null || first.getTop() >= listView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        int count = listView.getCount();
        if (count > 0 && listView.getLastVisiblePosition() < count - 1) {
            return false;
        }
        View last = listView.getChildAt(listView.getChildCount() - 1);
        return last == null || last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(emptyObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(emptyObserver);
        }
        getRefreshableView().setAdapter(adapter);
        updateEmptyView();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    /**
     * Shows emptyView in place of the list while the adapter is missing or empty. The list's own
     * setEmptyView is not used, so a list that forwards its setEmptyView here does not loop.
     */
    public void setEmptyView(View emptyView) {
        if (this.emptyView != null && this.emptyView.getParent() == this) {
            removeView(this.emptyView);
        }
        this.emptyView = emptyView;
        if (emptyView != null) {
            if (emptyView.getParent() instanceof ViewGroup) {
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            // Unlike the library, which puts the empty view in a frame over the list and hands it
            // to the list's own empty-view handling, this stub adds it as a sibling right after
            // the list, with height 0 and weight 1 so it takes the space left over, and switches
            // the two visibilities itself from the adapter observer.
            addView(emptyView, indexOfChild(getRefreshableView()) + 1,
                    new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            boolean empty = adapter == null || adapter.isEmpty();
            emptyView.setVisibility(empty ? VISIBLE : GONE);
            getRefreshableView().setVisibility(empty ? GONE : VISIBLE);
        }
    }
}
