/*
 * Inflates rx_dialog_sure_cancel and keeps its four text views. setTitle and setContent write into
 * two of them. The sure and cancel views get no listener here, so callers attach both the action
 * and any dismissal to the views returned by getTvSure and getTvCancel.
 */
package com.evvirio.bpm.custom.rxtools.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evvirio.bpm.app.R;

/**
 * Confirm dialog with a title, a message and sure/cancel buttons; callers set the button
 * listeners through getTvSure and getTvCancel.
 */
public class RxDialogSureCancel extends RxDialog {

    private final TextView mTvTitle;
    private final TextView mTvContent;
    private final TextView mTvSure;
    private final TextView mTvCancel;

    public RxDialogSureCancel(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.rx_dialog_sure_cancel, null);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvContent = (TextView) view.findViewById(R.id.tv_content);
        mTvSure = (TextView) view.findViewById(R.id.tv_sure);
        mTvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        setContentView(view);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes into the layout's title view rather than a window title, which RxDialog has
        // already removed.
        mTvTitle.setText(title);
    }

    public void setContent(String content) {
        mTvContent.setText(content);
    }

    public TextView getTvSure() {
        return mTvSure;
    }

    public TextView getTvCancel() {
        return mTvCancel;
    }
}
