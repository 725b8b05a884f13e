/*
 * Connects an Android dialog button to a React Native Callback: on a click it dismisses the dialog
 * and passes the clicked button's index to JavaScript.
 */
package com.evvirio.bpm.react;

import android.content.DialogInterface;

import com.facebook.react.bridge.Callback;

public class ReactDialogOnClickListener implements DialogInterface.OnClickListener {
    private Callback callback;

    public ReactDialogOnClickListener(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        callback.invoke(which);
    }
}
