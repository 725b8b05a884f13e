/*
 * Drives the swipe of SwipeListView's rows from raw MotionEvents: onTouchEvent splits them into
 * onDown, onMove and onUp, whose per-gesture fields resetGesture clears at every new down and at
 * every up or cancel. A down arms the front view under the finger, a horizontal move past the
 * touch slop becomes a swipe that follows the finger within clamp's limits, and the up either
 * opens the row through openRow or slides it back. The open-row fields outlive gestures and are
 * cleared by closeOpenedItems, by a recycled row or by a new open. The long-press runnable and the
 * scroll listener act on the same state.
 */
package com.evvirio.bpm.object.view;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Touch handling of SwipeListView. At most one row is open at a time. A touch on an open row's
 * front view, or on another row, closes it; a touch on its back view reaches the back view's
 * buttons.
 */
public class SwipeListViewTouchListener implements AbsListView.RecyclerListener {

    private final SwipeListView listView;
    private final int frontViewId;

    /**
     * Read once from ViewConfiguration so that the thresholds scale with screen density.
     */
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /**
     * The platform's short animation time sets the duration of every open and close.
     */
    private final long animationTime;

    private int swipeMode;
    private float offsetLeft;
    private float offsetRight;
    private boolean openOnLongPress;
    /**
     * True while the list scrolls, see makeScrollListener.
     */
    private boolean paused;

    /**
     * openedFront is the translated front view and openedPosition its adapter position;
     * openedFront null means no row is open.
     */
    private int openedPosition = ListView.INVALID_POSITION;
    private View openedFront;

    // state of the current gesture
    private long gestureDownTime = -1;
    private float downX;
    private float downY;
    private int downPosition = ListView.INVALID_POSITION;
    private View frontView;
    /**
     * swiping means the front view follows the finger; blocked means the gesture was spent on
     * closing or long-press opening a row, and its remaining events are swallowed.
     */
    private boolean swiping;
    private boolean blocked;
    /**
     * Once a gesture proves vertical it can no longer become a swipe, and the list scrolls.
     */
    private boolean scrollingVertically;
    private VelocityTracker velocityTracker;

    private final Runnable longPressOpen = new Runnable() {
        @Override
        public void run() {
            // The runnable can fire after the gesture has changed; it does nothing if the row was
            // recycled, a swipe began or the gesture is already spent.
            if (frontView == null || swiping || blocked) {
                return;
            }
            // Only SWIPE_MODE_RIGHT long-press opens to the right; SWIPE_MODE_BOTH opens to the
            // left.
            boolean toRight = swipeMode == SwipeListView.SWIPE_MODE_RIGHT;
            // An offset at least as wide as the list leaves nothing to open, e.g. a width of 1080
            // with offsetLeft 1080 gives 0.
            if (openDistance(toRight) <= 0) {
                return;
            }
            // Blocking swallows the rest of the gesture, the up included, so lifting the finger
            // does not also click the row.
            blocked = true;
            listView.cancelListTouch(downX, downY);
            openRow(downPosition, frontView, toRight);
        }
    };

