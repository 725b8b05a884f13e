package com.evvirio.bpm.common.utils;

import android.app.Dialog;
import android.content.Context;

import com.evvirio.bpm.common.widget.dialog.LoadingDialog;

/**
 * 加载对话框工具, built on the project's LoadingDialog.
 */
public class DialogUtil {

    /**
     * A loading dialog showing msg beside a small spinner; null msg shows the big spinner only.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setMessage(msg);
        return dialog;
    }

    /**
     * A loading dialog with the big spinner and no text.
     */
    public static Dialog createCustomProgressDialog(Context context) {
        return new LoadingDialog(context);
    }
}
