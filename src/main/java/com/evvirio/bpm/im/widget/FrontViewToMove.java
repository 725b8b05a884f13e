/*
 * Lets a row's front view follow a horizontal drag, so that the delete button behind it can be
 * uncovered, without breaking the list's vertical scrolling. One touch listener reads each gesture
 * in order. ACTION_DOWN resets downX, downY, startTranslation and swiping. ACTION_MOVE decides
 * once whether the gesture is a swipe and then moves the view. ACTION_UP or ACTION_CANCEL either
 * snaps the view fully open or shut, or closes a row that is already open. The width of the delete
 * button is read fresh on every use, so the slide always matches the current layout.
 */
package com.evvirio.bpm.im.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.evvirio.bpm.app.R;

/**
 * Lets the front view of a friend row slide left to uncover the row's delete button (btnDelete)
 * behind it. A slide past half the button's width leaves the row open; a tap on an open row closes
 * it instead of clicking it.
 */
public class FrontViewToMove {

    private final View frontView;
    private final ExpandableListView listView;
    /**
     * Smallest horizontal travel, in pixels, before a move can count as a swipe. It is the
     * platform's scaled touch slop for the view's context.
     */
    private final int touchSlop;

    private float downX;
    private float downY;
    /**
     * translationX at the down, so a drag carries on from where an open row sits. For example, it
     * is -120 while a 120 px button is showing.
     */
    private float startTranslation;
    private boolean swiping;

    public FrontViewToMove(View frontView, ExpandableListView listView) {
        this.frontView = frontView;
        this.listView = listView;
        this.touchSlop = ViewConfiguration.get(frontView.getContext()).getScaledTouchSlop();
        // Replaces any touch listener already set on the front view, so this object owns all of
        // that view's touches.
        frontView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onFrontTouch(event);
            }
        });
    }

    private boolean onFrontTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startTranslation = frontView.getTranslationX();
                swiping = false;
                // Returning false lets the view still handle the down for its own press and click.
                return false;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - downX;
                // A swipe starts only once the horizontal travel is larger than both the slop and
                // the vertical travel. With a slop of 8, dx -20 and dy 5 start a swipe, while dx
                // -20 and dy 30 leave the gesture to the list.
                if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getRawY() - downY)) {
                    swiping = true;
                    // Stops the list from taking the rest of this gesture as a vertical scroll.
                    listView.requestDisallowInterceptTouchEvent(true);
                    // the front view stops its press and long press
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    frontView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // Clamps the slide to the range from -actionWidth to 0. With a 120 px button
                    // and startTranslation 0, dx -150 gives -120 and dx +40 gives 0, so the row
                    // never moves right.
                    float translation = Math.min(0, Math.max(startTranslation + dx, -actionWidth()));
                    frontView.setTranslationX(translation);
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Hands interception back to the list before the next gesture, whichever branch
                // follows.
                listView.requestDisallowInterceptTouchEvent(false);
                if (swiping) {
                    swiping = false;
                    // The row stays open only if more than half the button is uncovered. With
                    // width 120, a translation of -61 opens it and -60 closes it.
                    boolean open = -frontView.getTranslationX() > actionWidth() / 2;
                    frontView.animate().translationX(open ? -actionWidth() : 0).setDuration(150).start();
                    return true;
                }
                if (startTranslation != 0) {
                    // tap on an open row: close it, no click
                    frontView.animate().translationX(0).setDuration(150).start();
                    // The cancel makes the view drop its pressed state, so this up fires no click.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    frontView.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                return false;
        }
        return false;
    }

    /**
     * Needs a view with id btnDelete inside the front view's parent. Its width is 0 before layout,
     * and that would pin the row shut.
     */
    private float actionWidth() {
        View parent = (View) frontView.getParent();
        View delete = parent.findViewById(R.id.btnDelete);
        return delete.getWidth();
    }
}
