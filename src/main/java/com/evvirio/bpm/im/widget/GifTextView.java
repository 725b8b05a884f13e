/*
 * Passes each constructor straight to common.view.GifTextView and adds no behavior, so layouts can
 * use the view under this package.
 */
package com.evvirio.bpm.im.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The face text view under the name the image viewers use; it is common.view.GifTextView.
 */
public class GifTextView extends com.evvirio.bpm.common.view.GifTextView {

    public GifTextView(Context context) {
        super(context);
    }

    public GifTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
