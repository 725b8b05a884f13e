// Stand-in for the ToolButton of the ZSS rich-text editor port (com.fennono.zssrichtexteditor; the
// tree holds only part of that package and no registry serves it): a checkable toolbar icon.
package com.fennono.zssrichtexteditor;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Checkable;
import android.widget.ImageButton;

/**
 * Toolbar button for one JSCode: shows its icon tinted by state (pressed, checked, enabled,
 * disabled), keeps its code, and carries its label as the tag.
 */
public class ToolButton extends ImageButton implements Checkable {

    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

    private boolean mChecked;
    private String mCode;

    public ToolButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(Color.TRANSPARENT);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
    }

    public void setJSCode(JSCode code) {
        mCode = code.code;
        setTag(code.label);
        setImageDrawable(new ColorFilterStateListDrawable(getResources().getDrawable(code.pic),
                0xFF1E90FF, 0xFF1E90FF, 0xFF555555, 0xFFCCCCCC));
    }

    public String getCode() {
        return mCode;
    }

    @Override
    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }
}
