// Stand-in for Chris Banes' Android-PullToRefresh (com.handmark.pulltorefresh.library): a vertical
// layout around a scrolling view; pulling past its start (or end) refreshes, with a spinner shown
// until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Which pulls refresh: none, from the start (top), from the end (bottom) or both.
     */
    public enum Mode {
        /**
         * The library's Mode also has MANUAL_REFRESH_ONLY and can be set from the ptrMode XML
         * attribute; in this stub the mode starts as PULL_FROM_START and changes only through
         * setMode.
         */
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum State {
        /**
         * The library's State also has MANUAL_REFRESHING and OVERSCROLLING; in this stub a refresh
         * started by setRefreshing reports plain REFRESHING.
         */
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    private final T refreshableView;
    private final ProgressBar startIndicator;
    private final ProgressBar endIndicator;
    private final int touchSlop;
    /**
     * Pull distance (half the finger's travel) past which a release refreshes.
     */
    private final float releaseDistance;

    private Mode mode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private Mode direction = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnPullEventListener<T> onPullEventListener;

    private float downX;
    private float downY;
    private boolean pulling;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        releaseDistance = 64 * getResources().getDisplayMetrics().density;
        startIndicator = createIndicator(context);
        refreshableView = createRefreshableView(context, attrs);
        endIndicator = createIndicator(context);
        addView(startIndicator);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(endIndicator);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when the view shows its very start, so a pull down may begin.
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * True when the view shows its very end, so a pull up may begin.
     */
    protected abstract boolean isReadyForPullEnd();

    private ProgressBar createIndicator(Context context) {
        // The library shows a header or footer loading layout with a label and an image; this stub
        // shows only a small spinner above or below the list.
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        int margin = (int) (8 * getResources().getDisplayMetrics().density);
        lp.topMargin = margin;
        lp.bottomMargin = margin;
        bar.setLayoutParams(lp);
        bar.setVisibility(GONE);
        return bar;
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        onPullEventListener = listener;
    }

    public boolean isRefreshing() {
        return state == State.REFRESHING;
    }

    /**
     * Starts refreshing from code: shows the spinner and calls the refresh listener at once.
     * doScroll is accepted for the callers' sake; there is no header to scroll into view here.
     */
    public void setRefreshing(boolean doScroll) {
        if (!isRefreshing()) {
            startRefreshing(mode.allowsEnd() && !mode.allowsStart() ? Mode.PULL_FROM_END : Mode.PULL_FROM_START);
        }
    }

    public void onRefreshComplete() {
        if (isRefreshing()) {
            startIndicator.setVisibility(GONE);
            endIndicator.setVisibility(GONE);
            setState(State.RESET);
        }
    }

    private void startRefreshing(Mode from) {
        direction = from;
        (from == Mode.PULL_FROM_END ? endIndicator : startIndicator).setVisibility(VISIBLE);
        setState(State.REFRESHING);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    private void setState(State newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        if (onPullEventListener != null) {
            onPullEventListener.onPullEvent(this, state, direction);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mode == Mode.DISABLED || isRefreshing()) {
            pulling = false;
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                float dx = ev.getX() - downX;
                if (!pulling && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    if (dy > 0 && mode.allowsStart() && isReadyForPullStart()) {
                        beginPull(Mode.PULL_FROM_START, ev.getY());
                    } else if (dy < 0 && mode.allowsEnd() && isReadyForPullEnd()) {
                        beginPull(Mode.PULL_FROM_END, ev.getY());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                break;
        }
        return pulling;
    }

    private void beginPull(Mode from, float y) {
        pulling = true;
        direction = from;
        downY = y;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                float pull = (ev.getY() - downY) / 2;
                pull = direction == Mode.PULL_FROM_START ? Math.max(0, pull) : Math.min(0, pull);
                refreshableView.setTranslationY(pull);
                setState(Math.abs(pull) >= releaseDistance ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(refreshableView.getTranslationY()) >= releaseDistance;
                pulling = false;
                refreshableView.animate().translationY(0)
                        .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
                if (release) {
                    startRefreshing(direction);
                } else {
                    setState(State.RESET);
                }
                return true;
            }
            default:
                return true;
        }
    }
}
