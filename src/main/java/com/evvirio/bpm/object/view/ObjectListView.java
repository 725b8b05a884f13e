/*
 * Hosts a swipe-capable list inside the LBListView container. createListView builds an inner
 * LBSwipeListView that uses recordBar as each row's back view and recordContent as its front view,
 * and keeps it in listView. initViews then adds that list's touch-listener scroll listener to the
 * container. The inner list catches IndexOutOfBoundsException while drawing and dispatching
 * touches, and hands setEmptyView to the outer container.
 */
package com.evvirio.bpm.object.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.widget.LBListView;

public class ObjectListView extends LBListView {

    /**
     * Set only by createListView. initViews and getSwipeListView read it and assume it is already
     * assigned.
     */
    private LBSwipeListView listView;
    public ObjectListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // If createListView has not run before this line, listView is still null and this line
        // throws.
        this.addOnScrollListener(listView.touchListener.makeScrollListener());
    }

    public SwipeListView getSwipeListView(){
        return listView;
    }

    @Override
    protected ListView createListView(Context context, AttributeSet attrs) {
        // The two ids fill the swipeBackView and swipeFrontView constructor slots in that order.
        listView = new LBSwipeListView(context, attrs, R.id.recordBar, R.id.recordContent);
        return listView;
    }

    class LBSwipeListView extends SwipeListView {

        public LBSwipeListView(Context context, AttributeSet attrs, int swipeBackView, int swipeFrontView) {
            super(context, attrs, swipeBackView, swipeFrontView);
        }

        public LBSwipeListView(Context context, int swipeBackView, int swipeFrontView) {
            super(context, swipeBackView, swipeFrontView);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            try {
                super.dispatchDraw(canvas);
            }catch (IndexOutOfBoundsException ex){
                // The exception is logged, and the frame may be drawn only in part.
                ex.printStackTrace();
            }
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            try{
               return super.dispatchTouchEvent(ev);
            }catch (IndexOutOfBoundsException ex){
                ex.printStackTrace();
                // Returning false reports the touch as not handled, so the gesture is dropped.
                return false;
            }
        }

        @Override
        public void setEmptyView(View emptyView) {
            // The empty view goes to the outer container and not to the inner list.
            ObjectListView.this.setEmptyView(emptyView);
        }
    }
}
