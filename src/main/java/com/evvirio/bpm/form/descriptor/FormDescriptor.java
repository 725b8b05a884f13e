/*
 * Top of the form model: one form object plus its ordered list of sections, which newInstance
 * starts empty.
 */
package com.evvirio.bpm.form.descriptor;

import com.evvirio.bpm.form.model.FormObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 表单描述：表单对象及其分组
 */
public class FormDescriptor {

    private FormObject formObject;
    /**
     * Starts empty, so getSections never returns null. It keeps insertion order, accepts
     * duplicates, and is returned live, so callers' changes show here.
     */
    private List<SectionDescriptor> sections = new ArrayList<>();

    public static FormDescriptor newInstance() {
        return new FormDescriptor();
    }

    public FormObject getFormObject() {
        return formObject;
    }

    public void setFormObject(FormObject formObject) {
        this.formObject = formObject;
    }

    public void addSection(SectionDescriptor section) {
        sections.add(section);
    }

    public List<SectionDescriptor> getSections() {
        return sections;
    }
}
