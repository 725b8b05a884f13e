/*
 * Sees every touch before its children. Vertical finger travel is halved and added to pullDownY or
 * pullUpY, and onLayout then shifts the head, content and load-more views by their sum. A small
 * state machine decides, on release, whether to call the listener and where the content comes to
 * rest. The children are found again on each layout, so touches before the first layout pass
 * straight through.
 */
package com.evvirio.bpm.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Layout with a head view, a Pullable content view and a load-more view, in this child order.
 * Pulling the content down past the head's height asks the listener to refresh, pulling it up past
 * the load-more view's height asks it to load more. The listener ends either with refreshFinish /
 * loadmoreFinish, which move the content back.
 */
public class PullToRefreshLayout extends RelativeLayout {

    /**
     * Only INIT and the two RELEASE states change while the finger moves. REFRESHING and LOADING
     * end only through refreshFinish or loadmoreFinish.
     */
    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;

    // pull distance used when the head or load-more view has no height
    private static final float DEFAULT_DIST = 200;
    // finger travel per pixel of content travel
    private static final float RADIO = 2;

    private int state = INIT;
    private OnRefreshListener mListener;

    private View refreshView;
    private View pullableView;
    private View loadmoreView;

    private float lastY;
    /**
     * Downward offset of the content, kept between 0 and the layout's measured height. pullUpY is
     * the upward offset, kept between minus that height and 0.
     */
    private float pullDownY = 0;
    private float pullUpY = 0;
    /**
     * Set in onLayout from the head's measured height. A pull that reaches it arms a refresh.
     */
    private float refreshDist = DEFAULT_DIST;
    private float loadmoreDist = DEFAULT_DIST;
    // 0 while one finger moves; -1 after a second finger went down or up, so that move is skipped
    private int mEvents;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Ends a refresh; refreshResult is 0 on success (the layout shows no result).
     */
    public void refreshFinish(int refreshResult) {
        // Only a running refresh returns to INIT. The offset is cleared in any state, so the head
        // hides on the next layout.
        if (state == REFRESHING) {
            state = INIT;
        }
        pullDownY = 0;
        requestLayout();
    }

    /**
     * Ends a load-more; refreshResult is 0 on success (the layout shows no result).
     */
    public void loadmoreFinish(int refreshResult) {
        if (state == LOADING) {
            state = INIT;
        }
        pullUpY = 0;
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Until a layout has found a Pullable child, events go to the children untouched.
        if (pullableView == null) {
            return super.dispatchTouchEvent(ev);
        }
        // onLayout only picks a child that implements Pullable, so this cast holds.
        Pullable pullable = (Pullable) pullableView;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                mEvents = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Changing the number of fingers can make getY jump, so the next move only updates
                // lastY and pulls nothing.
                mEvents = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mEvents == 0) {
                    // Finger travel is halved: a 100 px drag moves the content 50 px.
                    float dy = (ev.getY() - lastY) / RADIO;
                    // A pull down carries on while the content is already down. A new pull down
                    // needs a downward move, no pull up in progress, no load running and the
                    // content at its top.
                    if (pullDownY > 0 || (dy > 0 && pullUpY == 0 && state != LOADING && pullable.canPullDown())) {
                        pullDownY = Math.max(0, Math.min(pullDownY + dy, getMeasuredHeight()));
                    } else if (pullUpY < 0 || (dy < 0 && state != REFRESHING && pullable.canPullUp())) {
                        pullUpY = Math.min(0, Math.max(pullUpY + dy, -getMeasuredHeight()));
                    }
                } else {
                    mEvents = 0;
                }
                lastY = ev.getY();
                if (pullDownY > 0 || pullUpY < 0) {
                    // A drag during a running refresh or load only moves the content and leaves
                    // the state as it is.
                    if (state == INIT || state == RELEASE_TO_REFRESH || state == RELEASE_TO_LOAD) {
                        if (pullDownY > 0) {
                            // With a 120 px head, a pullDownY of 130 arms a refresh, and dragging
                            // back to 100 disarms it again.
                            state = pullDownY >= refreshDist ? RELEASE_TO_REFRESH : INIT;
                        } else {
                            state = -pullUpY >= loadmoreDist ? RELEASE_TO_LOAD : INIT;
                        }
                    }
                    requestLayout();
                    // the content does not scroll or click while it is pulled
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An armed pull starts its work and rests the content at exactly the head or
                // load-more height. A running refresh or load is only pushed back to that rest
                // height. Every other case springs back to 0.
                if (state == RELEASE_TO_REFRESH) {
                    state = REFRESHING;
                    pullDownY = refreshDist;
                    if (mListener != null) {
                        mListener.onRefresh(this);
                    }
                } else if (state == RELEASE_TO_LOAD) {
                    state = LOADING;
                    pullUpY = -loadmoreDist;
                    if (mListener != null) {
                        mListener.onLoadMore(this);
                    }
                } else if (state == REFRESHING) {
                    pullDownY = Math.min(pullDownY, refreshDist);
                } else if (state == LOADING) {
                    pullUpY = Math.max(pullUpY, -loadmoreDist);
                } else {
                    pullDownY = 0;
                    pullUpY = 0;
                }
                requestLayout();
                break;
        }
        // Children still get the event, as a cancel while the content is pulled. Returning true
        // keeps this layout receiving the rest of the gesture.
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The first Pullable child is the content, the child before it is the head and the child
        // after it is the load-more view. Either neighbour may be missing.
        refreshView = null;
        pullableView = null;
        loadmoreView = null;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Pullable) {
                pullableView = getChildAt(i);
                if (i > 0) {
                    refreshView = getChildAt(i - 1);
                }
                if (i + 1 < getChildCount()) {
                    loadmoreView = getChildAt(i + 1);
                }
                break;
            }
        }
        if (pullableView == null) {
            return;
        }
        // A pull down of 60 puts the content's top at 60 and the head's bottom at 60. A pull up of
        // -60 lifts the content so the load-more view shows just under its bottom.
        int offset = (int) (pullDownY + pullUpY);
        int contentBottom = offset + pullableView.getMeasuredHeight();
        pullableView.layout(0, offset, pullableView.getMeasuredWidth(), contentBottom);
        if (refreshView != null) {
            int height = refreshView.getMeasuredHeight();
            // A head of height 0 falls back to DEFAULT_DIST, so a pull can still arm a refresh.
            refreshDist = height > 0 ? height : DEFAULT_DIST;
            refreshView.layout(0, offset - height, refreshView.getMeasuredWidth(), offset);
        }
        if (loadmoreView != null) {
            int height = loadmoreView.getMeasuredHeight();
            loadmoreDist = height > 0 ? height : DEFAULT_DIST;
            loadmoreView.layout(0, contentBottom, loadmoreView.getMeasuredWidth(), contentBottom + height);
        }
    }

    /**
     * Called when a pull is released past the head (refresh) or the load-more view (load more).
     */
    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
