// Stand-in for me.relex:photodraweeview (PhotoDraweeView, a zoomable Fresco view), which no
// registry serves. It shows the image like a plain SimpleDraweeView, without pinch zoom.
package me.relex.photodraweeview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The library's zoom and tap API, such as setScale, setOnPhotoTapListener and setPhotoUri, is
 * absent here, so code calling it will not compile against this class.
 */
public class PhotoDraweeView extends SimpleDraweeView {

    private int mImageWidth;
    private int mImageHeight;

    public PhotoDraweeView(Context context) {
        super(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Takes the loaded image's width and height and sizes the drawable to them, scaled to fit
     * the view and centred, which is the unzoomed state.
     */
    public void update(int imageInfoWidth, int imageInfoHeight) {
        mImageWidth = imageInfoWidth;
        mImageHeight = imageInfoHeight;
        fitDrawable();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // a new frame resets the drawable to the view's size, so the image size is applied again
        fitDrawable();
    }

    private void fitDrawable() {
        Drawable drawable = getTopLevelDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || mImageWidth <= 0 || mImageHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        float scale = Math.min((float) viewWidth / mImageWidth, (float) viewHeight / mImageHeight);
        int width = Math.round(mImageWidth * scale);
        int height = Math.round(mImageHeight * scale);
        int left = (viewWidth - width) / 2;
        int top = (viewHeight - height) / 2;
        drawable.setBounds(left, top, left + width, top + height);
    }
}
