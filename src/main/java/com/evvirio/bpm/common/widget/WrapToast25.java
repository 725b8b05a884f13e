/*
 * Shows a custom view as a toast-type window through the WindowManager, and can hide it again
 * after a delay. Because the class extends Handler, show posts a message to itself, and the timer
 * is the arrival of that message, which calls hide. The flag mIsShow stops the view being added or
 * removed twice. setView must be called before show, and setAnimations only takes effect if it is
 * called before show, because the parameters are passed when the view is added.
 */
package com.evvirio.bpm.common.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class WrapToast25 extends Handler {
    private WindowManager mWdm;
    private View mToastView;
    /**
     * Delay in milliseconds before an auto-close show hides the view.
     */
    private int mTime;
    private WindowManager.LayoutParams mParams;
    /**
     * -1 means that no window animation is set.
     */
    private int animations = -1;
    private boolean mIsShow = false;

    /**
     * The Handler is bound to the Looper of the thread that builds this object, so it must be
     * created on a thread that has one, such as the main thread.
     */
    public WrapToast25(Context context, int time) {
        this.mTime = time;
        mWdm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        setParams();
    }

    public void setAnimations(int animations) {
        this.animations = animations;
        // Rebuilds all parameters so the new animation is included.
        setParams();
    }

    public void setView(View view) {
        this.mToastView = view;
    }

    private void setParams() {
        mParams = new WindowManager.LayoutParams();
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        mParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        // This assignment replaces the flags set just above, so the window is not focusable and
        // touches outside it pass through to the windows behind.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        mParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

        if (animations != -1) {
            mParams.windowAnimations = animations;
        }
    }

    public void hide() {
        // Also guards against a delayed auto-close that arrives after a manual hide.
        if (mIsShow) {
            mWdm.removeView(mToastView);
            mIsShow = false;
        }
    }

    /**
     * 正常显示
     *
     * @param autoColse 是否自动关闭
     */
    public void show(boolean autoColse) {
        if (!mIsShow) {
            mIsShow = true;
            mWdm.addView(mToastView, mParams);
            if (autoColse) {
                // For example, with mTime set to 2000, handleMessage calls hide two seconds later.
                // A second show while the view is visible is ignored, so the timer is not reset.
                sendEmptyMessageDelayed(0, mTime);
            }
        }
    }

    public void show() {
        show(true);
    }

    @Override
    public void handleMessage(Message msg) {
        hide();
    }

}
