/*
 * Shows a dialog with a title, a message and a vertical list of buttons that are built at run
 * time. Each button added through addButton or setButtons dismisses the dialog, then reports its
 * place in the list to its listener as the which argument. The constructor makes the dialog
 * non-cancelable, and show adds a default button when none were added, so an empty list still
 * leaves a button that closes it. It implements DialogCommon, so WrapDialogFragment can fill it
 * the same way as the other dialog types.
 */
package com.evvirio.bpm.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvirio.bpm.app.R;

public class ButtonListDialog extends Dialog implements DialogCommon {


    private LinearLayoutCompat mllOperators;

    private TextView mTitle;
    private TextView mMessage;

    /**
     * findViewById only finds the layout's views after setContentView, so the lookups must stay
     * after that call.
     */
    public ButtonListDialog(Context context) {
        super(context, R.style.buttonlist_dialog_style);
        setContentView(R.layout.buttonlist);
        setCancelable(false);
        mllOperators = (LinearLayoutCompat) findViewById(R.id.llOperators);

        mTitle = (TextView) findViewById(R.id.tvTitle);
        mMessage = (TextView) findViewById(R.id.tvMessage);
    }

    /**
     * Overrides the window title so the text lands in the layout's own title view.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        mTitle.setText(titleId);
    }

    @Override
    public void setMessage(CharSequence msg) {
        mMessage.setText(msg);
    }

    public void setMessage(int msg) {
        mMessage.setText(msg);
    }

    public void addButton(String text, final DialogInterface.OnClickListener listener) {
        Button btn = (Button) View.inflate(getContext(), R.layout.operator_list_info, null);
        btn.setBackgroundResource(R.drawable.bg_notify_item);
        btn.setText(text);
        final DialogInterface.OnClickListener l = listener;
        // the button's index in the list is reported as "which"
        final int which = mllOperators.getChildCount();

        // which is captured before addView, so the first button reports 0 and the second 1; after
        // clearButton the numbering starts again at 0.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the listener runs after the dialog has closed; a null
                // listener only closes it.
                dismiss();
                if (l != null)
                    l.onClick(ButtonListDialog.this, which);
            }
        });
        mllOperators.addView(btn);
    }

    @Override
    public void setDialogTitle(CharSequence title) {
        setTitle(title);
    }

    @Override
    public Dialog getDialog() {
        return this;
    }

    @Override
    public void setButtons(String[] text, DialogInterface.OnClickListener[] listener) {
        // Replaces any earlier buttons. A null listener array gives every button a null listener;
        // otherwise the array must be at least as long as text.
        clearButton();
        for (int i = 0; i < text.length; i++) {
            addButton(text[i], listener == null ? null : listener[i]);
        }
    }

    public void clearButton() {
        mllOperators.removeAllViews();
    }

    @Override
    public void show() {
        // Because the constructor turned off cancel, a dialog shown with no buttons would
        // otherwise have no button to close it.
        if (mllOperators.getChildCount() == 0) {
            addButton("关闭", null);
        }
        super.show();
    }

    @Override
    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {

    }

    @Override
    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {

    }

    @Override
    public void setDialogCancelable(boolean cancelable) {

    }

    @Override
    public void setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {

    }

    @Override
    public void setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {

    }

    @Override
    public void setWheelItems(String[] items) {

    }
}
