/*
 * Callback told when a form's validation state changes.
 */
package com.evvirio.bpm.form.descriptor;

public interface OnFormValidationChangeListener {

    void onValidationChange(FormValidation validation);

}
