/*
 * Makes bitmaps from existing ones: a solid square, a copy with rounded corners produced by
 * masking, and a crop that removes the system status bar from the top of a screenshot. None of the
 * methods draws into its source bitmap.
 */
package com.evvirio.bpm.common.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 图片裁剪: rounded corners and screenshot cropping.
 */
public class BitmapCut {

    private static final int ICON_SIZE = 120;

    /**
     * A square bitmap filled with the colour, used as an icon background.
     */
    public static Bitmap createBmpRadius(int color) {
        // ICON_SIZE 120 by 120 in ARGB_8888 uses 4 bytes per pixel, which is 57,600 bytes, and
        // every pixel gets the colour.
        Bitmap bitmap = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Copy of the bitmap with its corners rounded by radius pixels.
     */
    public static Bitmap removeYuanjiao(Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The rounded rectangle is drawn first as an opaque mask. With SRC_IN, the bitmap then
        // shows only where the mask has alpha, so the corners stay transparent.
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Copy of a window screenshot; with cutStatusBar the status bar height is cut off its top.
     */
    public static Bitmap ImageCrop(Bitmap bitmap, boolean cutStatusBar) {
        int top = 0;
        if (cutStatusBar) {
            Resources res = Resources.getSystem();
            // The status bar height comes from the framework dimen. When the lookup finds nothing,
            // id is 0 and no rows are cut.
            int id = res.getIdentifier("status_bar_height", "dimen", "android");
            if (id > 0) {
                // Clamped to height minus 1 so at least one row remains. For example, a 72 px bar
                // on a 1920 px screenshot gives a result 1848 px tall.
                top = Math.min(res.getDimensionPixelSize(id), bitmap.getHeight() - 1);
            }
        }
        return Bitmap.createBitmap(bitmap, 0, top, bitmap.getWidth(), bitmap.getHeight() - top);
    }
}
