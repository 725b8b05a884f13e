/*
 * Shows a drop-down menu under an anchor view, with a vertical list of buttons that can be filled
 * from a caller's views or built from text and an icon. Each built button first runs the caller's
 * listener and then dismisses the popup. Its left icon is wrapped in a
 * ColorFilterStateListDrawable that switches between white and the text color, and both colors are
 * read once in the constructor. The views are inflated with the application context, not the
 * passed one.
 */
package com.evvirio.bpm.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.app.R;

public class TitlePopWindow extends PopupWindow {
    private LayoutInflater mInflater;

    private LinearLayoutCompat mllOperators;
    private int mSelectColor;
    private int mDefaultColor;

    public TitlePopWindow(Context c) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // A non-null background, together with the focusable and outside-touchable flags, lets
        // outside touches dismiss the popup.
        setBackgroundDrawable(new BitmapDrawable(c.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444)));

        setAnimationStyle(R.style.popmenu);
        setFocusable(true);
        setOutsideTouchable(true);

        mInflater = LayoutInflater.from(LiveBosApplication.getApplication());

        View v = mInflater.inflate(R.layout.tiltelist_menu, null);

        setContentView(v);

        mllOperators = (LinearLayoutCompat) v.findViewById(R.id.llOperators);
        mSelectColor = LiveBosApplication.getApplication().getResources().getColor(android.R.color.white);
        mDefaultColor = LiveBosApplication.getApplication().getResources().getColor(R.color.text_color);
    }

    public ViewGroup getViewGroup() {
        return mllOperators;
    }

    /**
     * Appends the views after any current children without clearing them first.
     */
    public void bindButton(View... view) {
        for (int i = 0; i < view.length; i++) {
            mllOperators.addView(view[i]);
        }
    }

    public void addButton(String text, View.OnClickListener listener) {
        addButton(text, 0, listener);
    }

    public void addButton(String text, int drawable, View.OnClickListener listener) {
        Button btn = (Button) mInflater.inflate(R.layout.tiltelist_item, mllOperators, false);
        btn.setText(text);
        btn.setCompoundDrawablesWithIntrinsicBounds(createDrawable(drawable), null, null, null);
        // The listener runs before the popup is dismissed. A null listener still dismisses the
        // popup.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
        mllOperators.addView(btn);
    }

    public void removeAllButtons() {
        mllOperators.removeAllViews();
    }

    /**
     * 显示菜单栏
     *
     * @param anchor
     */
    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    /**
     * The bitmap is decoded and centered in its drawable, so it is not stretched to the bounds of
     * the compound drawable.
     */
    private ColorFilterStateListDrawable createDrawable(int drawable) {
        Bitmap bitmap = BitmapFactory.decodeResource(LiveBosApplication.getApplication().getResources(), drawable);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(LiveBosApplication.getApplication().getResources(), bitmap);
        bitmapDrawable.setGravity(Gravity.CENTER);
        ColorFilterStateListDrawable colorFilterStateListDrawable =
                new ColorFilterStateListDrawable(bitmapDrawable, mSelectColor, mDefaultColor);
        return colorFilterStateListDrawable;
    }
}
