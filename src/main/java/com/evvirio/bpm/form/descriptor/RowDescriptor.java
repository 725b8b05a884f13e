/*
 * A form row holding a value container and a back reference to its section.
 */
package com.evvirio.bpm.form.descriptor;

/**
 * 表单行描述，持有行值及所属分组
 */
public class RowDescriptor<T> extends FormItemDescriptor {

    private Value<T> value;
    private SectionDescriptor sectionDescriptor;

    public RowDescriptor() {
    }

    public Value<T> getValue() {
        return value;
    }

    public void setValue(Value<T> value) {
        this.value = value;
    }

    public SectionDescriptor getSectionDescriptor() {
        return sectionDescriptor;
    }

    /**
     * Package-private, so outside this package a row gets its section only through
     * SectionDescriptor.addRow.
     */
    void setSectionDescriptor(SectionDescriptor sectionDescriptor) {
        this.sectionDescriptor = sectionDescriptor;
    }
}
