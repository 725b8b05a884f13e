/*
 * Shows a news record's image records as an auto-playing image carousel with a caption line. show
 * parses the records JSON into three position-indexed structures: id-only BpmNews items, caption
 * titles and image URLs. The inner RollAdapter and the page listener read these later. Tapping a
 * page posts an IMGCOMMENTDETAIL event with that page's id-only item. With an empty records array
 * nothing is rebuilt, and the pager keeps whatever an earlier call set up.
 */
package com.evvirio.bpm.news.adapter.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.ImageConfig;
import com.evvirio.bpm.common.utils.ImageUtils;
import com.evvirio.bpm.model.mould.BpmNews;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(resName = "news_rollpager_holder")
public class NewsChildRollPagerHolder extends LinearLayout
{
    @ViewById(resName = "tv_roll_text")
    public TextView tv_roll_text;
    @ViewById(resName = "roll_view_pager")
    public RollPagerView roll_view_pager;
    /**
     * rollTitle, rollImg and bpmNewsList share indexes: entry i of each describes page i.
     */
    private String[] rollTitle;
    private String[] rollImg;
    private List<BpmNews> bpmNewsList;

    public NewsChildRollPagerHolder(Context context)
    {
        super(context);
    }

    public void show(final BpmNews model)
    {
        JSONArray array = JSON.parseArray(model.getImageRecords());
        int position = 0;
        if(array.size()>0)
        {
            bpmNewsList = new ArrayList<BpmNews>();
            rollImg = new String[array.size()];
            rollTitle = new String[array.size()];
            for(Object object : array)
            {
                JSONObject js = (JSONObject) JSON.toJSON(object);
                // Only the id is copied, so the model posted when a page is tapped has no other
                // fields set.
                BpmNews bpmNews = new BpmNews();
                bpmNews.setId(js.getString("id"));
                bpmNewsList.add(bpmNews);
                // The first title is shown at once, without the two-space prefix that the stored
                // captions get.
                if(position==0)
                {
                    tv_roll_text.setText(js.getString("title"));
                }
                rollTitle[position] = "  "+js.getString("title");
                rollImg[position] = ImageUtils.getPictureUrl(js.getString("previewImage"));
                position++;
            }
            initRollPaper(roll_view_pager);
        }
        setTag(model);
    }
    private void initRollPaper(RollPagerView roll_view_pager)
    {
        ViewPager mViewPager = roll_view_pager.getViewPager();
        // Pages advance every 3000 ms with a 500 ms transition.
        roll_view_pager.setPlayDelay(3000);
        roll_view_pager.setAnimationDurtion(500);
        roll_view_pager.setAdapter(new RollAdapter());
        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        // Example: a 1080-pixel-wide display gives 1080 / 1.4 = 771.4, which truncates to 771 and
        // is then used as a negative right padding for the hint.
        double width = wm.getDefaultDisplay().getWidth()/1.4;
        int intWidth = (int)width;
        roll_view_pager.setHintPadding(0, 0, -intWidth, 30);
        // A single page gets no indicator and no caption listener, so the caption stays at the
        // first title.
        if(rollTitle.length<=1)
        {
            roll_view_pager.setHintView(null);
        }
        else
        {
            roll_view_pager.setHintView(new ColorPointHintView(getContext(), Color.BLUE, Color.WHITE));
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {
                    // Sets the caption to the title at the position the pager reports while it
                    // scrolls.
                    tv_roll_text.setText(rollTitle[position]);
                }

                @Override
                public void onPageSelected(int position)
                {
                }

                @Override
                public void onPageScrollStateChanged(int state)
                {
                    switch (state)
                    {
                    }
                }
            });
        }
    }
    private void showImage(BpmNews model)
    {
        EventData eventData = new EventData("IMGCOMMENTDETAIL");
        eventData.put("model", model);
        EventHelper.post(eventData);
    }
    /**
     * Builds each page on demand from rollImg and bpmNewsList, as filled by the last show call
     * with records.
     */
    private class RollAdapter extends StaticPagerAdapter
    {
        @Override
        public View getView(ViewGroup container, final int position)
        {
            SimpleDraweeView view = new SimpleDraweeView(container.getContext());
            view.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showImage(bpmNewsList.get(position));
                }
            });
            // bg_addrever is shown if the image fails to load.
            ImageConfig.getInitalize().setImageWithErrorImage(view, rollImg[position], R.drawable.bg_addrever);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return view;
        }

        @Override
        public int getCount()
        {
            // The page count follows rollImg, so it matches the number of records parsed.
            return rollImg.length;
        }
    }
}
