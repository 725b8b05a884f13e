/*
 * Two-button confirm dialog whose setters store the title, message, button labels and listeners,
 * which onCreate then copies into the custom_dialog layout. Both button clicks go through
 * onClick(DialogInterface, int), which calls the matching listener. A missing negative listener
 * dismisses the dialog, while a missing positive listener does nothing. The back key and outside
 * taps cannot cancel it.
 */
package com.evvirio.bpm.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evvirio.bpm.app.R;

public class CustomAlertDialog extends Dialog implements android.content.DialogInterface.OnClickListener {

    public static final int MAX_WIDTH = 300;
    private CharSequence title;

    private Button btnNegative;
    private Button btnPositive;
    private DialogInterface.OnClickListener mPositiveButtonListener;
    private DialogInterface.OnClickListener mNegativeButtonListener;
    private CharSequence mNegativeText;
    private CharSequence mPositiveText;
    private TextView txtTitle;
    private TextView txtMessage;
    private CharSequence message;


    public CustomAlertDialog(Context context) {
        super(context, R.style.custom_dialog_style);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs when the dialog is first shown, so setters called after that no longer
        // reach the views.
        setContentView(R.layout.custom_dialog);
        setCancelable(false);
        txtTitle = (TextView) findViewById(R.id.custom_dialog_title);
        txtMessage = (TextView) findViewById(R.id.custom_dialog_message);
        btnPositive = (Button) findViewById(R.id.custom_dialog_confirm);
        btnNegative = (Button) findViewById(R.id.custom_dialog_cancel);
        txtTitle.setText(title);
        txtTitle.getPaint().setFakeBoldText(true);
        txtMessage.setText(message);
        // Without text set by a setter, each button falls back to a built-in default label.
        btnPositive.setText(mPositiveText != null ? mPositiveText : "确定");
        btnNegative.setText(mNegativeText!=null? mNegativeText : "取消");
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomAlertDialog.this.onClick(CustomAlertDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
        });
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomAlertDialog.this.onClick(CustomAlertDialog.this, DialogInterface.BUTTON_NEGATIVE);
            }
        });
    }

    /**
     * Width is 75% of the display width, capped at MAX_WIDTH pixels. A 1080 px display gives 810,
     * so 300 is used; a 360 px display gives 270.
     */
    private void updateSize() {
        WindowManager m = getWindow().getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = Math.min((int) (d.getWidth() * 0.75), MAX_WIDTH);
        getWindow().setAttributes(p);
    }


    @Override
    public void setTitle(CharSequence title) {
        // Keeps the window title and also stores the text for the custom title view.
        super.setTitle(title);
        this.title = title;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mPositiveText = text;
        mPositiveButtonListener = listener;
    }

    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mNegativeText = text;
        mNegativeButtonListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Listeners receive this dialog as the DialogInterface. A positive listener must dismiss
        // the dialog itself if the dialog should close.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (mPositiveButtonListener != null) {
                mPositiveButtonListener.onClick(dialog, which);
            }
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            if (mNegativeButtonListener != null) {
                mNegativeButtonListener.onClick(dialog, which);
            } else {
                dismiss();
            }
        }
    }

}
