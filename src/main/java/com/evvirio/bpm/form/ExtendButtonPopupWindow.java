/*
 * Builds a drop-down popup with one text entry per extend button. A click on an entry passes that
 * button and the column key to the form context, then closes the popup.
 */
package com.evvirio.bpm.form;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.form.model.ExtendButton;

import java.util.List;

public class ExtendButtonPopupWindow extends PopupWindow implements View.OnClickListener {

    private FormContext formContext;

    private String column;

    public ExtendButtonPopupWindow(Context context, List<ExtendButton> extendButtons, FormContext formContext, String column) {
        this.formContext = formContext;
        this.column = column;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Setting a transparent background along with focusable lets the popup take focus and
        // close when the user touches outside it.
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.cell_extbutton_popup, null);
        setContentView(v);
        // Each entry carries its ExtendButton as its tag, and onClick reads it back from there. An
        // empty list gives an empty popup.
        for (ExtendButton extendButton : extendButtons) {
            TextView textView = (TextView) inflater.inflate(R.layout.cell_extbutton, null);
            textView.setText(extendButton.getText());
            textView.setTag(extendButton);
            textView.setOnClickListener(this);
            v.addView(textView);
        }
    }

    @Override
    public void onClick(View v) {
        // Only views tagged with an ExtendButton are dispatched, but the popup is dismissed after
        // any click.
        if (v.getTag() instanceof ExtendButton) {
            formContext.processExtendButton((ExtendButton) v.getTag(), column);
        }
        dismiss();
    }
}
