/*
 * Animates a panel's height open or closed with a ValueAnimator that writes each frame into the
 * view's layout params, and scrolls a LinearLayoutManager to a chosen item.
 */
package com.evvirio.bpm.custom.rxtools;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * 动画工具
 */
public class RxAnimationUtils {

    /**
     * Opens (show) or closes a panel by animating its height between 0 and height px; a closed
     * panel ends GONE.
     */
    public static void performAnim(final View view, final boolean show, int height, int duration) {
        // For example, height 300 and duration 200 close the panel through values 300 down to 0 px
        // over 200 ms.
        ValueAnimator animator = show ? ValueAnimator.ofInt(0, height) : ValueAnimator.ofInt(height, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.height = (Integer) animation.getAnimatedValue();
                // Writing the params back with setLayoutParams makes the new height take effect on
                // the next layout pass.
                view.setLayoutParams(lp);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // show is final and captured, so only a close hides the view; an open keeps the
                // height of the last frame.
                if (!show) {
                    view.setVisibility(View.GONE);
                }
            }
        });
        if (show) {
            // The view is made visible before the first frame so the growth from 0 can be seen.
            view.setVisibility(View.VISIBLE);
        }
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * 滚动到第 n 项, stacked from the end so the last items sit against the end edge.
     */
    public static void MoveToPosition(LinearLayoutManager manager, int n) {
        manager.scrollToPositionWithOffset(n, 0);
        manager.setStackFromEnd(true);
    }
}
