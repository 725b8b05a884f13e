/*
 * Hands out typed wrappers for the "theme" key, defaulting to 0, and the "themeChange" key,
 * defaulting to false, each call creating a fresh FieldShared bound to the stored context.
 */
package com.evvirio.bpm.common;

import android.content.Context;

import com.evvirio.bpm.common.shared.FieldShared;

public class DataConfig {

    private final Context mContext;

    public DataConfig(Context context) {
        mContext = context;
    }

    public FieldShared<Integer> theme() {
        return new FieldShared<Integer>(mContext, "theme", 0);
    }

    public FieldShared<Boolean> themeChange() {
        return new FieldShared<Boolean>(mContext, "themeChange", false);
    }
}
