// Stand-in for the LoopView wheel picker (com.weigan.loopview): a vertical wheel of text items
// that keeps a selected index; dragging scrolls it and it settles on the nearest item.
package com.weigan.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LoopView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCenterTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private List<String> mItems = new ArrayList<>();
    private boolean mLoop = true;
    private int mSelectedIndex;
    /** Pixels dragged away from the selected item; positive moves to later items. */
    private float mScrollOffset;
    private float mLastY;

    public LoopView(Context context) {
        super(context);
        mTextPaint.setColor(Color.GRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mCenterTextPaint.setColor(Color.BLACK);
        mCenterTextPaint.setTextAlign(Paint.Align.CENTER);
        mDividerPaint.setColor(Color.LTGRAY);
        setTextSize(16);
    }

    /** Stops the wheel at the first and last item instead of wrapping around. */
    public void setNotLoop() {
        mLoop = false;
    }

    public void setDividerColor(int color) {
        mDividerPaint.setColor(color);
        invalidate();
    }

    /** Size in sp. */
    public void setTextSize(float size) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics());
        mTextPaint.setTextSize(px);
        mCenterTextPaint.setTextSize(px);
        requestLayout();
        invalidate();
    }

    /** Replaces the items and selects the first. */
    public void setItems(List<String> items) {
        mItems = new ArrayList<>(items);
        mSelectedIndex = 0;
        mScrollOffset = 0;
        requestLayout();
        invalidate();
    }

    /** Index of the selected item. */
    public int getSelectedItem() {
        return mSelectedIndex;
    }

    private float itemHeight() {
        return mCenterTextPaint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (String item : mItems) {
            if (item != null) {
                textWidth = Math.max(textWidth, mCenterTextPaint.measureText(item));
            }
        }
        int width = (int) Math.ceil(textWidth) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(itemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = mItems.size();
        float itemHeight = itemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, mDividerPaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, mDividerPaint);
        if (count == 0) {
            return;
        }
        // position of the wheel in pixels from item 0
        float position = mSelectedIndex * itemHeight + mScrollOffset;
        int first = (int) Math.floor(position / itemHeight) - VISIBLE_ITEMS / 2 - 1;
        int last = (int) Math.ceil(position / itemHeight) + VISIBLE_ITEMS / 2 + 1;
        for (int i = first; i <= last; i++) {
            int index = mLoop ? ((i % count) + count) % count : i;
            if (index < 0 || index >= count) {
                continue;
            }
            String text = mItems.get(index);
            if (text == null) {
                continue;
            }
            // Items are drawn flat at even spacing in this stub, while LoopView draws them bent
            // onto a curved wheel.
            float y = centerY + i * itemHeight - position;
            Paint paint = Math.abs(i * itemHeight - position) < itemHeight / 2 ? mCenterTextPaint : mTextPaint;
            float baseline = y - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(text, centerX, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = mItems.size();
        if (count == 0) {
            return super.onTouchEvent(event);
        }
        float itemHeight = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                mScrollOffset += mLastY - event.getY();
                mLastY = event.getY();
                if (!mLoop) {
                    // keep the wheel between the first and the last item
                    float min = -mSelectedIndex * itemHeight;
                    float max = (count - 1 - mSelectedIndex) * itemHeight;
                    mScrollOffset = Math.max(min, Math.min(max, mScrollOffset));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release snaps straight to the nearest item here, with no fling to keep the wheel
                // turning and no animation easing it in, unlike LoopView.
                int index = mSelectedIndex + Math.round(mScrollOffset / itemHeight);
                mSelectedIndex = mLoop ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
                // No item-selected callback fires in this stub, unlike LoopView, which tells its
                // listener the chosen index once the wheel settles.
                mScrollOffset = 0;
                invalidate();
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
