// Stand-in for com.jude:rollviewpager (not served by a registry): a ViewPager that turns its
// pages by itself and shows a page indicator at the bottom.
package com.jude.rollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * Carousel: a ViewPager filling the view and a HintView along its bottom. With a play delay above
 * 0 it moves to the next page (wrapping to the first) every delay milliseconds while attached.
 */
public class RollPagerView extends RelativeLayout {

    private final ViewPager mViewPager;
    private final RelativeLayout mHintContainer;
    private HintView mHintView;
    /**
     * The library reads the play delay and hint settings from XML attributes and shows a default
     * dot indicator; in this stub both stay off until setPlayDelay and setHintView are called.
     */
    private int mDelay = -1;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mPlayTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = mViewPager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                int next = (mViewPager.getCurrentItem() + 1) % adapter.getCount();
                mViewPager.setCurrentItem(next, next != 0);
            }
            schedule();
        }
    };

    public RollPagerView(Context context) {
        this(context, null);
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RollPagerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mHintContainer = new RelativeLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        mHintContainer.setPadding(padding, padding, padding, padding);
        addView(mHintContainer, lp);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mHintView != null) {
                    mHintView.setCurrent(position);
                }
            }
        });
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    /**
     * Milliseconds between page turns; 0 or less stops turning.
     */
    public void setPlayDelay(int delay) {
        mDelay = delay;
        schedule();
    }

    /**
     * Duration in milliseconds of a page-turn animation.
     */
    public void setAnimationDurtion(final int duration) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            field.set(mViewPager, new Scroller(getContext(), (Interpolator) interpolator.get(null)) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (Exception e) {
            // The pager keeps its own duration.
        }
    }

    public void setAdapter(PagerAdapter adapter) {
        mViewPager.setAdapter(adapter);
        initHint();
        schedule();
    }

    public void setHintPadding(int left, int top, int right, int bottom) {
        mHintContainer.setPadding(left, top, right, bottom);
    }

    /**
     * null hides the indicator.
     */
    public void setHintView(HintView hintView) {
        mHintContainer.removeAllViews();
        mHintView = hintView;
        if (hintView instanceof View) {
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mHintContainer.addView((View) hintView, lp);
        }
        initHint();
    }

    private void initHint() {
        PagerAdapter adapter = mViewPager.getAdapter();
        if (mHintView != null && adapter != null) {
            mHintView.initView(adapter.getCount(), Gravity.CENTER_HORIZONTAL);
            mHintView.setCurrent(mViewPager.getCurrentItem());
        }
    }

    private void schedule() {
        mHandler.removeCallbacks(mPlayTask);
        if (mDelay > 0 && isAttachedToWindowCompat()) {
            mHandler.postDelayed(mPlayTask, mDelay);
        }
    }

    private boolean isAttachedToWindowCompat() {
        return getWindowToken() != null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mPlayTask);
        super.onDetachedFromWindow();
    }
}
