/*
 * A vertical LinearLayout base for one form row, tied both ways to a FormItemDescriptor.
 * Subclasses give the layout resource and fill their views in update(), while an optional divider
 * view sits at index 0 and can be set before or after the layout is built.
 */
package com.evvirio.bpm.form.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.evvirio.bpm.form.FormContext;
import com.evvirio.bpm.form.descriptor.FormItemDescriptor;

/**
 * 表单单元格基类
 * The constructor links the cell and its descriptor, then calls init() to build the views and
 * update() to show the descriptor's data.
 */
public abstract class Cell extends LinearLayout {

    private FormItemDescriptor mFormItemDescriptor;
    private View mDividerView;
    /**
     * Set once init() has built the layout; a divider set later is attached at once.
     */
    private boolean mInitialized;

    /**
     * init() and update() run inside this constructor, before any subclass field initializers, so
     * overrides must not rely on fields of the subclass.
     */
    public Cell(Context context, FormItemDescriptor formItemDescriptor) {
        super(context);
        setFormItemDescriptor(formItemDescriptor);
        init();
        update();
    }

    /**
     * Inflates getResource() into this cell (nothing when it is 0) and adds the divider, if one
     * was set and shouldAddDivider() allows it, above the content.
     */
    protected void init() {
        setOrientation(VERTICAL);
        int resource = getResource();
        if (resource != 0) {
            // Attaches the inflated views directly under this cell.
            inflate(getContext(), resource, this);
        }
        // Set before addDivider so that later setDividerView calls attach the divider at once.
        mInitialized = true;
        addDivider();
    }

    protected abstract int getResource();

    protected abstract void update();

    /**
     * Subclasses return false to keep the divider out; it is checked each time a divider would be
     * added.
     */
    public boolean shouldAddDivider() {
        return true;
    }

    public void setDividerView(View dividerView) {
        // The old divider is removed only when this cell is its parent, leaving one held by
        // another view alone.
        if (mDividerView != null && mDividerView.getParent() == this) {
            removeView(mDividerView);
        }
        mDividerView = dividerView;
        // Before init() has run the divider is only stored, and init() adds it.
        if (mInitialized) {
            addDivider();
        }
    }

    private void addDivider() {
        // A divider that already has a parent is skipped, since a view can have only one parent.
        if (mDividerView != null && mDividerView.getParent() == null && shouldAddDivider()) {
            // Keeps the divider's LinearLayout params if it has some, else makes it full width and
            // 1 pixel tall.
            LayoutParams lp = mDividerView.getLayoutParams() instanceof LayoutParams
                    ? (LayoutParams) mDividerView.getLayoutParams() : new LayoutParams(LayoutParams.MATCH_PARENT, 1);
            addView(mDividerView, 0, lp);
        }
    }

    public FormItemDescriptor getFormItemDescriptor() {
        return mFormItemDescriptor;
    }

    /**
     * Also points the descriptor back at this cell, so getCell() finds it.
     */
    public void setFormItemDescriptor(FormItemDescriptor formItemDescriptor) {
        mFormItemDescriptor = formItemDescriptor;
        // formItemDescriptor must not be null, since it is called here.
        formItemDescriptor.setCell(this);
    }

    /**
     * Called when the user taps the cell.
     */
    public void onCellSelected(FormContext formContext) {
    }

    /**
     * Result of an activity this cell started through the form context.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
