/*
 * Stops scrolling parents from taking over drags that start on the map. On touch down every
 * ancestor is told not to intercept, and on up or cancel interception is allowed again, so the
 * whole gesture pans the map.
 */
package com.evvirio.bpm.sign.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.amap.api.maps2d.MapView;

/**
 * Map view that keeps its drags when it sits inside a scrolling parent.
 */
public class CustomMapView extends MapView {

    public CustomMapView(Context context) {
        super(context);
    }

    public CustomMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The request travels up through each ancestor, so nested scrollers all leave this
                // gesture to the map until it ends.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Without this release the parent would stay blocked after the gesture ends.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
