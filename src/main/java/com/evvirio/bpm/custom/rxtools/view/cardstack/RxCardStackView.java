/*
 * Lays the adapter's cards out as a vertical stack in which each card starts mOverlapGap pixels
 * below the previous one, and scrolls that stack by drag and fling. onDataChanged builds every
 * card eagerly and attaches a click listener that calls onCardClick. mSelectPosition then switches
 * onLayout between the stacked layout and the expanded layout, and it blocks scrolling while a
 * card is expanded. mTotalLength, set during stacked layout, bounds every scroll through
 * clampScroll, including scrolls made through the delegate. onInterceptTouchEvent decides when a
 * vertical drag takes the gesture from the cards, and onTouchEvent scrolls and starts flings that
 * computeScroll animates.
 */
package com.evvirio.bpm.custom.rxtools.view.cardstack;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of cards: the cards lie one over the other, each showing its top strip, and the stack
 * scrolls vertically. A tap on a card expands it at the top of the view with up to numBottomShow
 * other cards peeking at the bottom; another tap folds it back into the stack.
 */
public class RxCardStackView extends ViewGroup {

    /**
     * Vertical offset between consecutive stacked cards in dp; the constructor converts it to
     * pixels.
     */
    private static final int OVERLAP_DP = 60;
    /**
     * Spacing between cards peeking at the bottom in the expanded layout, in dp.
     */
    private static final int BOTTOM_PEEK_DP = 20;

    private RxAdapterStack mAdapter;
    private final List<ViewHolder> mViewHolders = new ArrayList<ViewHolder>();
    private ItemExpendListener mItemExpendListener;
    /**
     * -1 means no card is expanded. Otherwise it is an index into both mViewHolders and the
     * children, which are added in the same order.
     */
    private int mSelectPosition = -1;
    private int mNumBottomShow = 3;

    private final int mOverlapGap;
    private final int mBottomPeek;
    // bottom of the last card in the stack, in content coordinates
    private int mTotalLength;

    private final OverScroller mScroller;
    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;
    /**
     * Obtained on the first onTouchEvent and recycled in endDrag, so it lasts for one gesture.
     */
    private VelocityTracker mVelocityTracker;
    private float mDownY;
    private float mLastY;
    private boolean mIsBeingDragged;

    /**
     * Handed out by getRxScrollDelegate. scrollViewTo clamps y, so outside callers cannot scroll
     * past either end of the stack.
     */
    private final RxScrollDelegate mScrollDelegate = new RxScrollDelegate() {
        @Override
        public int getViewScrollY() {
            return getScrollY();
        }

        @Override
        public void scrollViewTo(int x, int y) {
            scrollTo(x, clampScroll(y));
        }
    };

    public RxCardStackView(Context context) {
        this(context, null);
    }

    public RxCardStackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RxCardStackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // The pixel values are truncated by the cast. For example, density 3.0 gives a 180px
        // overlap and a 60px peek.
        mOverlapGap = (int) (OVERLAP_DP * density);
        mBottomPeek = (int) (BOTTOM_PEEK_DP * density);
        mScroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setAdapter(RxAdapterStack adapter) {
        mAdapter = adapter;
        mAdapter.setStackView(this);
        // Cards are rebuilt right away, so the adapter must not be null.
        onDataChanged();
    }

    public void setItemExpendListener(ItemExpendListener itemExpendListener) {
        mItemExpendListener = itemExpendListener;
    }

    /**
     * How many other cards show at the bottom while one card is expanded.
     */
    public void setNumBottomShow(int numBottomShow) {
        mNumBottomShow = numBottomShow;
        // Only the expanded layout reads this value. requestLayout reruns onLayout, so a change
        // also applies to a card that is already expanded.
        requestLayout();
    }

    /**
     * Position of the expanded card, or -1.
     */
    public int getSelectPosition() {
        return mSelectPosition;
    }

    /**
     * Folds the expanded card, if any, back into the stack.
     */
    public void clearSelectPosition() {
        // Returns early when nothing is expanded, so the listener is never told false for a card
        // that was not open.
        if (mSelectPosition == -1) {
            return;
        }
        // The holder hides its expanded-only parts while mSelectPosition still points at it.
        mViewHolders.get(mSelectPosition).onItemExpand(false);
        mSelectPosition = -1;
        if (mItemExpendListener != null) {
            mItemExpendListener.onItemExpend(false);
        }
        requestLayout();
    }

    /**
     * Height of the area the cards are shown in.
     */
    public int getShowHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    public RxScrollDelegate getRxScrollDelegate() {
        return mScrollDelegate;
    }

