/*
 * Keeps one static application context, set by init and handed out by getContext, which fails fast
 * until init has run.
 */
package com.evvirio.bpm.custom.rxtools;

import android.content.Context;

/**
 * Holds the application context for the RxTool helpers (RxToast and others).
 */
public class RxUtils {

    private static Context context;

    /**
     * Called once from Application.onCreate.
     */
    public static void init(Context context) {
        // Storing the application context rather than the one passed in avoids holding an activity
        // after it has finished.
        RxUtils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        if (context == null) {
            throw new NullPointerException("RxUtils.init(Context) has not been called");
        }
        return context;
    }
}
