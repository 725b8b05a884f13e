/*
 * Dialog base whose constructors remove the window title before any content exists, so subclasses
 * can set their content right after calling super.
 */
package com.evvirio.bpm.custom.rxtools.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * Base dialog without a title bar; content is set by the caller or a subclass.
 */
public class RxDialog extends Dialog {

    public RxDialog(Context context) {
        super(context);
        // requestWindowFeature must come before setContentView. Placing it in the constructor
        // ensures it runs before any subclass sets content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public RxDialog(Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
