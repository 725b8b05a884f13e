/*
 * Callback pair invoked before and after a permission request.
 */
package com.evvirio.bpm.custom.Interface;

public interface onRequestPermissionsListener {
    void onRequestBefore();

    void onRequestLater();
}
