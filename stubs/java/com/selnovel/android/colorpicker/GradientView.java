// Stand-in for the GradientView of the android-colorpicker library (com.selnovel.android.colorpicker,
// not served by a registry; only its R class is in the tree): a touchable colour bar.
package com.selnovel.android.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal colour bar with a pointer. A view given a brightness view is a hue bar: picking a hue
 * sets the brightness view's colour. Any other view is a brightness bar running from black to its
 * colour at full value; picking reports the colour to the listener.
 */
public class GradientView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(GradientView view, int color);
    }

    private static final int[] HUES = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF,
            0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};

    private GradientView mBrightnessView;
    private OnColorChangedListener mListener;
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBar = new RectF();
    /** Hue 0..360 and saturation of the current colour. */
    private float mHue;
    private float mSaturation = 1f;
    /** Value 0..1 (brightness bar only). */
    private float mValue = 1f;
    /** Pointer position along the bar, 0..1. */
    private float mPosition;

    public GradientView(Context context) {
        this(context, null);
    }

    public GradientView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPointerPaint.setStyle(Paint.Style.STROKE);
        mPointerPaint.setStrokeWidth(dp(2));
        mPointerPaint.setColor(Color.WHITE);
    }

    public void setBrightnessGradientView(GradientView view) {
        mBrightnessView = view;
        updateShader();
        invalidate();
        pushHue();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    /**
     * Moves the pointer to the colour; a hue bar passes the colour's brightness on as well.
     */
    public void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        mHue = hsv[0];
        mSaturation = hsv[1];
        if (mBrightnessView != null) {
            mPosition = mHue / 360f;
            invalidate();
            mBrightnessView.setHueAndValue(mHue, mSaturation, hsv[2]);
        } else {
            setHueAndValue(hsv[0], hsv[1], hsv[2]);
        }
    }

    private void setHueAndValue(float hue, float saturation, float value) {
        mHue = hue;
        mSaturation = saturation;
        mValue = value;
        mPosition = value;
        updateShader();
        invalidate();
        notifyColor();
    }

    private void pushHue() {
        if (mBrightnessView != null) {
            mBrightnessView.setHueAndValue(mHue, mSaturation, mBrightnessView.mValue);
        }
    }

    private int currentColor() {
        return Color.HSVToColor(new float[]{mHue, mSaturation, mValue});
    }

    private void notifyColor() {
        if (mListener != null) {
            mListener.onColorChanged(this, currentColor());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mBar.width() <= 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float position = (event.getX() - mBar.left) / mBar.width();
                position = Math.max(0f, Math.min(1f, position));
                mPosition = position;
                if (mBrightnessView != null) {
                    mHue = Math.min(position * 360f, 359.9f);
                    mSaturation = 1f;
                    pushHue();
                } else {
                    mValue = position;
                    notifyColor();
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) dp(40), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float inset = dp(10);
        mBar.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                w - getPaddingRight() - inset, h - getPaddingBottom() - inset);
        updateShader();
    }

    private void updateShader() {
        if (mBar.width() <= 0) {
            return;
        }
        if (mBrightnessView != null) {
            mBarPaint.setShader(new LinearGradient(mBar.left, 0, mBar.right, 0, HUES, null, Shader.TileMode.CLAMP));
        } else {
            int full = Color.HSVToColor(new float[]{mHue, mSaturation, 1f});
            mBarPaint.setShader(new LinearGradient(mBar.left, 0, mBar.right, 0, Color.BLACK, full, Shader.TileMode.CLAMP));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = dp(4);
        canvas.drawRoundRect(mBar, radius, radius, mBarPaint);
        float x = mBar.left + mPosition * mBar.width();
        canvas.drawCircle(x, mBar.centerY(), mBar.height() / 2f + dp(2), mPointerPaint);
    }

    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
