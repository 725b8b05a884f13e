/*
 * A RadioButton restyled as a tab: init removes the radio mark and background, centres 11 sp
 * single-line text and colours it with the accent when checked, grey otherwise. The badge state
 * lives in two ints that the setters change and onDraw reads after the normal drawing, placing the
 * mark relative to the top compound drawable. setChecked reports only real changes, to one widget
 * listener.
 */
package com.evvirio.bpm.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RadioButton;

/**
 * One tab of NavigatorTab: icon above the text, no radio circle. It draws a red count badge
 * (setUnreadNotify) or, with no count, a red dot (setRefreshFlag 1) at the icon's top right, and
 * reports every change of its checked state to the widget listener set by NavigatorTab.
 */
public class NavButton extends RadioButton {

    public interface OnNavCheckedChangeListener {
        void onCheckedChanged(NavButton buttonView, boolean isChecked);
    }

    private OnNavCheckedChangeListener mWidgetListener;
    private int mUnreadNotify;
    private int mRefreshFlag;
    private Paint mBadgePaint;
    private Paint mTextPaint;

    public NavButton(Context context) {
        this(context, null);
    }

    public NavButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setButtonDrawable((Drawable) null);
        setBackgroundColor(Color.TRANSPARENT);
        setGravity(Gravity.CENTER);
        setSingleLine();
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        int padding = dp(4);
        setPadding(0, padding, 0, padding);
        setCompoundDrawablePadding(dp(2));

        TypedArray a = getContext().obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int accent = a.getColor(0, Color.BLACK);
        a.recycle();
        // The checked colour must come first: an empty state set matches any state, and a colour
        // state list takes the first match.
        setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                new int[]{accent, Color.GRAY}));

        mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBadgePaint.setColor(Color.RED);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9,
                getResources().getDisplayMetrics()));
    }

    public void setOnCheckedChangeWidgetListener(OnNavCheckedChangeListener listener) {
        mWidgetListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // Computed before super.setChecked, because afterwards isChecked already equals checked; a
        // repeated setChecked(true) therefore reports nothing.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        // The superclass constructor calls this before the listener field can be set.
        if (changed && mWidgetListener != null) {
            mWidgetListener.onCheckedChanged(this, checked);
        }
    }

    /**
     * Count shown in the badge; 0 or less removes it.
     */
    public void setUnreadNotify(int num) {
        mUnreadNotify = num;
        invalidate();
    }

    /**
     * 1 shows the dot, any other value hides it.
     */
    public void setRefreshFlag(int flag) {
        mRefreshFlag = flag;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Neither a count nor flag 1, so nothing is drawn over the normal button.
        if (mUnreadNotify <= 0 && mRefreshFlag != 1) {
            return;
        }
        Drawable top = getCompoundDrawables()[1];
        // Half the top icon's width puts the mark at the icon's right edge, e.g. 12 px for a 24 px
        // icon; without an icon, 12 dp is used.
        int iconHalf = top != null ? top.getBounds().width() / 2 : dp(12);
        // The single-line text scrolls the canvas; the badge stays over the icon.
        float cx = getScrollX() + getWidth() / 2f + iconHalf;
        // The mark's centre sits 4 dp below the top padding, near the icon's top.
        float cy = getScrollY() + getPaddingTop() + dp(4);
        if (mUnreadNotify > 0) {
            // Counts above 99 show as "99+", e.g. 150.
            String text = mUnreadNotify > 99 ? "99+" : String.valueOf(mUnreadNotify);
            float radius = dp(8);
            // At density 2 the radius is 16 px; a "5" 10 px wide gives 5 + 6 = 11, so the radius
            // wins and the badge is a circle, while "99+" 30 px wide gives 21, a pill 42 px
            // across.
            float half = Math.max(radius, mTextPaint.measureText(text) / 2f + dp(3));
            canvas.drawRoundRect(new RectF(cx - half, cy - radius, cx + half, cy + radius), radius, radius, mBadgePaint);
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // Shifting the baseline by half of ascent plus descent centres the text vertically on
            // cy.
            canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2f, mTextPaint);
        } else {
            // Only flag 1 with no count reaches here: a plain dot of radius 4 dp.
            canvas.drawCircle(cx, cy, dp(4), mBadgePaint);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
