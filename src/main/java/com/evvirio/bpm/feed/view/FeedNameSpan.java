/*
 * Draws a coloured name in place of the characters the span covers. getSize reports the width of
 * the stored name, so layout reserves exactly that room. draw paints that name at the baseline in
 * the span's colour, and the covered characters themselves are never drawn.
 */
package com.evvirio.bpm.feed.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * @提及: 文本保留 "@loginID ", 显示为着色的 "@name".
 */
public class FeedNameSpan extends ReplacementSpan {

    private String name;
    private int color;

    public FeedNameSpan(String name, int color) {
        // The trailing space is added once here, so both the measured and the drawn width include
        // it.
        this.name = name + " ";
        this.color = color;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            // Copies the paint's own metrics into fm, so the line keeps the height of ordinary
            // text.
            paint.getFontMetricsInt(fm);
        }
        // The width depends only on name and the paint, never on which characters start and end
        // cover.
        return Math.round(paint.measureText(name));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        // The colour is put back afterwards because the same Paint goes on to draw the rest of the
        // text.
        int oldColor = paint.getColor();
        paint.setColor(color);
        canvas.drawText(name, x, y, paint);
        paint.setColor(oldColor);
    }
}
