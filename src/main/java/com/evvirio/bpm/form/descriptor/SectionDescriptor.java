/*
 * A titled section holding its rows in order and acting as their parent.
 */
package com.evvirio.bpm.form.descriptor;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 表单分组描述，包含若干行
 */
public class SectionDescriptor extends FormItemDescriptor {

    private List<RowDescriptor> rows = new ArrayList<>();

    public SectionDescriptor() {
    }

    public void addRow(RowDescriptor row) {
        // The back reference is set before adding. A row added to a second section points to the
        // last one, while the first still lists it.
        row.setSectionDescriptor(this);
        rows.add(row);
    }

    public int getRowCount() {
        return rows.size();
    }

    public List<RowDescriptor> getRows() {
        return rows;
    }

    /**
     * Only a section with a non-empty title gets a header cell.
     */
    public boolean hasTitle() {
        // Null or "" gives false, but a whitespace-only title counts as present.
        return StringUtils.isNotEmpty(getTitle());
    }
}
