/*
 * Builds but does not show a toast: type 0 gets LENGTH_LONG, any other type LENGTH_SHORT.
 */
package com.evvirio.bpm.common.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast with a result type: 0 = fail, 1 = ok, 2 = warn. Failures stay on screen longer, as
 * RxToast.error does.
 */
public class LBToast {

    public static Toast makeText(Context context, int type, String text) {
        return Toast.makeText(context, text, type == 0 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }
}
