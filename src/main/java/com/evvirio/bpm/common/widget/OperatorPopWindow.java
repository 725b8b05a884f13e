/*
 * Shows a full-width popup at the bottom of an activity, with a vertical stack of operation views
 * and a cancel button. Each view gets a background chosen by its position in the stack: single,
 * top, middle or bottom. While the popup is showing, the host activity's window is dimmed to 70%
 * alpha, and onDismiss restores full alpha. The context is held weakly and cast to Activity in
 * show and onDismiss, so it must be an Activity.
 */
package com.evvirio.bpm.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.app.R;

import java.lang.ref.WeakReference;

public class OperatorPopWindow extends PopupWindow implements PopupWindow.OnDismissListener, View.OnClickListener {
    private LinearLayoutCompat mllOperators;

    private Button mBtnCancel;

    /**
     * A weak reference, so the popup does not keep the activity alive; if the activity is gone,
     * show and onDismiss do nothing.
     */
    private WeakReference<Context> mContext;

    public OperatorPopWindow(Context c) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The popup is given a non-null background, a 1x1 bitmap, together with the focusable and
        // outside-touchable flags, so that outside touches can dismiss it.
        setBackgroundDrawable(new BitmapDrawable(c.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444)));

        setAnimationStyle(R.style.operator_style);
        setFocusable(true);
        setOutsideTouchable(true);

        View v = View.inflate(LiveBosApplication.getApplication(), R.layout.operator_list, null);

        setContentView(v);

        mllOperators = (LinearLayoutCompat) v.findViewById(R.id.llOperators);
        mBtnCancel = (Button) v.findViewById(R.id.btnCancel);

        setOnDismissListener(this);

        mBtnCancel.setOnClickListener(this);

        mContext = new WeakReference<Context>(c);
    }

    public ViewGroup getViewGroup() {
        return mllOperators;
    }

    /**
     * Replaces all existing children. With three views the backgrounds are top, middle and bottom;
     * with one view it gets the single-item background. With no views, the stack is simply
     * emptied.
     */
    public void bindButton(View... view) {
        mllOperators.removeAllViews();
        for (int i = 0; i < view.length; i++) {
            if (i == 0 && view.length == 1) {
                view[i].setBackgroundResource(R.drawable.bg_operator_item);
            } else if (i == 0) {
                view[i].setBackgroundResource(R.drawable.bg_operator_item_up);
            } else if (i == view.length - 1) {
                view[i].setBackgroundResource(R.drawable.bg_operator_item_bottom);
            } else {
                view[i].setBackgroundResource(R.drawable.bg_operator_item_middle);
            }

            mllOperators.addView(view[i]);
        }
    }


    // 动态添加
    public void bindButton(View view) {
        mllOperators.addView(view);

        changeBackground();
    }

    public void removeChildren() {
        mllOperators.removeAllViews();
    }

    private void changeBackground() {
        int childCount = mllOperators.getChildCount();

        if (childCount == 1) {
            mllOperators.getChildAt(0).setBackgroundResource(R.drawable.bg_operator_item);

        } else if (childCount == 2) {
            mllOperators.getChildAt(0).setBackgroundResource(R.drawable.bg_operator_item_up);
            mllOperators.getChildAt(childCount - 1).setBackgroundResource(R.drawable.bg_operator_item_bottom);


        } else {
            // With three or more children, the previous last child changes from bottom to middle.
            // For example, after a third add the children read top, middle, bottom.
            mllOperators.getChildAt(childCount - 2).setBackgroundResource(R.drawable.bg_operator_item_middle);
            mllOperators.getChildAt(childCount - 1).setBackgroundResource(R.drawable.bg_operator_item_bottom);


        }
    }

    public void show() {
        if (mContext.get() != null) {
            Activity activity = (Activity) mContext.get();

            // Anchored to the decor view at BOTTOM, so the popup rises from the bottom edge of the
            // screen.
            showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = .7f;
            activity.getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onDismiss() {
        if (mContext.get() != null) {
            Activity activity = (Activity) mContext.get();

            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = 1.0f;
            activity.getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnCancel) {
            dismiss();
        }
    }
}
