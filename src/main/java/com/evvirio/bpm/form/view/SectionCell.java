package com.evvirio.bpm.form.view;

import android.content.Context;
import android.widget.TextView;

import com.evvirio.bpm.form.descriptor.SectionDescriptor;

/**
 * Cell for a section header item. It keeps the base initialization, reports 0 as its layout
 * resource and no divider, and returns its descriptor cast back to SectionDescriptor, the type its
 * constructor requires.
 */
public class SectionCell extends Cell {

    private TextView tvTitle;

    public SectionCell(Context context, SectionDescriptor formItemDescriptor) {
        super(context, formItemDescriptor);
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    protected void update() {

    }

    @Override
    protected int getResource() {
        return 0;
    }

    @Override
    public boolean shouldAddDivider() {
        return false;
    }

    public SectionDescriptor getSectionDescriptor() {
        return (SectionDescriptor) getFormItemDescriptor();
    }
}
