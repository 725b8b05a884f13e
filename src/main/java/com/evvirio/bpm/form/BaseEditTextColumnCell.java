/*
 * Adds to column cells an edit-text flow with a modified flag. When selection is cancelled, the
 * soft keyboard may be hidden, and a pending edit is committed once through onValueChange.
 */
package com.evvirio.bpm.form;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evvirio.bpm.form.view.Cell;

public abstract class BaseEditTextColumnCell extends BaseColumnCell implements IEditText {

    private boolean modify = false;

    public BaseEditTextColumnCell(Context context, ColumnRowDescriptor rowDescriptor) {
        super(context, rowDescriptor);
    }

    public void setModify(boolean modify) {
        this.modify = modify;
    }

    public boolean isModify() {
        return modify;
    }

    @Override
    public void onSelectedCancel(Cell cell) {
        // The keyboard stays up when the cell passed in is itself a text-input cell, and is hidden
        // otherwise.
        if (!(cell instanceof IEditText)) {
            InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(getEditText().getWindowToken(), 0);
        }
        // Clearing the flag afterwards means a later cancel without new edits does not resubmit.
        if (getColumn().isEnabled() && isModify()) {
            onValueChange();
            setModify(false);
        }
    }

    public abstract EditText getEditText();

}
