/*
 * Answers PullToRefreshLayout's question of whether a pull may begin. Each answer combines a flag
 * set by the caller with whether the list already sits at that edge.
 */
package com.evvirio.bpm.im.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView inside a PullToRefreshLayout: it may be pulled down at its top and up at its end,
 * each only while allowed by setCanPullDown / setCanPullUp.
 */
public class LBRecycleView extends RecyclerView implements Pullable {

    /**
     * Both flags start true. The setters only gate new pulls; they neither start nor end one.
     */
    private boolean canPullUp = true;
    private boolean canPullDown = true;

    public LBRecycleView(Context context) {
        super(context);
    }

    public LBRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LBRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCanPullUp(boolean canPullUp) {
        this.canPullUp = canPullUp;
    }

    public void setCanPullDown(boolean canPullDown) {
        this.canPullDown = canPullDown;
    }

    @Override
    public boolean canPullDown() {
        // canScrollVertically(-1) is false only when the list is scrolled fully to its top. A pull
        // down therefore begins just there, and a pull up begins just at the end.
        return canPullDown && !canScrollVertically(-1);
    }

    @Override
    public boolean canPullUp() {
        return canPullUp && !canScrollVertically(1);
    }
}
