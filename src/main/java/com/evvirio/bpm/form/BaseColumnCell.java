/*
 * Provides the shared base for form cells that show one Column taken from the row descriptor's
 * value. It adds a one-pixel divider, binds an optional extension button that opens an
 * ExtendButtonPopupWindow, builds titles with a required marker, and submits the form when an
 * event-source column changes. The form context comes from the cell config under the key
 * "formContext".
 */
package com.evvirio.bpm.form;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.form.model.Column;
import com.evvirio.bpm.form.view.Cell;
import com.evvirio.bpm.form.view.FormBaseCell;

import org.apache.commons.lang.StringUtils;

public abstract class BaseColumnCell extends FormBaseCell {

    protected ImageButton extButtonView;

    public BaseColumnCell(Context context, ColumnRowDescriptor rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected void init() {
        View view = new View(getContext());
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        view.setBackgroundColor(getResources().getColor(R.color.divider_color));
        // The divider is set before super.init() runs.
        setDividerView(view);

        super.init();

        View extView = findViewById(R.id.extButton);
        // The extension button is kept only when the layout has an ImageButton with that id.
        // Otherwise extButtonView stays null and updateExtButton does nothing.
        if (extView instanceof ImageButton) {
            extButtonView = (ImageButton) extView;
        }
    }

    public void updateBackground(boolean update) {
        if (update) {
            // setBackground only exists from API 16, so older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < 16) {
                setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_form_cell));
            } else {
                setBackground(getResources().getDrawable(R.drawable.bg_form_cell));
            }
        }
    }

    @Override
    public void update() {
        updateExtButton(getColumn());
    }

    public Column getColumn() {
        return (Column) getRowDescriptor().getValue().getValue();
    }

    public void onValueChange() {
        // Only event-source columns react. Dialog 1 is shown and the whole form object is
        // submitted with this column's key and 0.
        if (getColumn().isEventSource()) {
            FormContext formContext = getFormContext();
            formContext.getActivity().showDialog(1);
            FormServer.submitEventSource(formContext.getFormObject(), getColumn().getKey(), 0);
        }
    }

    public FormContext getFormContext() {
        return (FormContext) getFormItemDescriptor().getCellConfig().get("formContext");
    }

    public CharSequence getTitle(Column column) {
        // A disabled column that may be blank shows a plain title. Any other column gets a red "*"
        // before its title only when its blank text is non-empty. For example, an enabled column
        // "Name" with blank text shows "*Name".
        if (!column.isEnabled() && column.isAllowBlank()) {
            return column.getTitle();
        } else {
            if (StringUtils.isNotEmpty(column.getBlankText())) {
                return Html.fromHtml("<font color='#FF0000'>*</font>" + StringUtils.defaultString(column.getTitle()));
            } else {
                return column.getTitle();
            }
        }
    }

    public void updateExtButton(final Column column) {
        if (extButtonView != null) {
            // The button shows only for enabled columns with extend buttons, and it is hidden
            // otherwise. The click marks this cell as selected before the popup opens.
            if (column.isEnabled() && column.hasExtendButton()) {
                extButtonView.setVisibility(View.VISIBLE);
                extButtonView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getFormContext().setSelectCell(BaseColumnCell.this);
                        ExtendButtonPopupWindow window = new ExtendButtonPopupWindow(getContext(), column.getExtendButtons(), getFormContext(), column.getKey());
                        window.showAsDropDown(extButtonView);
                    }
                });
            } else {
                extButtonView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Does nothing by default. Subclasses override it to react when the selection leaves this
     * cell.
     */
    public void onSelectedCancel(Cell cell) {
    }

    public void showObjectDetail(String objectName, String id) {
        FormContext formContext = getFormContext();
        formContext.getFormLayout().showObjectDetail(objectName, id);
    }
}
