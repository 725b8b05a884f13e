/*
 * Measures a SwipeListView to the full height of its rows, so it can sit inside a scrolling parent
 * without scrolling itself. onMeasure swaps the given height spec for an AT_MOST spec with a very
 * large bound.
 */
package com.evvirio.bpm.object.view;

import android.content.Context;
import android.util.AttributeSet;

public class ScrollSwipeListView extends SwipeListView {

    public ScrollSwipeListView(Context context, AttributeSet attrs, int swipeBackView, int swipeFrontView) {
        super(context, attrs, swipeBackView, swipeFrontView);
    }

    public ScrollSwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollSwipeListView(Context context, int swipeBackView, int swipeFrontView) {
        super(context, swipeBackView, swipeFrontView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A MeasureSpec keeps its mode in the top two bits, so the size must fit in 30 bits.
        // Integer.MAX_VALUE >> 2 does fit and is still large enough for every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
