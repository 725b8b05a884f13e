/*
 * A FrameLayout whose children are clipped to a rounded rectangle covering the whole view. The
 * radius is 10dp when the view is built in code. When the view is built from XML, the radius comes
 * from the first RoundLayout styleable attribute, which defaults to 0, and that leaves the corners
 * square.
 */
package com.evvirio.bpm.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.evvirio.bpm.app.R;

public class RoundLayout extends FrameLayout {

    private Path mPath;
    private RectF mClipRect;
    private float mRadius;
    private PaintFlagsDrawFilter mDrawFilter;

    public RoundLayout(Context context) {
        super(context);
        init(null);
    }

    public RoundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RoundLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // ViewGroups skip onDraw by default, so drawing is enabled here; without it the clip would
        // never be applied.
        setWillNotDraw(false);

        mPath = new Path();
        mClipRect = new RectF();
        // Converts 10dp to pixels; on a screen with a density of 2 this is 20 px.
        mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.RoundLayout, 0, 0);

            // When attrs are present, this replaces the 10dp default, including with 0 when the
            // attribute is missing.
            mRadius = array.getDimension(0, 0);
        }

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Left and top stay at 0, so the rect spans the measured size of the view.
        mClipRect.right = getMeasuredWidth();
        mClipRect.bottom = getMeasuredHeight();

        // The path is reset, so each draw holds only the current round rect.
        mPath.reset();
        mPath.addRoundRect(mClipRect, mRadius, mRadius, Path.Direction.CW);

        // The filter turns on anti-aliasing and bitmap filtering, so the clipped edges draw
        // smoothly.
        canvas.setDrawFilter(mDrawFilter);
        // The clip is applied after this view's own drawing and stays on the canvas for the
        // children, which are drawn next, so only they are rounded.
        canvas.clipPath(mPath);
    }
}
