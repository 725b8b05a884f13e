/*
 * Common setter interface for the dialog classes. It lets WrapDialogFragment configure any of them
 * with the same calls and then get the Dialog from getDialog. Setters are meant to run before
 * getDialog, which ConfirmDialog needs because it builds the dialog there.
 */
package com.evvirio.bpm.common.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * dialog 通用调用方法,便于封装/扩展,对此进行接口封装,使得外部调用方式保持一致
 */
public interface DialogCommon {
    void setMessage(CharSequence message);

    void setDialogTitle(CharSequence title);

    Dialog getDialog();

    void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener);

    void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener);

    void setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener);

    void setWheelItems(String[] items);

    void setButtons(String[] text, DialogInterface.OnClickListener[] listener);

    void setItems(CharSequence[] items, DialogInterface.OnClickListener listener);

    void setDialogCancelable(boolean cancelable);

}
