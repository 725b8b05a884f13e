package com.evvirio.bpm.form.view;

/**
 * Single-method callback that hands a dialog event's URL to its listener.
 */
public interface OnDialogEventListener {
    void onDialogEvent(String url);
}
