/*
 * Hands out one FieldShared per stored title-bar setting, keyed by name and given its default:
 * false for customNavBar, 0 for each colour. Each call builds a new FieldShared, so values are
 * read through get() at the time of use; LBNavigatorTitle reads them once in its constructor.
 */
package com.evvirio.bpm.common.widget;

import android.content.Context;

import com.evvirio.bpm.common.shared.FieldShared;

/**
 * Stored colours of the title bar set from React Native (LBRCTTheme); customNavBar tells whether
 * they replace the theme's colours. A colour of 0 means unset.
 */
public class LBNavigatorTitleConfig {

    private final Context mContext;

    public LBNavigatorTitleConfig(Context context) {
        mContext = context;
    }

    public FieldShared<Boolean> customNavBar() {
        return new FieldShared<Boolean>(mContext, "customNavBar", false);
    }

    public FieldShared<Integer> navBarColor() {
        return new FieldShared<Integer>(mContext, "navBarColor", 0);
    }

    public FieldShared<Integer> navBarTintColor() {
        return new FieldShared<Integer>(mContext, "navBarTintColor", 0);
    }

    public FieldShared<Integer> navBarFontColor() {
        return new FieldShared<Integer>(mContext, "navBarFontColor", 0);
    }
}
