/*
 * Adapts an AlertDialog.Builder to DialogCommon: each setter forwards to the builder, and
 * getDialog builds the dialog from whatever has been set so far. Settings must therefore be made
 * before getDialog. The builder is protected so that subclasses such as WheelViewDialog can add
 * their own view to it.
 */
package com.evvirio.bpm.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.evvirio.bpm.app.R;

public class ConfirmDialog implements DialogCommon {

    protected AlertDialog.Builder builder;

    public ConfirmDialog(@NonNull Context context) {
        // The style resource is used as the theme of every dialog this builder creates.
        builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
    }

    @Override
    public void setMessage(CharSequence message) {
        builder.setMessage(message);
    }

    @Override
    public void setDialogTitle(CharSequence title) {
        builder.setTitle(title);
    }

    @Override
    public Dialog getDialog() {
        // Each call creates a new AlertDialog from the builder, so changes made afterwards only
        // affect dialogs created later.
        return builder.create();
    }

    @Override
    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
    }

    @Override
    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
    }

    @Override
    public void setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNeutralButton(text, listener);
    }

    @Override
    public void setWheelItems(String[] items) {

    }

    @Override
    public void setButtons(String[] text, DialogInterface.OnClickListener[] listener) {

    }


    @Override
    public void setDialogCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
    }

    @Override
    public void setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        builder.setItems(items, listener);
    }

}
