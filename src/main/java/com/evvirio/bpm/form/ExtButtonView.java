/*
 * Shows the extension image button for a bound form cell and opens that cell's extend-button popup
 * below itself.
 */
package com.evvirio.bpm.form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.form.model.Column;

public class ExtButtonView extends ImageButton implements View.OnClickListener {

    private BaseColumnCell cell;

    public ExtButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundDrawable(getResources().getDrawable(R.drawable.ext_bar));
    }

    /**
     * Must be called before any click, because onClick reads the bound cell.
     */
    public void bindCell(BaseColumnCell cell) {
        this.cell = cell;
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The cell is marked as selected in the form context before the popup is built.
        cell.getFormContext().setSelectCell(cell);
        Column column = cell.getColumn();
        ExtendButtonPopupWindow window = new ExtendButtonPopupWindow(getContext(), column.getExtendButtons(), cell.getFormContext(), column.getKey());
        window.showAsDropDown(this);
    }

}
