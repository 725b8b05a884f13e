package com.evvirio.bpm.common.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;

import com.evvirio.bpm.helper.AppSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具: server picture URLs, watermark text, saving to the gallery.
 */
public class ImageUtils {

    /**
     * Server picture by code, e.g. "42" gives serverUrl + "/Picture?42" (same form as
     * AppSession.getPhotoUrl).
     */
    public static String getPictureUrl(String code) {
        return AppSession.getInstance().getServerUrl() + String.format("/Picture?%s", code);
    }

    /**
     * Copy of the bitmap with the text drawn at its bottom left in white over a dark shadow.
     */
    public static Bitmap drawTextToBitmap(Context context, Bitmap bitmap, String text) {
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = bitmap.copy(config, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // The text height follows the picture width, so large photos get a readable stamp.
        float size = Math.max(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()), result.getWidth() / 30f);
        paint.setTextSize(size);
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        float margin = size / 2;
        canvas.drawText(text, margin, result.getHeight() - margin, paint);
        return result;
    }

    /**
     * Writes the bitmap as a JPEG into Pictures/LiveBPM and adds it to the media store.
     */
    public static void saveImageToGallery(Context context, Bitmap bitmap) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "LiveBPM");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
        } catch (IOException e) {
            // The file is saved; only the gallery entry is missing.
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
