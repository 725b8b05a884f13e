/*
 * Callbacks for a row being added to, removed from or changed within a form section.
 */
package com.evvirio.bpm.form.descriptor;

public interface OnFormRowChangeListener {

    void onRowAdded(RowDescriptor row, SectionDescriptor section);

    void onRowRemoved(RowDescriptor row, SectionDescriptor section);

    void onRowChanged(RowDescriptor row, SectionDescriptor section);
}
