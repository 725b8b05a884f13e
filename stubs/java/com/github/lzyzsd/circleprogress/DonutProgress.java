// Stand-in for com.github.lzyzsd:circleprogress (DonutProgress), which no registry serves. It is
// the ring form of CircleProgress: the same progress (0-100) drawn as an arc with its percentage.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.util.AttributeSet;

/**
 * DonutProgress draws exactly as CircleProgress in this stub, unlike the library, which draws a
 * ring with separately coloured finished and unfinished strokes.
 */
public class DonutProgress extends CircleProgress {

    public DonutProgress(Context context) {
        super(context);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DonutProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
