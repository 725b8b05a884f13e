/*
 * Wraps a pull-to-refresh list whose inner ListView carries a hidden spinner footer and a single
 * scroll listener. That listener forwards every event to the listeners added through
 * addOnScrollListener. When scrolling stops with the last row in view, it calls requestMore, which
 * fires the paging callback only while a listener is set, more pages exist, no request is pending
 * and no pull refresh runs. The caller drives each load: show the spinner, fetch, pageIncrease,
 * setHasMore, then reset().
 */
package com.evvirio.bpm.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh list with paging. The caller keeps the page number here; when the list comes to
 * rest on its last row while more pages exist, the OnScrollWaitingListener is asked for the next
 * page once, and asked again only after reset() or setReadyMore(true). A spinner footer shows
 * while a page loads.
 */
public class LBListView extends PullToRefreshListView {

    public interface OnScrollWaitingListener {
        void onScrollWaiting(AbsListView view, int scrollState);
    }

    /**
     * Starts at 1 and changes only through resetPage and pageIncrease; nothing in this class reads
     * it.
     */
    private int page = 1;
    /**
     * False until the caller calls setHasMore(true), so no page is requested before the first load
     * reports that more exist.
     */
    private boolean hasMore;
    /**
     * Cleared when a request fires; unless reset() or setReadyMore(true) sets it again, no further
     * page is ever requested.
     */
    private boolean readyMore = true;
    private OnScrollWaitingListener onScrollWaitingListener;
    private final List<AbsListView.OnScrollListener> scrollListeners = new ArrayList<>();
    private View waitingView;

    public LBListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = createListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }

    /**
     * Creates the inner list; runs from the super constructor, before initViews().
     */
    protected ListView createListView(Context context, AttributeSet attrs) {
        // Overrides also run before this class's field initializers, so they must not use
        // LBListView's fields.
        return new ListView(context, attrs);
    }

    /**
     * Adds the waiting footer and the scroll listener that asks for more pages.
     */
    protected void initViews() {
        ListView listView = getRefreshableView();
        FrameLayout footer = new FrameLayout(getContext());
        waitingView = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // 8 dp in pixels, e.g. 16 px at density 2.
        int margin = (int) (8 * getResources().getDisplayMetrics().density);
        lp.setMargins(margin, margin, margin, margin);
        footer.addView(waitingView, lp);
        // the footer has no height while its spinner is gone
        waitingView.setVisibility(GONE);
        // Added as a non-selectable footer with no data, so tapping it does not act as a row
        // click.
        listView.addFooterView(footer, null, false);
        // Replaces any listener already on the inner list; other code must use addOnScrollListener
        // to hear scroll events.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                for (AbsListView.OnScrollListener listener : scrollListeners) {
                    listener.onScrollStateChanged(view, scrollState);
                }
                // getCount includes header and footer rows, so with 20 rows plus the footer (count
                // 21) this holds once position 20, the footer, is visible at rest.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1) {
                    requestMore(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                for (AbsListView.OnScrollListener listener : scrollListeners) {
                    listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    private void requestMore(AbsListView view, int scrollState) {
        // isRefreshing keeps paging out while a pull-to-refresh runs.
        if (onScrollWaitingListener != null && hasMore && readyMore && !isRefreshing()) {
            // Cleared before the callback, so further idle events at the bottom do not ask for the
            // same page again.
            readyMore = false;
            onScrollWaitingListener.onScrollWaiting(view, scrollState);
        }
    }

    public void setOnScrollWaitingListener(OnScrollWaitingListener listener) {
        onScrollWaitingListener = listener;
    }

    /**
     * Adds a listener for the inner list's scrolling (the list itself keeps the paging one).
     */
    public void addOnScrollListener(AbsListView.OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public int getPage() {
        return page;
    }

    public void resetPage() {
        page = 1;
    }

    public void pageIncrease() {
        page++;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setReadyMore(boolean readyMore) {
        this.readyMore = readyMore;
    }

    public void showWaiting() {
        waitingView.setVisibility(VISIBLE);
    }

    public void hideFootViewer() {
        waitingView.setVisibility(GONE);
    }

    /**
     * Ends a page load: hides the spinner and lets the end of the list ask for more again.
     */
    public void reset() {
        hideFootViewer();
        readyMore = true;
    }

    public void scrollBottom() {
        final ListView listView = getRefreshableView();
        // Posted so the selection happens after pending layout, when getCount reflects newly added
        // rows; the last position is the footer.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(listView.getCount() - 1);
            }
        });
    }
}
