/*
 * Marker type with no methods, shared by both fragments that FormDialogBuilder.build can return.
 */
package com.evvirio.bpm.form.dialog;

public interface IDialogFragment {
}
