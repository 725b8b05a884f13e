/*
 * Inflates rx_dialog_loading once, keeps its text view for setLoadingText, and routes clicks on
 * the cancel view to the OnCancelClickListener set at click time. That click does not dismiss the
 * dialog; closing is left to the listener or the caller.
 */
package com.evvirio.bpm.custom.rxtools.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evvirio.bpm.app.R;

/**
 * Loading dialog: a spinner, a text and a cancel button that calls the cancel listener.
 */
public class RxDialogLoading extends RxDialog {

    private final TextView mLoadingText;
    private OnCancelClickListener mCancelClickListener;

    public RxDialogLoading(Context context, int themeResId) {
        super(context, themeResId);
        // With a null root, the layout's own root layout params are not applied; setContentView
        // then gives the view the window's params.
        View view = LayoutInflater.from(context).inflate(R.layout.rx_dialog_loading, null);
        mLoadingText = (TextView) view.findViewById(R.id.tv_loading_text);
        view.findViewById(R.id.tv_loading_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the click happens, so it may be set after construction
                // or after show.
                if (mCancelClickListener != null) {
                    mCancelClickListener.onItemClick();
                }
            }
        });
        setContentView(view);
    }

    /**
     * null keeps the layout's default text.
     */
    public void setLoadingText(String text) {
        if (text != null) {
            mLoadingText.setText(text);
        }
    }

    public void setCancelClickListener(OnCancelClickListener listener) {
        mCancelClickListener = listener;
    }

    public interface OnCancelClickListener {
        void onItemClick();
    }
}
