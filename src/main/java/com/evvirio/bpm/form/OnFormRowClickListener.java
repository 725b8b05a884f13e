/*
 * Callback that receives the FormItemDescriptor of a clicked form row.
 */
package com.evvirio.bpm.form;

import com.evvirio.bpm.form.descriptor.FormItemDescriptor;

public interface OnFormRowClickListener{

    void onFormRowClick(FormItemDescriptor rowDescriptor);

}
