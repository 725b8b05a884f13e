/*
 * An activity with no layout that decodes a code from one picture and finishes at once. onCreate
 * either takes the intent's data Uri or launches an image picker, and onActivityResult brings the
 * picked Uri back. Both paths meet in finishWithImage, which loads a scaled-down bitmap, decodes
 * it with ZXing and sets RESULT_OK with the text, or RESULT_CANCELED with an error toast.
 */
package com.evvirio.bpm.custom.rxtools.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.evvirio.bpm.common.utils.LogUtils;
import com.evvirio.bpm.custom.rxtools.RxSPUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫码: decodes a QR/bar code from a picture and returns its text in the result extra
 * "ScanResult". The picture is the intent's data Uri when the caller gives one, otherwise one
 * picked from the gallery (there is no camera preview). With extra "isFlag" (stock check) the asset
 * code, the text before its first line break, is also added to RxSPUtils "AssetDataCount" ("fno1;fno2").
 */
public class ActivityScanerCode extends Activity {

    /**
     * onActivityResult handles only this request code and passes other codes on to super alone.
     */
    private static final int REQUEST_PICK_IMAGE = 1;

    // Longest side the picture is scaled down to before decoding.
    private static final int MAX_SIDE = 1024;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri image = getIntent().getData();
        if (image != null) {
            finishWithImage(image);
        } else {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, REQUEST_PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE) {
            // A cancelled pick or an empty reply finishes with RESULT_CANCELED and no toast,
            // unlike a picture in which no code is found.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                finishWithImage(data.getData());
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    private void finishWithImage(Uri image) {
        String text = null;
        try {
            Bitmap bitmap = loadBitmap(image);
            if (bitmap != null) {
                text = decode(bitmap);
            }
        } catch (IOException e) {
            // A read failure is logged and then handled the same way as a picture with no code.
            LogUtils.e("cannot read " + image, e);
        }
        if (text == null) {
            RxToast.error("未识别到二维码");
            setResult(RESULT_CANCELED);
        } else {
            if (getIntent().getBooleanExtra("isFlag", false)) {
                // For example, the text "A001\nPrinter" gives fno A001; text without a line break
                // is used whole.
                String fno = text.indexOf('\n') < 0 ? text : text.substring(0, text.indexOf('\n'));
                String codes = RxSPUtils.getContent(this, "AssetDataCount");
                // The ';' is added only when something is already stored, so stored "A001" plus
                // A002 gives "A001;A002"; a code scanned twice is stored twice.
                RxSPUtils.putContent(this, "AssetDataCount", codes.isEmpty() ? fno : codes + ";" + fno);
            }
            Bundle bundle = new Bundle();
            bundle.putString("ScanResult", text);
            Intent result = new Intent();
            result.putExtras(bundle);
            setResult(RESULT_OK, result);
        }
        finish();
    }

    /**
     * Reads the picture scaled down by a power of two so its longest side is at most MAX_SIDE.
     */
    private Bitmap loadBitmap(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            // With inJustDecodeBounds only outWidth and outHeight are filled in; this read uses up
            // the stream, so a second stream is opened for the real decode.
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // For example, a 4000x3000 picture gives 4000, then 2000, then 1000, so inSampleSize ends
        // at 4.
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        in = getContentResolver().openInputStream(uri);
        try {
            // decodeStream returns null for data that is not an image, and finishWithImage treats
            // that as no code.
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * Text of the code in the bitmap, or null when none is found.
     */
    static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // The pixels are packed row after row with a stride of width, giving width*height ARGB
        // ints.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER spends more time looking for a code, and CHARACTER_SET reads byte-mode text
        // as UTF-8.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // HybridBinarizer turns the luminance of the pixels into black and white for the formats
        // MultiFormatReader tries.
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new MultiFormatReader().decode(binaryBitmap, hints).getText();
        } catch (NotFoundException e) {
            // A picture without a readable code becomes null here.
            return null;
        }
    }
}