    /**
     * Builds one card per item of the adapter; an expanded card is folded.
     */
    @SuppressWarnings("unchecked")
    void onDataChanged() {
        // Every card view and holder is discarded and rebuilt. If a card was expanded, the
        // listener is told false so anything tied to the expanded state resets.
        removeAllViews();
        mViewHolders.clear();
        if (mSelectPosition != -1) {
            mSelectPosition = -1;
            if (mItemExpendListener != null) {
                mItemExpendListener.onItemExpend(false);
            }
        }
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            // One view per item, with no recycling, so cost grows with the item count.
            ViewHolder holder = mAdapter.onCreateView(this, mAdapter.getItemViewType(i));
            mAdapter.bindView(mAdapter.getItem(i), i, holder);
            holder.onItemExpand(false);
            // The captured index stays valid until the next onDataChanged, which replaces all
            // views and listeners.
            final int position = i;
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCardClick(position);
                }
            });
            mViewHolders.add(holder);
            addView(holder.itemView);
        }
        requestLayout();
    }

    private void onCardClick(int position) {
        // While a card is expanded, a tap on any card folds it instead of expanding another.
        if (mSelectPosition != -1) {
            clearSelectPosition();
            return;
        }
        // Stops a running fling so scrollY stays fixed while onLayout uses it as the top of the
        // expanded area.
        mScroller.abortAnimation();
        mSelectPosition = position;
        mViewHolders.get(position).onItemExpand(true);
        if (mItemExpendListener != null) {
            mItemExpendListener.onItemExpend(true);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Children get an exact width inside the padding and an unspecified height, so each card
        // measures to its natural height.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int length = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, childHeightSpec);
            // Every card but the last adds at most the overlap gap, and the last adds its full
            // height. For example, three 300px cards with a 180px gap give 180+180+300 = 660. A
            // 100px card adds only 100, so no empty gap opens.
            length = i == getChildCount() - 1 ? length + child.getMeasuredHeight()
                    : length + Math.min(mOverlapGap, child.getMeasuredHeight());
        }
        // resolveSize lets the parent cap the height. A parent smaller than the content yields a
        // shorter view, and that difference is what can be scrolled.
        int height = resolveSize(length + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        if (mSelectPosition == -1) {
            int top = getPaddingTop();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                // Overwritten on each pass, so it ends as the bottom of the last card. With no
                // children it keeps its earlier value.
                mTotalLength = top + child.getMeasuredHeight();
                top += Math.min(mOverlapGap, child.getMeasuredHeight());
            }
            // Clamps again because the content may have shrunk. For example, scrollY 500 with a
            // new maximum of 200 becomes 200.
            scrollTo(0, clampScroll(getScrollY()));
            return;
        }
        // The expanded layout uses the visible window in content coordinates: its top edge is
        // scrollY plus top padding.
        int showTop = getScrollY() + getPaddingTop();
        int showBottom = showTop + getShowHeight();
        // The expanded card is excluded, so at most childCount-1 others peek. With 5 cards and
        // mNumBottomShow 3, the first three unselected cards in index order peek.
        int bottomCount = Math.min(mNumBottomShow, getChildCount() - 1);
        int shown = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int top;
            if (i == mSelectPosition) {
                top = showTop;
            } else if (shown < bottomCount) {
                // For example, with bottomCount 3 and a 60px peek, the peeking cards start 180,
                // 120 and 60px above showBottom. Later children draw over earlier ones, leaving a
                // 60px strip of each visible.
                top = showBottom - (bottomCount - shown) * mBottomPeek;
                shown++;
            } else {
                // the rest lie below the view
                top = showBottom;
            }
            // mTotalLength is not updated in this branch, so the scroll bounds stay those of the
            // stacked layout.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    private int clampScroll(int y) {
        // The maximum scroll is the content bottom plus bottom padding minus the view height,
        // floored at 0. For example, 660 + 0 - 400 gives 260; content shorter than the view gives
        // 0.
        int max = Math.max(0, mTotalLength + getPaddingBottom() - getHeight());
        return Math.max(0, Math.min(y, max));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mLastY = mDownY;
                // A down event during a running fling is intercepted at once, so the touch stops
                // the fling and becomes a drag rather than a card click.
                mIsBeingDragged = !mScroller.isFinished();
                mScroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                // The gesture is taken only after the finger moves past the touch slop and only
                // while no card is expanded; until then the cards get the events, so taps reach
                // them. mLastY is reset so the slop distance is not applied as a jump.
                if (mSelectPosition == -1 && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    mIsBeingDragged = true;
                    mLastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        // Returning true hands the rest of the gesture to onTouchEvent, and the child that had it
        // receives ACTION_CANCEL.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                mScroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSelectPosition == -1) {
                    // dy is positive when the finger moves up, which raises scrollY. For example,
                    // a move from y 500 to 470 gives dy 30.
                    int dy = (int) (mLastY - ev.getY());
                    scrollTo(0, clampScroll(getScrollY() + dy));
                    mLastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Units of 1000 give pixels per second, capped at the platform's maximum fling
                // velocity.
                mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                int velocity = (int) mVelocityTracker.getYVelocity();
                if (mSelectPosition == -1 && Math.abs(velocity) > mMinimumVelocity) {
                    // The velocity is negated because an upward swipe has negative Y velocity but
                    // must raise scrollY. clampScroll(Integer.MAX_VALUE) returns the maximum
                    // scroll, which bounds the fling.
                    mScroller.fling(0, getScrollY(), 0, -velocity, 0, 0, 0, clampScroll(Integer.MAX_VALUE));
                    // Starts the per-frame computeScroll loop that moves the view along the fling.
                    ViewCompat.postInvalidateOnAnimation(this);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
        }
        // Always consumes the event, so a drag that starts on an area with no card still receives
        // the rest of its events.
        return true;
    }

    private void endDrag() {
        mIsBeingDragged = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // The fling was given its bounds when it started, so getCurrY already stays inside the
            // scroll range.
            scrollTo(0, mScroller.getCurrY());
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Scroll position of the stack.
     */
    public interface RxScrollDelegate {
        int getViewScrollY();

        void scrollViewTo(int x, int y);
    }

    /**
     * Told when a card is expanded (true) or folded (false).
     */
    public interface ItemExpendListener {
        void onItemExpend(boolean expend);
    }

    /**
     * One card; onItemExpand shows or hides the parts seen only while it is expanded.
     */
    public abstract static class ViewHolder {

        /**
         * The stack adds this view as a child and sets its click listener after bindView. Any
         * click listener set on it in onCreateView or bindView is therefore replaced.
         */
        public final View itemView;

        public ViewHolder(View view) {
            itemView = view;
        }

        public Context getContext() {
            return itemView.getContext();
        }

        /**
         * Called with false for every newly built card, and with true or false when the card is
         * expanded or folded.
         */
        public abstract void onItemExpand(boolean b);
    }
}
