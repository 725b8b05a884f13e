/*
 * A TextView that shows one calendar day and, while selected, paints a filled circle behind its
 * centered text, with an optional stroked ring drawn first. setCenter must be given the cell size,
 * because onDraw centers the circle on those stored values and the top padding is computed from
 * them; until then both are zero and the circle has radius zero. The color and border setters only
 * change the two Paint objects, and setSelected records the flag and asks for a redraw.
 */
package com.evvirio.soft.react.calendarslide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * @describe 自定义TextView 作为DayView的展示
 */

public class DayView extends TextView {

    private Paint mPaint;
    private Paint mBorderPaint;

    private int mCellWidth;
    private int mCellHeight;

    private boolean mSelected;

    private float mBorderWidth;

    public DayView(Context context) {
        super(context);
        init(context);
    }

    public DayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setmPaint(context);
        setGravity(Gravity.CENTER);
        setClickable(true);
    }

    private void setmPaint(Context context) {
        mPaint = new Paint();
        mPaint.setColor(0xffff0000);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        mBorderPaint = new Paint(mPaint);
        // The ring paint copies the fill paint's antialiasing but starts transparent and stroked,
        // so no ring shows until a border color is set.
        mBorderPaint.setColor(0x00000000);
        mBorderPaint.setStyle(Paint.Style.STROKE);

        // A zero width makes onDraw skip the ring entirely.
        setSelectedBorderWidth(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(mSelected) {
            // The radius is half the smaller cell side, e.g. a 100 by 80 cell gives 40.
            int arc = Math.min(mCellWidth / 2, mCellHeight / 2);

            //draw border accord to mBorderWidth
            if(mBorderWidth != 0) {
                // Shrinking by half the stroke keeps the ring's outer edge inside the cell: width
                // 4 turns radius 40 into 38, so the ring spans 36 to 40. The fill drawn next at 38
                // covers the ring's inner half.
                arc = (int) (arc - mBorderWidth/2);
                canvas.drawCircle(mCellWidth / 2, mCellHeight / 2, arc, mBorderPaint);
            }

            canvas.drawCircle(mCellWidth / 2, mCellHeight / 2, arc, mPaint);
        }
        // The text is drawn last so it sits on top of the circle.
        super.onDraw(canvas);
    }

    public void setSelectedBorderColor(int color) {
        mBorderPaint.setColor(color);
    }

    public void setSelectedBorderWidth(float width) {
        mBorderWidth = width;
        // The width is also kept in a field because onDraw tests it to decide whether to draw the
        // ring.
        mBorderPaint.setStrokeWidth(width);
    }

    public void setSelectedColor(int color) {
        mPaint.setColor(color);
    }

    @Override
    public void setSelected(boolean select) {
        mSelected = select;
        invalidate();
    }

    public void setCenter(int width, int height) {
        mCellHeight = height;
        mCellWidth = width;
        TextPaint p = this.getPaint();
        Paint.FontMetrics f = p.getFontMetrics();
        // Ascent is negative, so with height 100, ascent -30, descent 8 and bottom 9 the top
        // padding is (100 - 30 - 8 - 9) / 2 = 26.5, truncated to 26.
        int sY = (int) ((height + f.ascent - f.descent - f.bottom) / 2);
        // A font taller than the cell would give a negative padding, which is clamped to 0.
        sY = sY < 0 ? 0 : sY;
        setPadding(0, sY, 0, 0);
    }
}
