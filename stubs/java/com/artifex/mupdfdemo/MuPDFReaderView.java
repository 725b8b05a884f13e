// Stand-in for MuPDF's MuPDFReaderView: shows one page of the adapter at a time; a horizontal fling
// moves to the next or previous page.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.AdapterViewFlipper;

public class MuPDFReaderView extends AdapterViewFlipper {

    private final GestureDetector mGestureDetector;

    public MuPDFReaderView(Context context) {
        super(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY) || getAdapter() == null) {
                    return false;
                }
                int index = getDisplayedChild() + (velocityX < 0 ? 1 : -1);
                if (index >= 0 && index < getAdapter().getCount()) {
                    setDisplayedViewIndex(index);
                }
                return true;
            }
        });
    }

    public void setDisplayedViewIndex(int i) {
        setDisplayedChild(i);
        onMoveToChild(i);
    }

    protected void onMoveToChild(int i) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
