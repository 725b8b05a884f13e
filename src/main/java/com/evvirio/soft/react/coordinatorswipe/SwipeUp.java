/*
 * Hosts two React Native children in a layout inflated from rn_swipe: the content goes inside a
 * NestedScrollView and the header inside an appbar FrameLayout, each wrapped in a
 * WrapperViewGroup. getMappedChild and removeMappedChild let the manager see and remove the JS
 * children through those wrappers, with index 0 meaning the scroll view and any other index the
 * appbar. The content wrapper is never shorter than the screen, so the scroll area is at least one
 * screen tall. When the frame claims a touch it tells React Native a native gesture started.
 */
package com.evvirio.soft.react.coordinatorswipe;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.uimanager.events.NativeGestureUtil;

public class SwipeUp extends FrameLayout {

    private FrameLayout mAppbar;
    private NestedScrollView mScrollView;

    public SwipeUp(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // The inflated views are attached to this frame; the casts below need both ids to exist in
        // that layout with those types.
        inflate(context, R.layout.rn_swipe, this);
        mAppbar = (FrameLayout) findViewById(R.id.flAppbar);
        mScrollView = (NestedScrollView) findViewById(R.id.sv);
    }

    /**
     * @param child
     * @note 将内容视图包裹后放入滚动视图中
     */
    public void setContentView(View child) {
        WrapperViewGroup viewGroup = new WrapperViewGroup(getContext(), true);
        viewGroup.addView(child);
        // A NestedScrollView accepts only one direct child, so a second content view needs
        // removeMappedChild(0) first.
        mScrollView.addView(viewGroup);
    }

    public void setHeaderView(View child) {
        WrapperViewGroup viewGroup = new WrapperViewGroup(getContext(), false);
        viewGroup.addView(child);
        mAppbar.addView(viewGroup);
    }

    /**
     * The JS child at index, 0 the content and 1 the header, or null when it is not set.
     */
    public View getMappedChild(int index) {
        ViewGroup holder = index == 0 ? mScrollView : mAppbar;
        // The JS child is the first child of the wrapper held by the container.
        return holder.getChildCount() == 0 ? null : ((ViewGroup) holder.getChildAt(0)).getChildAt(0);
    }

    /**
     * Takes out the JS child at index with its wrapper.
     */
    public void removeMappedChild(int index) {
        (index == 0 ? mScrollView : mAppbar).removeAllViews();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        // Only when the base class claims the event is React Native notified, so JS touch handlers
        // stop receiving that gesture.
        if (super.onInterceptTouchEvent(ev)) {
            NativeGestureUtil.notifyNativeGestureStarted(this, ev);
            intercept = true;
        }
        return intercept;
    }

    private static class WrapperViewGroup extends ViewGroup {

        private final int screenHeight;
        private final boolean isContent;

        public WrapperViewGroup(Context context, boolean isContent) {
            super(context);

            // The screen height is read once, when the wrapper is built.
            this.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
            this.isContent = isContent;
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            if (getChildCount() > 0) {
                View child = getChildAt(0);
                // The child gets the same coordinates the wrapper was laid out with.
                child.layout(l, t, r, b);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (getChildCount() > 0) {
                View child = getChildAt(0);
                // The child is not measured here; the wrapper reuses the size the child already
                // carries.
                int measuredHeight = child.getMeasuredHeight();

                if (this.isContent) {
                    // With a 1920 pixel screen, a 1200 pixel child yields 1920 and a 2500 pixel
                    // child yields 2500.
                    setMeasuredDimension(child.getMeasuredWidth(), screenHeight < measuredHeight ? measuredHeight : screenHeight);
                } else {
                    setMeasuredDimension(child.getMeasuredWidth(), measuredHeight);
                }
            } else {
                // An empty wrapper takes no space.
                setMeasuredDimension(0, 0);
            }
        }
    }
}
