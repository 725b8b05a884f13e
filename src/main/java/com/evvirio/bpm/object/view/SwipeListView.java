/*
 * Turns a ListView into a list whose rows slide open. The constructors read the styled attributes
 * into a SwipeListViewTouchListener, and every touch, intercepted or not, goes first to that
 * listener, which keeps all open-row and gesture state. The public setters and closeOpenedItems
 * only forward to it. When the listener starts a swipe it calls back into cancelListTouch, so the
 * list stops treating the gesture as a click or a scroll.
 */
package com.evvirio.bpm.object.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.evvirio.bpm.app.R;

/**
 * ListView whose rows open sideways: the row's front view slides away and shows the back view
 * (the row's action buttons) lying under it. The front view's id comes from the constructor or
 * the swipeFrontView attribute; rows without a front view do not swipe. The back view needs no
 * handling of its own, so its id is only taken for the callers' sake.
 */
public class SwipeListView extends ListView {

    /**
     * These are the integers the swipeMode attribute supplies to init; canOpen allows no direction
     * for any other value.
     */
    public static final int SWIPE_MODE_NONE = 0;
    public static final int SWIPE_MODE_BOTH = 1;
    public static final int SWIPE_MODE_RIGHT = 2;
    public static final int SWIPE_MODE_LEFT = 3;

    SwipeListViewTouchListener touchListener;

    public SwipeListView(Context context, AttributeSet attrs, int swipeBackView, int swipeFrontView) {
        super(context, attrs);
        init(attrs, swipeFrontView);
    }

    /**
     * This constructor and the two-argument one leave the front view id to the swipeFrontView
     * attribute.
     */
    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, 0);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SwipeListView(Context context, int swipeBackView, int swipeFrontView) {
        super(context);
        init(null, swipeFrontView);
    }

    /**
     * An id given to the constructor wins over the attribute. Without a swipeMode attribute rows
     * open to the left.
     */
    private void init(AttributeSet attrs, int swipeFrontView) {
        int swipeMode = SWIPE_MODE_LEFT;
        // Offsets are in pixels, as getDimension returns them; 0 lets a row open the full list
        // width.
        float offsetLeft = 0;
        float offsetRight = 0;
        boolean openOnLongPress = true;
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SwipeListView);
            swipeMode = a.getInt(R.styleable.SwipeListView_swipeMode, SWIPE_MODE_LEFT);
            offsetLeft = a.getDimension(R.styleable.SwipeListView_swipeOffsetLeft, 0);
            offsetRight = a.getDimension(R.styleable.SwipeListView_swipeOffsetRight, 0);
            openOnLongPress = a.getBoolean(R.styleable.SwipeListView_swipeOpenOnLongPress, true);
            if (swipeFrontView == 0) {
                swipeFrontView = a.getResourceId(R.styleable.SwipeListView_swipeFrontView, 0);
            }
            // recycle hands the TypedArray back to the framework, so it must not be read
            // afterwards.
            a.recycle();
        }
        touchListener = new SwipeListViewTouchListener(this, swipeFrontView);
        touchListener.setSwipeMode(swipeMode);
        touchListener.setOffsetLeft(offsetLeft);
        touchListener.setOffsetRight(offsetRight);
        touchListener.setOpenOnLongPress(openOnLongPress);
        // A row view that goes to the scrap heap is shown closed again when it is reused.
        setRecyclerListener(touchListener);
    }

    /**
     * SWIPE_MODE_NONE (0), SWIPE_MODE_BOTH (1), SWIPE_MODE_RIGHT (2) or SWIPE_MODE_LEFT (3).
     */
    public void setSwipeMode(int swipeMode) {
        touchListener.setSwipeMode(swipeMode);
    }

    /**
     * Width of the front view that stays visible when a row is open to the left.
     */
    public void setOffsetLeft(float offsetLeft) {
        touchListener.setOffsetLeft(offsetLeft);
    }

    public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
        touchListener.setOpenOnLongPress(swipeOpenOnLongPress);
    }

    public void closeOpenedItems() {
        touchListener.closeOpenedItems();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Claiming an event here takes the gesture away from the row's child views; returning
        // false lets children such as back-view buttons get the touch.
        if (touchListener.onTouchEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Events arrive here when no child took the down or after interception, so the listener
        // sees some of them a second time, which onDown allows for.
        if (touchListener.onTouchEvent(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Ends the list's own handling of the current gesture (pressed row, pending click or scroll)
     * once the gesture has become a swipe.
     */
    void cancelListTouch(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The cancel goes to super.onTouchEvent directly, past this class's override, so the
        // listener never sees its own cancel and its gesture state survives.
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, x, y, 0);
        super.onTouchEvent(cancel);
        // Obtained events come from a pool and go back to it once dispatched.
        cancel.recycle();
    }
}
