/*
 * Converts dp to px with the display density, adding 0.5 before truncating so that it rounds; for
 * example, 3 dp at density 1.5 gives 5.
 */
package com.evvirio.bpm.custom.rxtools;

import android.content.Context;

/**
 * Image and size helpers.
 */
public class RxImageUtils {

    /**
     * dp to pixels, rounded.
     */
    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
