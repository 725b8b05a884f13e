/*
 * Progress dialog that shows either a large spinner alone or a small spinner beside a message.
 * setMessage only stores the text, and show applies it and picks the layout: null or empty text
 * means the spinner alone. It implements DialogCommon so that WrapDialogFragment can create it for
 * the LOADING type and get it back from getDialog.
 */
package com.evvirio.bpm.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvirio.bpm.app.R;

public class LoadingDialog extends Dialog implements DialogCommon {

    private final View ivSmallLoading;
    private final TextView tvMsg;
    private final View ivBigLoading;
    /**
     * Held until show, so changing it while the dialog is visible does not update the text until
     * show runs again.
     */
    private CharSequence message;

    public LoadingDialog(Context context) {
        super(context, R.style.ProgressDialog);

        View view = View.inflate(getContext(), R.layout.rn_progressdefault, null);
        setContentView(view);

        ivBigLoading = view.findViewById(R.id.ivBigLoading);
        ivSmallLoading = view.findViewById(R.id.ivSmallLoading);

        tvMsg = (TextView) view.findViewById(R.id.tvMsg);
    }


    @Override
    public void show() {
        // Example: a message of "" or null gives onlyLoading true, which shows the big spinner and
        // hides the text view; any other text shows the small spinner and the text.
        boolean onlyLoading = TextUtils.isEmpty(message);
        showLoading(onlyLoading);

        if (!onlyLoading) {
            tvMsg.setText(message);
        }
        super.show();

    }

    /**
     * Sets all three views on each call, so a dialog shown again with or without a message
     * switches layouts with nothing left over from the last show.
     */
    private void showLoading(boolean onlyLoading) {
        if (onlyLoading) {
            ivBigLoading.setVisibility(View.VISIBLE);
            ivSmallLoading.setVisibility(View.GONE);
            tvMsg.setVisibility(View.GONE);
        } else {

            ivBigLoading.setVisibility(View.GONE);
            ivSmallLoading.setVisibility(View.VISIBLE);

            tvMsg.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void setMessage(CharSequence message) {
        this.message = message;
    }

    @Override
    public void setDialogTitle(CharSequence title) {

    }

    @Override
    public Dialog getDialog() {
        return this;
    }

    @Override
    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {

    }

    @Override
    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {

    }

    @Override
    public void setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {

    }

    @Override
    public void setWheelItems(String[] items) {

    }

    @Override
    public void setButtons(String[] text, DialogInterface.OnClickListener[] listener) {

    }

    @Override
    public void setDialogCancelable(boolean cancelable) {
        // Dialog.setCancelable decides whether the back key cancels the dialog.
        setCancelable(cancelable);
    }

    @Override
    public void setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {

    }

}
