/*
 * A DrawerLayout that adds only the DrawerLayoutImpl type, so code can hold the drawer through
 * that interface; its constructors pass straight to DrawerLayout for creation in code and from
 * XML.
 */
package com.evvirio.bpm.common.widget.drawlayout;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * The main screen's drawer container; DrawerLayout already applies the window insets that
 * DrawerLayoutImpl asks for.
 */
public class LBDrawerLayout extends DrawerLayout implements DrawerLayoutImpl {

    public LBDrawerLayout(Context context) {
        super(context);
    }

    public LBDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LBDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
