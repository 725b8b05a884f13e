/*
 * Guesses whether the soft keyboard opened or closed from changes in this layout's height and
 * reports the guess to one listener. A drop in height counts as shown and any other change as
 * hidden. The first size change after creation is never reported. After setChange(false), the next
 * size change is skipped and reporting then turns back on by itself.
 */
package com.evvirio.bpm.common.widget.inputface;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 *
 * 如果界面的一部分不需要键盘，一部分被键盘遮挡，此时使用者也不需要主动打开或者关闭键盘，就可以使用此类。
 * 当键盘打开或者关闭时，依据onSizeChanged函数，得到打开或者关闭。
 */
public class ListenKeyBoardLayout extends FrameLayout {
    private onSizeChangedListener mChangedListener;
    private boolean mShowKeyboard = false;
    private boolean isReady = false;          //第一次不进入onSizeChanged生命周期
    private boolean mAllowChange = true;     //是否允许变化

    public ListenKeyBoardLayout(Context context) {
        super(context);
    }

    public ListenKeyBoardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenKeyBoardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The first call happens at the first layout pass, not because the keyboard moved, so it
        // only arms the check.
        if(!isReady) {
            isReady = true;
        } else {
            // A skipped call uses up the setChange(false) flag, so only one size change is
            // ignored.
            if(!mAllowChange) {
                mAllowChange = true;
            } else {
                // The call is not reported if no listener is set or if the old size had a zero
                // side.
                if(mChangedListener != null && oldw != 0 && oldh != 0) {
                    // For example, a height going from 1800 to 1000 reports true, and going back
                    // to 1800 reports false.
                    if(h < oldh) {
                        mShowKeyboard = true;
                    } else {
                        mShowKeyboard = false;
                    }
                    mChangedListener.onChanged(mShowKeyboard);
                }
            }
        }
    }

    public void setOnSizeChangedListener(onSizeChangedListener listener) {
        mChangedListener = listener;
    }

    public interface onSizeChangedListener {
        void onChanged(boolean isChanged);
    }

    /**
     * Passing false skips only the next size change, and any size change sets this back to true.
     */
    public void setChange(boolean change) {
        mAllowChange = change;
    }
}
