/*
 * Shows chat pictures one per page, swiping sideways, on a black background. Each page is decoded
 * from its file only when the pager creates it, at a sample size that keeps the bitmap close to
 * screen size. The page is dropped again when the pager destroys it.
 */
package com.evvirio.bpm.smack.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvirio.bpm.common.activity.BaseFragmentActivity;

import java.util.ArrayList;

/**
 * Full-screen pager over chat pictures: extra "images" holds the local file paths, "clickedIndex"
 * the page shown first. A tap on a picture closes the screen.
 */
public class ImageViewActivity extends BaseFragmentActivity {

    private ArrayList<String> images;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        images = getIntent().getStringArrayListExtra("images");
        // A missing extra gives an empty pager rather than a crash in getCount.
        if (images == null) {
            images = new ArrayList<String>();
        }
        int clickedIndex = getIntent().getIntExtra("clickedIndex", 0);

        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new ImagePagerAdapter());
        // ViewPager clamps an out-of-range index to the first or last page.
        pager.setCurrentItem(clickedIndex);
        setContentView(pager);
    }

    /**
     * Decodes the file at path, scaled down to about the screen size.
     */
    private Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions into outWidth/outHeight and allocates no
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int sampleSize = 1;
        // The size doubles while half the current sample still reaches the screen size in either
        // direction. For example, a 4000x3000 file on a 1080x1920 screen goes to 2, then stops
        // because 1000 < 1080 and 750 < 1920, which gives 2000x1500. An unreadable file leaves the
        // sample at 1.
        while (options.outWidth / (sampleSize * 2) >= metrics.widthPixels
                || options.outHeight / (sampleSize * 2) >= metrics.heightPixels) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // Returns null when the file cannot be decoded, leaving the page empty.
        return BitmapFactory.decodeFile(path, options);
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their own ImageView, because instantiateItem returns the view
            // itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImageViewActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Decoding runs on the UI thread each time the pager creates this page.
            imageView.setImageBitmap(decode(images.get(position)));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page the pager no longer keeps, so only nearby pictures stay in memory.
            container.removeView((View) object);
        }
    }
}