    public SwipeListViewTouchListener(SwipeListView listView, int frontViewId) {
        this.listView = listView;
        this.frontViewId = frontViewId;
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animationTime = listView.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    public void setOffsetRight(float offsetRight) {
        this.offsetRight = offsetRight;
    }

    public void setOpenOnLongPress(boolean openOnLongPress) {
        this.openOnLongPress = openOnLongPress;
    }

    /**
     * Listener for the list's scrolling: a touch scroll closes the open row, and no row swipes
     * until the list is idle again.
     */
    public AbsListView.OnScrollListener makeScrollListener() {
        // Nothing in SwipeListView installs this listener; swiping pauses during scrolls only if
        // the caller passes it to setOnScrollListener.
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A touch scroll or a fling both pause swiping, and onDown checks paused.
                paused = scrollState != SCROLL_STATE_IDLE;
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    closeOpenedItems();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    public void closeOpenedItems() {
        if (openedFront != null) {
            // The view animates back, but the state is cleared at once, so a new open can begin
            // before the animation ends.
            animateTo(openedFront, 0);
        }
        openedFront = null;
        openedPosition = ListView.INVALID_POSITION;
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        // A recycled row's front view is reset at once, with its animation cancelled, so the
        // reused view appears closed; any state pointing at it is dropped so that later touches do
        // not move a view now showing another item.
        View front = view.findViewById(frontViewId);
        if (front == null) {
            return;
        }
        front.animate().cancel();
        front.setTranslationX(0);
        if (front == openedFront) {
            openedFront = null;
            openedPosition = ListView.INVALID_POSITION;
        }
        // A gesture still running on this row loses its front view, so onMove returns false and
        // onUp skips the settle.
        if (front == frontView) {
            frontView = null;
            swiping = false;
            downPosition = ListView.INVALID_POSITION;
        }
    }

    /**
     * Called by the list from onInterceptTouchEvent and onTouchEvent; true means the list keeps
     * the event for the swipe.
     */
    boolean onTouchEvent(MotionEvent ev) {
        // Extra pointers going down or up fall to default and are claimed only while a swipe or
        // block is running.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(ev);
            case MotionEvent.ACTION_MOVE:
                return onMove(ev);
            case MotionEvent.ACTION_UP:
                return onUp(ev, false);
            case MotionEvent.ACTION_CANCEL:
                return onUp(ev, true);
            default:
                return swiping || blocked;
        }
    }

    private boolean onDown(MotionEvent ev) {
        // The same down event comes once through onInterceptTouchEvent and again through
        // onTouchEvent when no row view takes it.
        if (ev.getDownTime() == gestureDownTime) {
            // A repeated down gets the same answer as the first pass, which returned true only
            // after closing a row.
            return blocked;
        }
        resetGesture();
        gestureDownTime = ev.getDownTime();
        downX = ev.getX();
        downY = ev.getY();
        // pointToPosition gives INVALID_POSITION for a point on no row, such as below the last
        // one.
        int position = listView.pointToPosition((int) downX, (int) downY);
        if (openedFront != null) {
            // isOnView uses the translated left edge: a front view moved left by 900 on a list
            // 1080 wide spans x from -900 to 180, so x 100 closes the row while x 500 lands on the
            // back view and is left to its buttons.
            if (position == openedPosition && !isOnView(openedFront, downX)) {
                return false;
            }
            closeOpenedItems();
            // Claiming the closing down means the row under the finger gets no click and no new
            // swipe starts until the next down.
            blocked = true;
            return true;
        }
        // An open row is handled above, before these checks, so a touch still closes it while
        // paused or in SWIPE_MODE_NONE.
        if (swipeMode == SwipeListView.SWIPE_MODE_NONE || paused || position == ListView.INVALID_POSITION) {
            return false;
        }
        // getChildAt takes a child index, so the adapter position is shifted by the first visible
        // position: position 7 with 5 first visible is child 2.
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        View front = row == null ? null : row.findViewById(frontViewId);
        if (front == null) {
            return false;
        }
        frontView = front;
        downPosition = position;
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
        if (openOnLongPress) {
            listView.postDelayed(longPressOpen, ViewConfiguration.getLongPressTimeout());
        }
        // The down is not claimed, so row children still receive it; the list takes the gesture
        // only later, in onMove.
        return false;
    }

    private boolean onMove(MotionEvent ev) {
        // A blocked gesture keeps claiming moves, so the list neither scrolls nor passes them to
        // rows.
        if (blocked) {
            return true;
        }
        if (frontView == null) {
            return false;
        }
        velocityTracker.addMovement(ev);
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (!swiping) {
            if (scrollingVertically) {
                return false;
            }
            // With a slop of 16, dy 20 and dx 10 make the rest of the gesture a vertical scroll;
            // dx 20 and dy 10 start a swipe only if canOpen allows that direction.
            if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                scrollingVertically = true;
                listView.removeCallbacks(longPressOpen);
                return false;
            }
            // dx > 0 is a move to the right; a direction canOpen rejects decides nothing yet, so a
            // later move in an allowed direction can still start the swipe.
            if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy) || !canOpen(dx > 0)) {
                return false;
            }
            swiping = true;
            listView.removeCallbacks(longPressOpen);
            ViewParent parent = listView.getParent();
            if (parent != null) {
                // Stops ancestor views from intercepting the rest of the gesture now that it is a
                // swipe.
                parent.requestDisallowInterceptTouchEvent(true);
            }
            // The list was already handling the gesture as a press or pending click, so that is
            // cancelled.
            listView.cancelListTouch(ev.getX(), ev.getY());
        }
        // The translation follows the total distance from the down point, limited by clamp.
        frontView.setTranslationX(clamp(dx));
        return true;
    }

    private boolean onUp(MotionEvent ev, boolean cancelled) {
        listView.removeCallbacks(longPressOpen);
        // Taken before resetGesture clears the flags, so an up that ends a swipe or a blocked
        // gesture is still consumed and does not click the row.
        boolean consumed = swiping || blocked;
        if (swiping && frontView != null) {
            float dx = frontView.getTranslationX();
            boolean toRight = dx > 0;
            boolean open = false;
            // A cancelled gesture, or a front view still at 0, always slides back.
            if (!cancelled && dx != 0) {
                velocityTracker.addMovement(ev);
                // Velocity in pixels per second, capped at the maximum fling velocity.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float vx = velocityTracker.getXVelocity();
                if (Math.abs(vx) >= minFlingVelocity) {
                    // a fling decides by its direction
                    open = (vx > 0) == toRight;
                } else {
                    // A slow release opens past half the open distance: with a width of 1080 and
                    // offsetLeft 180, openDistance is 900, so a left drag beyond 450 opens.
                    open = Math.abs(dx) > openDistance(toRight) / 2;
                }
            }
            if (open) {
                openRow(downPosition, frontView, toRight);
            } else {
                animateTo(frontView, 0);
            }
        }
        resetGesture();
        return consumed;
    }

    private void openRow(int position, View front, boolean toRight) {
        // Opening a second row closes the first, which keeps at most one row open; reopening the
        // same front view only animates it again.
        if (openedFront != null && openedFront != front) {
            animateTo(openedFront, 0);
        }
        openedFront = front;
        openedPosition = position;
        // Opening to the left is a negative translation.
        animateTo(front, toRight ? openDistance(true) : -openDistance(false));
    }

    private boolean canOpen(boolean toRight) {
        if (openDistance(toRight) <= 0) {
            return false;
        }
        switch (swipeMode) {
            case SwipeListView.SWIPE_MODE_BOTH:
                return true;
            case SwipeListView.SWIPE_MODE_RIGHT:
                return toRight;
            case SwipeListView.SWIPE_MODE_LEFT:
                return !toRight;
            default:
                return false;
        }
    }

    /**
     * How far the front view moves to open a row: the list width less the offset of that side.
     */
    private float openDistance(boolean toRight) {
        // Example: a width of 1080 with offsetRight 200 gives 880. The width is read when called,
        // so before layout it is 0 and nothing opens.
        return listView.getWidth() - (toRight ? offsetRight : offsetLeft);
    }

    private float clamp(float dx) {
        // A disallowed side clamps to 0: in SWIPE_MODE_LEFT with openDistance 900, dx 1200 becomes
        // 0 and dx -1200 becomes -900.
        float min = canOpen(false) ? -openDistance(false) : 0;
        float max = canOpen(true) ? openDistance(true) : 0;
        return Math.max(min, Math.min(max, dx));
    }

    /**
     * Whether x (in list coordinates) falls on the view as it is drawn, translation included.
     */
    private boolean isOnView(View view, float x) {
        float left = view.getLeft() + view.getTranslationX();
        ViewParent parent = view.getParent();
        // Adds each ancestor's offset up to the list, converting the front view's left edge into
        // list coordinates.
        while (parent instanceof View && parent != listView) {
            View p = (View) parent;
            left += p.getLeft() + p.getTranslationX();
            parent = p.getParent();
        }
        return x >= left && x < left + view.getWidth();
    }

    private void animateTo(View front, float translationX) {
        // A new animate call on the same view replaces its running translation, and
        // setListener(null) clears any listener left on the view's animator.
        front.animate().translationX(translationX).setDuration(animationTime).setListener(null);
    }

    private void resetGesture() {
        frontView = null;
        downPosition = ListView.INVALID_POSITION;
        swiping = false;
        blocked = false;
        scrollingVertically = false;
        // The tracker is released only here, at every down before a new one is obtained and at
        // every up, so each gesture holds at most one.
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
