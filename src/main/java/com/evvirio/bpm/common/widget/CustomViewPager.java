/*
 * A plain ViewPager subclass whose two constructors serve creation in code and inflation from XML;
 * all paging is ViewPager's own.
 */
package com.evvirio.bpm.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 页签用的 ViewPager
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
