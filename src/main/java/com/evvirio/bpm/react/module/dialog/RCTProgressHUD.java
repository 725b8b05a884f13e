/*
 * Displays a progress HUD in three forms: a large spinning icon from show, a small spinner with a
 * message from showWithStatus, and a small status icon with a message from the success, error and
 * info methods. Those last three close themselves after a delay. Every show path first calls the
 * overridden dismiss, which stops animations and drops pending timers, then reconfigures the views
 * and shows. dismissHandler is the single timer: progressShow clears it, autoDismiss re-arms it,
 * and any message it receives closes the dialog.
 */
package com.evvirio.bpm.react.module.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;

public class RCTProgressHUD extends Dialog {

    private final ImageView ivBigLoading;
    private final ImageView ivSmallLoading;
    private final TextView tvMsg;
    private final RotateAnimation mRotateAnimation;
    /**
     * Mask types for setMarkType: NONE means touches outside are ignored, Cancel lets a touch
     * outside close the HUD.
     */
    public final int MaskType_NONE = 0;
    public final int MaskType_Cancel = 1;

    public RCTProgressHUD(Context context) {
        super(context, R.style.ProgressDialog);
        getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        View view = View.inflate(context, R.layout.rn_progress_hud, null);
        setContentView(view);
        ivBigLoading = (ImageView) view.findViewById(R.id.ivBigLoading);
        ivSmallLoading = (ImageView) view.findViewById(R.id.ivSmallLoading);
        tvMsg = (TextView) view.findViewById(R.id.tvMsg);
        // One full turn per second about the view's center, repeating until clearAnimations stops
        // it; the same animation object serves both icons.
        mRotateAnimation = new RotateAnimation(0.0f, 359.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setDuration(1000);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setRepeatMode(Animation.RESTART);
        // This default lasts only until a status method runs, since baseConfig resets it; show
        // does not touch it and keeps whatever setting was last applied.
        setCanceledOnTouchOutside(true);
    }

    private void setMarkType(int op) {
        if (MaskType_Cancel == op) {
            setCanceledOnTouchOutside(true);
        } else {
            setCanceledOnTouchOutside(false);
        }
    }

    private void baseConfig(int res, String message) {
        // Closes any current HUD and its timer before the views are changed, then makes it not
        // cancelable by touch; showWithStatus may switch that back afterwards.
        dismiss();
        setMarkType(MaskType_NONE);
        ivBigLoading.setVisibility(View.GONE);
        ivSmallLoading.setVisibility(View.VISIBLE);
        tvMsg.setVisibility(View.VISIBLE);
        ivSmallLoading.setImageResource(res);
        tvMsg.setText(message);
    }

    /**
     * Shows the hud with a message
     */
    public void showWithStatus(String message) {
        showWithStatus(message, MaskType_NONE);
    }

    /**
     * Shows the hud with a message
     *
     * @param op 0：没有cancel响应；1：有cancel响应
     */
    public void showWithStatus(String message, int op) {
        baseConfig(R.drawable.rct_svstatus_loading, message);
        setMarkType(op);
        ivSmallLoading.startAnimation(mRotateAnimation);
        progressShow();
    }

    /**
     * Shows the hud with a message
     */
    public void showSuccessWithStatus(String message) {
        baseConfig(R.drawable.rct_svstatus_success, message);
        progressShow();
        autoDismiss(message);
    }

    /**
     * Shows the hud with a message
     */
    public void showErrorWithStatus(String message) {
        baseConfig(R.drawable.rct_svstatus_error, message);
        progressShow();
        autoDismiss(message);
    }

    /**
     * Shows the hud with a message
     */
    public void showInfoWithStatus(String message) {
        baseConfig(R.drawable.rct_svstatus_info, message);
        progressShow();
        autoDismiss(message);
    }

    private void progressShow() {
        dismissHandler.removeCallbacksAndMessages(null);
        super.show();
    }

    private void autoDismiss(String msg) {
        dismissHandler.removeCallbacksAndMessages(null);
        // The delay is the whole number of seconds from getDisplayDurationForString times 1000
        // milliseconds.
        dismissHandler.sendEmptyMessageDelayed(0, getDisplayDurationForString(msg) * 1000);
    }

    private int getDisplayDurationForString(String msg) {
        int length = 0;
        if (msg != null) {
            length = msg.length();
        }
        // Examples: 20 chars gives 1.7, clamped to at least 1 and cast down to 1 s; 50 chars gives
        // 3.5 and so 3 s; 100 chars gives 6.5, capped at 5 s; null counts as length 0 and gives 1
        // s.
        double timeCount = length * 0.06 + 0.5;
        return (int) Math.min(Math.max(timeCount, 1), 5);
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the HUD; the message's what value is ignored.
     */
    private Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            dismiss();
        }
    };

    @Override
    public void dismiss() {
        // Besides closing the window, stops both spinners and cancels any pending auto-dismiss, so
        // a timer from an earlier status cannot close a later one.
        super.dismiss();
        clearAnimations();
        dismissHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void show() {
        // Overrides Dialog.show so a bare show call gets the large spinner with no text.
        showBigLoading();
        progressShow();
    }

    private void showBigLoading() {
        dismiss();
        ivBigLoading.setImageResource(R.drawable.rct_svstatus_loading);
        ivBigLoading.setVisibility(View.VISIBLE);
        ivSmallLoading.setVisibility(View.GONE);
        tvMsg.setVisibility(View.GONE);
        ivBigLoading.startAnimation(mRotateAnimation);
    }

    /**
     * Clear hud animations
     */
    private void clearAnimations() {
        ivSmallLoading.clearAnimation();
        ivBigLoading.clearAnimation();
    }

}
