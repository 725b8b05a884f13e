/*
 * Builds a horizontal row of text segments that share the width equally inside a 1dp tinted
 * rounded outline. setItems rebuilds the children and sets the first selection through select,
 * which is the only code that recolours segments. A tap on a different segment runs select before
 * the listener, so the listener already sees the new colours. mSelectedIndex decides whether a tap
 * counts as a change.
 */
package com.evvirio.bpm.react.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * iOS-style segmented control: a row of equal segments inside a rounded outline, the selected
 * one filled with the tint colour. Tapping another segment selects it and tells the listener.
 */
public class SegmentedControlView extends LinearLayout {

    public interface OnItemChangeListener {
        void onChanged(SegmentedControlView v, int selectedIndex);
    }

    private static final int TINT = 0xFF007AFF;

    private OnItemChangeListener mListener;
    /**
     * Stays -1 until setItems runs; any index outside the children leaves every segment
     * uncoloured.
     */
    private int mSelectedIndex = -1;

    public SegmentedControlView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        GradientDrawable outline = new GradientDrawable();
        outline.setCornerRadius(dp(4));
        outline.setStroke(dp(1), TINT);
        outline.setColor(Color.TRANSPARENT);
        setBackgroundDrawable(outline);
        // The 1dp padding keeps the filled selected segment inside the stroke instead of painting
        // over it.
        int padding = dp(1);
        setPadding(padding, padding, padding, padding);
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        mListener = listener;
    }

    /**
     * Replaces the segments with one per item and selects selectedIndex (no listener call).
     */
    public void setItems(String[] items, int selectedIndex) {
        removeAllViews();
        for (int i = 0; i < items.length; i++) {
            // Copied to a final local so each click listener keeps its own segment position.
            final int index = i;
            TextView segment = new TextView(getContext());
            segment.setText(items[i]);
            segment.setGravity(Gravity.CENTER);
            segment.setSingleLine();
            segment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            segment.setPadding(dp(8), dp(4), dp(8), dp(4));
            segment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the segment that is already selected does nothing and skips the
                    // listener.
                    if (index != mSelectedIndex) {
                        select(index);
                        if (mListener != null) {
                            mListener.onChanged(SegmentedControlView.this, index);
                        }
                    }
                }
            });
            // Zero width with weight 1 splits the row evenly, e.g. three items in 300px of inner
            // width get 100px each.
            addView(segment, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        select(selectedIndex);
    }

    private void select(int index) {
        mSelectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            // The cast holds because setItems is the only code here that adds children.
            TextView segment = (TextView) getChildAt(i);
            boolean selected = i == index;
            segment.setBackgroundColor(selected ? TINT : Color.TRANSPARENT);
            segment.setTextColor(selected ? Color.WHITE : TINT);
        }
    }

    /**
     * Converts dp to pixels and truncates, e.g. at density 2.75 dp(1) gives 2.75 and returns 2.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
