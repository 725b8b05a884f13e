/*
 * Tracks each row's horizontal offset in a map and applies it by calling the Callback from the
 * ItemDecoration onDraw. Touches arrive through the OnItemTouchListener pair:
 * onInterceptTouchEvent picks the row under ACTION_DOWN and claims the gesture once a horizontal
 * move passes the touch slop. onTouchEvent then moves that row and, on release, animates it open
 * or shut. The child-detach listener drops the state of rows that leave the screen. Nothing runs
 * until attachToRecyclerView registers the helper in all three roles.
 */
package com.evvirio.bpm.common.widget.touch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * Swipe-to-reveal for RecyclerView rows: a horizontal swipe slides the row open up to its action
 * width (Extension.getActionWidth, or the row width), and a row released past half of it stays
 * open until closeOpened() or a touch on another row. The Callback decides which rows may swipe
 * and moves their views.
 */
public class ItemTouchHelperExtension extends RecyclerView.ItemDecoration
        implements RecyclerView.OnItemTouchListener, RecyclerView.OnChildAttachStateChangeListener {

    /**
     * Settle time of animateTo, in milliseconds.
     */
    private static final long ANIMATION_DURATION = 200;

    private final Callback mCallback;
    private RecyclerView mRecyclerView;
    /**
     * Pixels a finger must move before a swipe starts; read when the helper is attached.
     */
    private int mTouchSlop;

    /** The row the current touch started on. */
    private RecyclerView.ViewHolder mCandidate;
    /** The row being swiped by the finger. */
    private RecyclerView.ViewHolder mSelected;
    /** The row left open. */
    private RecyclerView.ViewHolder mOpened;

    /**
     * Point the swipe's movement is measured from; it is reset when the swipe starts, so the slop
     * distance is not added to the offset.
     */
    private float mInitialX;
    private float mInitialY;
    /**
     * Offset the row had when the finger took it; a swipe on a row open at -120 starts from -120.
     */
    private float mStartDx;

    /** Current horizontal offset of every row that is not closed. */
    private final Map<RecyclerView.ViewHolder, Float> mOffsets =
            new HashMap<RecyclerView.ViewHolder, Float>();
    /**
     * At most one running settle animation per row; an entry leaves when its animation ends or is
     * replaced.
     */
    private final Map<RecyclerView.ViewHolder, ValueAnimator> mAnimators =
            new HashMap<RecyclerView.ViewHolder, ValueAnimator>();

    public ItemTouchHelperExtension(Callback callback) {
        mCallback = callback;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        // Attaching to the same list again would register the listeners twice.
        if (mRecyclerView == recyclerView) {
            return;
        }
        // The old list is detached first so that its events no longer reach this helper; passing
        // null only detaches.
        if (mRecyclerView != null) {
            mRecyclerView.removeItemDecoration(this);
            mRecyclerView.removeOnItemTouchListener(this);
            mRecyclerView.removeOnChildAttachStateChangeListener(this);
        }
        mRecyclerView = recyclerView;
        if (recyclerView != null) {
            mTouchSlop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
            recyclerView.addItemDecoration(this);
            recyclerView.addOnItemTouchListener(this);
            recyclerView.addOnChildAttachStateChangeListener(this);
        }
    }

    /**
     * Marks the row a touch started on. Rows only swipe here; dragging rows to move them is not
     * done.
     */
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        // Ignored during a swipe; the next ACTION_DOWN replaces the candidate with the row under
        // the finger.
        if (mSelected == null) {
            mCandidate = viewHolder;
        }
    }

    /**
     * Slides the open row, if any, back closed.
     */
    public void closeOpened() {
        if (mOpened != null) {
            RecyclerView.ViewHolder opened = mOpened;
            // Cleared before animating; when the animation ends, it removes the offset and calls
            // clearView.
            mOpened = null;
            animateTo(opened, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = e.getX();
                mInitialY = e.getY();
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                mCandidate = child == null ? null : rv.getChildViewHolder(child);
                // A touch on another row or on empty space closes the open row; a touch on the
                // open row keeps it, so it can be swiped back.
                if (mOpened != null && mOpened != mCandidate) {
                    closeOpened();
                }
                // Not claimed, so clicks and scrolling still reach the rows until a swipe is
                // recognised.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mSelected == null && mCandidate != null) {
                    float dx = e.getX() - mInitialX;
                    float dy = e.getY() - mInitialY;
                    // With a slop of 8, dx 20 and dy 5 start a swipe; dx 20 and dy 25 do not.
                    if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)
                            && canSwipe(mCandidate, dx)) {
                        mSelected = mCandidate;
                        ValueAnimator animator = mAnimators.remove(mSelected);
                        if (animator != null) {
                            // A running settle is stopped so that it does not fight the finger.
                            animator.cancel();
                        }
                        mStartDx = offsetOf(mSelected);
                        mInitialX = e.getX();
                        if (rv.getParent() != null) {
                            // Keeps scrolling parents from taking the gesture once the row moves.
                            rv.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        // Returning true makes RecyclerView send the rest of the gesture to
                        // onTouchEvent.
                        return true;
                    }
                }
                return mSelected != null;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mCandidate = null;
                return false;
            default:
                return mSelected != null;
        }
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (mSelected == null) {
            return;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Start offset plus finger movement, clamped: from -120, a finger moved 30 px
                // right gives -90.
                setOffset(mSelected, clamp(mSelected, mStartDx + e.getX() - mInitialX));
                rv.invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                RecyclerView.ViewHolder holder = mSelected;
                mSelected = null;
                mCandidate = null;
                float dx = offsetOf(holder);
                float max = maxOffset(holder);
                // With a max of 120, a release at -70 (past 60) opens the row to -120, while -50
                // slides it shut; a max of 0 always closes it.
                if (max > 0 && Math.abs(dx) > max / 2) {
                    mOpened = holder;
                    animateTo(holder, dx < 0 ? -max : max);
                } else {
                    // A row swiped back from open is no longer marked open.
                    if (mOpened == holder) {
                        mOpened = null;
                    }
                    animateTo(holder, 0);
                }
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (Map.Entry<RecyclerView.ViewHolder, Float> entry : mOffsets.entrySet()) {
            // Every tracked row is drawn, including rows that are settling, not just the one under
            // the finger, which is why every offset change is followed by invalidate().
            mCallback.onChildDraw(c, parent, entry.getKey(), entry.getValue(), 0,
                    ItemTouchHelper.ACTION_STATE_SWIPE, entry.getKey() == mSelected);
        }
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
    }

    /**
     * A row scrolled away is closed at once, so its recycled view comes back closed.
     */
    @Override
    public void onChildViewDetachedFromWindow(View view) {
        RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(view);
        // The row under the finger keeps its state, and untracked rows have nothing to clear.
        if (holder == null || holder == mSelected || !mOffsets.containsKey(holder)) {
            return;
        }
        ValueAnimator animator = mAnimators.remove(holder);
        if (animator != null) {
            animator.cancel();
        }
        mOffsets.remove(holder);
        if (mOpened == holder) {
            mOpened = null;
        }
        mCallback.clearView(mRecyclerView, holder);
    }

    private boolean canSwipe(RecyclerView.ViewHolder holder, float dx) {
        int swipeFlags = Callback.getSwipeFlags(mCallback.getMovementFlags(mRecyclerView, holder));
        float offset = offsetOf(holder);
        if (dx < 0) {
            // With only LEFT allowed, a rightward move is still accepted on a row open at -120, so
            // it can be swiped shut; on a closed row it is refused.
            return (swipeFlags & ItemTouchHelper.LEFT) != 0 || offset > 0;
        }
        return (swipeFlags & ItemTouchHelper.RIGHT) != 0 || offset < 0;
    }

    private float clamp(RecyclerView.ViewHolder holder, float dx) {
        int swipeFlags = Callback.getSwipeFlags(mCallback.getMovementFlags(mRecyclerView, holder));
        float max = maxOffset(holder);
        // With only LEFT allowed and a max of 120, offsets stay in [-120, 0]: -150 becomes -120
        // and 30 becomes 0.
        float min = (swipeFlags & ItemTouchHelper.LEFT) != 0 ? -max : 0;
        float top = (swipeFlags & ItemTouchHelper.RIGHT) != 0 ? max : 0;
        return Math.max(min, Math.min(top, dx));
    }

    private float maxOffset(RecyclerView.ViewHolder holder) {
        if (holder instanceof Extension) {
            return ((Extension) holder).getActionWidth();
        }
        // Rows that are not an Extension may slide their full width.
        return holder.itemView.getWidth();
    }

    private float offsetOf(RecyclerView.ViewHolder holder) {
        Float offset = mOffsets.get(holder);
        // A row missing from the map is closed, at 0.
        return offset == null ? 0 : offset;
    }

    private void setOffset(RecyclerView.ViewHolder holder, float dx) {
        mOffsets.put(holder, dx);
    }

    private void animateTo(final RecyclerView.ViewHolder holder, final float target) {
        ValueAnimator old = mAnimators.remove(holder);
        if (old != null) {
            old.cancel();
        }
        // Starts from the current offset, so a settle taken over mid-way does not jump.
        ValueAnimator animator = ValueAnimator.ofFloat(offsetOf(holder), target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset(holder, (Float) animation.getAnimatedValue());
                mRecyclerView.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancelling also fires onAnimationEnd; this flag stops a replaced animator from
                // removing its successor's map entry or clearing the row.
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (canceled) {
                    return;
                }
                mAnimators.remove(holder);
                // Only a closing settle drops the row; an opening one leaves its offset at plus or
                // minus max.
                if (target == 0) {
                    mOffsets.remove(holder);
                    mCallback.clearView(mRecyclerView, holder);
                }
                mRecyclerView.invalidate();
            }
        });
        mAnimators.put(holder, animator);
        animator.start();
    }

    /**
     * Decides which rows swipe and in which direction, and moves the row's views by dX.
     */
    public abstract static class Callback {

        /**
         * Flags from ItemTouchHelper.UP/DOWN/LEFT/RIGHT: drag directions in the second byte,
         * swipe directions in the first.
         */
        public static int makeMovementFlags(int dragFlags, int swipeFlags) {
            // Drag directions are shifted up 8 bits and swipe directions stay in the low 8;
            // makeMovementFlags(0, LEFT) equals LEFT.
            return (dragFlags << 8) | swipeFlags;
        }

        static int getSwipeFlags(int movementFlags) {
            // Keeps only the low 8 bits, the swipe directions.
            return movementFlags & 0xff;
        }

        /**
         * Returning 0 prevents a new swipe, though a row that is already open can still be swiped
         * shut.
         */
        public abstract int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        /**
         * Moves the row by dX (negative opens to the left); by default the whole item view.
         */
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            viewHolder.itemView.setTranslationX(dX);
        }

        /**
         * The row is closed again.
         */
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            viewHolder.itemView.setTranslationX(0);
        }
    }
}
