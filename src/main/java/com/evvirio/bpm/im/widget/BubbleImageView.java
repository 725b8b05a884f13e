/*
 * An ImageView that shows a chat picture clipped to a bubble drawable. load shows the bubble as a
 * placeholder, downloads the picture on a new thread through the app's HTTP client and posts the
 * result back to the UI thread, where it is dropped if loadingUrl has since changed. Clipping
 * draws the bubble as a mask and then the picture over it with SRC_IN.
 */
package com.evvirio.bpm.im.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evvirio.bpm.helper.AppSession;

import okhttp3.Response;

/**
 * Chat picture cut to the shape of a bubble drawable (the row's chat bubble background).
 */
public class BubbleImageView extends ImageView {

    // url of the running load; a load that finishes after another image was set is dropped
    private String loadingUrl;

    public BubbleImageView(Context context) {
        super(context);
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows bitmap inside the shape of the drawable bubbleRes, or bubbleRes itself when there is
     * no bitmap.
     */
    public void setLocalImageBitmap(Bitmap bitmap, int bubbleRes) {
        // Clearing loadingUrl makes any pending download ignore its result, so this bitmap is not
        // overwritten later.
        loadingUrl = null;
        if (bitmap == null) {
            setImageResource(bubbleRes);
            return;
        }
        setImageBitmap(toBubble(bitmap, bubbleRes));
    }

    /**
     * Shows bubbleRes while the picture at url is downloaded (with the session's cookies), then the
     * picture in the bubble's shape, or errorRes when it can't be had.
     */
    public void load(final String url, final int bubbleRes, final int errorRes) {
        // A null or empty url shows the error image at once and cancels any earlier load.
        if (TextUtils.isEmpty(url)) {
            loadingUrl = null;
            setImageResource(errorRes);
            return;
        }
        // Set before the thread starts so the result can be matched against the latest request.
        loadingUrl = url;
        setImageResource(bubbleRes);
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Response response = AppSession.getInstance().getHttpServer().get(url);
                if (response != null) {
                    if (response.isSuccessful()) {
                        // Only a successful response is decoded; decodeStream gives null for data
                        // it can't read, which ends in the error image.
                        bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    }
                    // Closing releases the response whether or not it succeeded.
                    response.close();
                }
                final Bitmap loaded = bitmap;
                // post runs the block on the UI thread, where the view may be changed.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // If load or setLocalImageBitmap was called meanwhile, loadingUrl differs
                        // and this result is dropped: after load(a) then load(b), a result for a
                        // that arrives later is skipped.
                        if (!url.equals(loadingUrl)) {
                            return;
                        }
                        if (loaded == null) {
                            loadingUrl = null;
                            setImageResource(errorRes);
                        } else {
                            // setLocalImageBitmap clears loadingUrl, marking this load as done.
                            setLocalImageBitmap(loaded, bubbleRes);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * The result has the picture's size, and the bubble is stretched to fit it.
     */
    private Bitmap toBubble(Bitmap source, int bubbleRes) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Drawable mask = ContextCompat.getDrawable(getContext(), bubbleRes);
        mask.setBounds(0, 0, width, height);
        // The mask's alpha decides which pixels of the picture are kept.
        mask.draw(canvas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN keeps the picture only where the mask was drawn, taking the mask's alpha, so
        // everything outside the bubble stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        return result;
    }
}
