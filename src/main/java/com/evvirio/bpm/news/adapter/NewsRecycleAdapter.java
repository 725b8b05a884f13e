/*
 * Binds a list of BpmNews rows into RecyclerView holders that all share the one bpm_news_item
 * layout. Each bind shows or hides sections by the model's getModel value: 1 and 6 are image rows
 * with tags, 2 is an image grid, 3 is a text line, and 99 is an auto-playing carousel. Any other
 * value hides the sections. Row clicks go to this adapter's onClick, which reads the model back
 * from the itemView tag and hands it to the registered listener. Image and carousel clicks instead
 * post an IMGCOMMENTDETAIL event through EventHelper. The carousel fields rollImg, rollTitle and
 * bpmNewsList are rewritten by every model 99 bind and are read later by RollAdapter and the page
 * listener.
 */
package com.evvirio.bpm.news.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.Component;
import com.evvirio.bpm.common.ComponentAdapter;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.ImageConfig;
import com.evvirio.bpm.common.utils.CLJUtils;
import com.evvirio.bpm.common.utils.ImageUtils;
import com.evvirio.bpm.common.utils.QRCodeUtil;
import com.evvirio.bpm.model.mould.BpmNews;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class NewsRecycleAdapter extends RecyclerView.Adapter<NewsRecycleAdapter.NewsHolder> implements View.OnClickListener {

    /**
     * Stays null until setOnItemClickListener is called, and onClick does nothing while it is
     * null.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    /**
     * Holds the same list object the constructor was given, so updateData clears and appends into
     * the caller's list.
     */
    private ArrayList<BpmNews> models;
    /**
     * Overwritten by every onBindViewHolder call, so it holds the position of the most recent bind
     * rather than one fixed row.
     */
    private int index = 0;
    private Context mContext;
    /**
     * Carousel entries in rollImg order. Each one carries only its id, and RollAdapter posts it
     * when its page is clicked.
     */
    private List<BpmNews> bpmNewsList;
    /**
     * Preview image URLs for the carousel, one per imageRecords entry of the last bound model 99
     * row. RollAdapter sizes itself from this array.
     */
    private String[] rollImg;
    /**
     * Carousel titles, parallel to rollImg and prefixed with two spaces. The page listener indexes
     * it by pager position.
     */
    private String[] rollTitle;

    /**
     * The list is stored by reference, not copied.
     */
    public NewsRecycleAdapter(Context c, ArrayList<BpmNews> bpmNewses) {
        mContext = c;
        models = bpmNewses;
    }

    @Override
    public NewsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row inflates the same layout and show decides which parts
        // of it are visible.
        View view = LayoutInflater.from(mContext).inflate(R.layout.bpm_news_item, parent, false);
        NewsHolder itemHolder = new NewsHolder(view);
        return itemHolder;
    }

    @Override
    public void onBindViewHolder(NewsHolder holder, final int position) {
        // index is recorded before binding, and onClick later passes it to the listener.
        index = position;
        final BpmNews newsModel = models.get(position);
        show(holder, newsModel);
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    class NewsHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView news_text;
        TextView news_date;
        TextView tvTag;
        TextView tvComment;
        TextView tvTitle;
        TextView tvDate;
        TextView tvTag2;
        TextView btnAtta;
        TextView btnComment;
        TextView tv_roll_text;
        TextView tvTag_0;
        TextView tvTag2_0;
        View linearLayout1;
        View linearLayout2;
        View content_layout;
        View roll_layout;
        RecyclerView recyclerview;
        SimpleDraweeView news_img;
        RollPagerView roll_view_pager;

        public NewsHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            tv_roll_text = (TextView) view.findViewById(R.id.tv_roll_text);
            news_text = (TextView) view.findViewById(R.id.news_text);
            news_date = (TextView) view.findViewById(R.id.news_date);
            tvTag = (TextView) view.findViewById(R.id.tvTag);
            tvComment = (TextView) view.findViewById(R.id.tvComment);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvDate = (TextView) view.findViewById(R.id.tvDate);
            tvTag2 = (TextView) view.findViewById(R.id.tvTag2);
            tvTag_0 = (TextView) view.findViewById(R.id.tvTag_0);
            tvTag2_0 = (TextView) view.findViewById(R.id.tvTag2_0);
            btnAtta = (TextView) view.findViewById(R.id.btnAtta);
            btnComment = (TextView) view.findViewById(R.id.btnComment);
            linearLayout1 = view.findViewById(R.id.linearLayout1);
            linearLayout2 = view.findViewById(R.id.linearLayout2);
            content_layout = view.findViewById(R.id.content_layout);
            roll_layout = view.findViewById(R.id.roll_layout);
            roll_view_pager = (RollPagerView) view.findViewById(R.id.roll_view_pager);
            recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
            news_img = (SimpleDraweeView) view.findViewById(R.id.news_img);
        }

    }

    /**
     * The model comes from the itemView tag set at the end of show, so it always matches the
     * clicked row's last bind.
     */
    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v, index, (BpmNews) v.getTag());
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * With clear, the old rows are dropped first; otherwise datas is appended. datas must not be
     * null, because ArrayList.addAll throws NullPointerException on null. The full
     * notifyDataSetChanged rebinds every visible row.
     */
    public void updateData(ArrayList<BpmNews> datas, boolean clear) {
        if (clear) {
            models.clear();
        }
        models.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Binds one row by its model value. Tags are hidden before each bind, but other views are only
     * set visible and never hidden again, so a recycled holder can keep sections from an earlier model.
     */
    private void show(NewsHolder holder, final BpmNews newsModel) {

        // When not empty, tag is parsed as a JSON array of objects, and only the "name" of the
        // first two is shown. For example, [{"name":"A"},{"name":"B"},{"name":"C"}] shows A and B,
        // and C is ignored.
        String tag = newsModel.getTag();
        JSONArray tagArray;
        if (newsModel.getModel() == 1) {
            holder.tvTag_0.setVisibility(View.GONE);
            holder.tvTag.setVisibility(View.GONE);
            // Clearing this tag key makes a markTask still running from an earlier model 6 bind on
            // this holder drop its result, because its URL check then fails.
            holder.news_img.setTag(R.id.news_img, null);
            if (StringUtils.isNotEmpty(tag)) {
                tagArray = JSON.parseArray(tag);
                if (tagArray.size() > 0) {
                    JSONObject tagJs_0 = (JSONObject) JSON.toJSON(tagArray.get(0));
                    holder.tvTag_0.setVisibility(View.VISIBLE);
                    holder.tvTag_0.setText(tagJs_0.getString("name"));
                    if (tagArray.size() > 1) {
                        holder.tvTag.setVisibility(View.VISIBLE);
                        JSONObject tagJs = (JSONObject) JSON.toJSON(tagArray.get(1));
                        holder.tvTag.setText(tagJs.getString("name"));
                    }
                }
            }
            holder.linearLayout2.setVisibility(View.VISIBLE);
            holder.roll_layout.setVisibility(View.GONE);
            holder.news_img.setVisibility(View.VISIBLE);
            holder.content_layout.setVisibility(View.GONE);
            // For model 1 the image goes straight through ImageConfig with mine_background as the
            // error image, with no badge overlay.
            String imgUrl = ImageUtils.getPictureUrl(newsModel.getPreviewImage());
            ImageConfig.getInitalize().clearCache(imgUrl);
            ImageConfig.getInitalize().setImageWithErrorImage(holder.news_img, imgUrl, R.mipmap.mine_background);
            holder.news_text.setText(newsModel.getTitle());
            holder.news_date.setText(newsModel.getPublishDate());
            holder.tvComment.setText("" + newsModel.getComm());
        } else if (newsModel.getModel() == 2) {
            holder.tvTag2_0.setVisibility(View.GONE);
            holder.tvTag2.setVisibility(View.GONE);
            if (StringUtils.isNotEmpty(tag)) {
                tagArray = JSON.parseArray(tag);
                if (tagArray.size() > 0) {
                    JSONObject tagJs_0 = (JSONObject) JSON.toJSON(tagArray.get(0));
                    holder.tvTag2_0.setVisibility(View.VISIBLE);
                    holder.tvTag2_0.setText(tagJs_0.getString("name"));
                    if (tagArray.size() > 1) {
                        JSONObject tagJs = (JSONObject) JSON.toJSON(tagArray.get(1));
                        holder.tvTag2.setVisibility(View.VISIBLE);
                        holder.tvTag2.setText(tagJs.getString("name"));
                    }
                }
            }
            holder.roll_layout.setVisibility(View.GONE);
            holder.content_layout.setVisibility(View.VISIBLE);
            holder.linearLayout2.setVisibility(View.GONE);
            holder.news_img.setVisibility(View.GONE);
            // Tapping the content area posts the whole model through showImage rather than going
            // through the row listener.
            holder.content_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImage(newsModel);
                }
            });
            holder.tvTitle.setText(newsModel.getTitle());
            holder.tvDate.setText(newsModel.getPublishDate());
            holder.btnComment.setText("" + newsModel.getComm());
            JSONArray array = JSON.parseArray(newsModel.getImageRecords());
            // The grid is capped at three cells while btnAtta still shows the full count. For
            // example, 5 records give initial 3 and the label "5"; 2 records give 2 and "2".
            int initial = array.size() > 3 ? 3 : array.size();
            holder.btnAtta.setText(array.size() + "");

            ArrayList<Component> bundles = new ArrayList<Component>();
            // Each of the first initial records supplies its "image" field as the URL of one grid
            // cell.
            for (int i = 0; i < initial; i++) {
                JSONObject js = (JSONObject) JSON.toJSON(array.get(i));
                Component bundle = new Component();
                bundle.setGeneralUrl(js.getString("image"));
                bundles.add(bundle);
            }
            // The column count equals the number of cells. With zero images one column is used.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, Math.max(initial, 1));
            // A new ComponentAdapter and layout manager are set on every bind, which replaces
            // whatever the recycled holder showed before.
            ComponentAdapter adapter = new ComponentAdapter(mContext, bundles, R.layout.img_news_item);
            // Nested scrolling is turned off so the inner grid does not take scroll gestures from
            // the outer list.
            holder.recyclerview.setNestedScrollingEnabled(false);
            holder.recyclerview.setLayoutManager(gridLayoutManager);
            holder.recyclerview.setAdapter(adapter);
            // Whichever cell is tapped, position is ignored and the same whole model is posted.
            adapter.setOnItemClickListener(new com.evvirio.bpm.custom.Interface.OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    showImage(newsModel);
                }
            });
        } else if (newsModel.getModel() == 3) {
            holder.roll_layout.setVisibility(View.GONE);
            holder.linearLayout1.setVisibility(View.GONE);
            holder.content_layout.setVisibility(View.GONE);
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText("  " + newsModel.getAtta());
        } else if (newsModel.getModel() == 6) {
            holder.tvTag_0.setVisibility(View.GONE);
            holder.tvTag.setVisibility(View.GONE);
            if (StringUtils.isNotEmpty(tag)) {
                tagArray = JSON.parseArray(tag);
                if (tagArray.size() > 0) {
                    JSONObject tagJs_0 = (JSONObject) JSON.toJSON(tagArray.get(0));
                    holder.tvTag_0.setVisibility(View.VISIBLE);
                    holder.tvTag_0.setText(tagJs_0.getString("name"));
                    if (tagArray.size() > 1) {
                        JSONObject tagJs = (JSONObject) JSON.toJSON(tagArray.get(1));
                        holder.tvTag.setVisibility(View.VISIBLE);
                        holder.tvTag.setText(tagJs.getString("name"));
                    }
                }
            }
            holder.linearLayout2.setVisibility(View.VISIBLE);
            holder.roll_layout.setVisibility(View.GONE);
            holder.news_img.setVisibility(View.VISIBLE);
            holder.content_layout.setVisibility(View.GONE);
            String imgUrl = ImageUtils.getPictureUrl(newsModel.getPreviewImage());
            markTask(holder.news_img, imgUrl);
            holder.news_text.setText(newsModel.getTitle());
            holder.news_date.setText(newsModel.getPublishDate());
            holder.tvComment.setText("" + newsModel.getComm());
        } else if (newsModel.getModel() == 99) {
            JSONArray array = JSON.parseArray(newsModel.getImageRecords());
            if (array.size() > 0) {
                // A fresh list and arrays replace the shared fields, so every carousel RollAdapter
                // afterwards reads the data of the last bound model 99 row.
                bpmNewsList = new ArrayList<>();
                holder.roll_layout.setVisibility(View.VISIBLE);
                holder.linearLayout1.setVisibility(View.GONE);
                holder.content_layout.setVisibility(View.GONE);
                rollImg = new String[array.size()];
                int i = 0;
                rollTitle = new String[array.size()];
                for (Object object : array) {
                    JSONObject js = (JSONObject) JSON.toJSON(object);
                    BpmNews bpmNews = new BpmNews();
                    bpmNews.setId(js.getString("id"));
                    bpmNewsList.add(bpmNews);
                    // The first title is set directly so text is showing before any page-scroll
                    // callback fires. Unlike rollTitle, it has no space prefix.
                    if (i == 0) {
                        holder.tv_roll_text.setText(js.getString("title"));
                    }
                    rollTitle[i] = "  " + js.getString("title");
                    rollImg[i] = ImageUtils.getPictureUrl(js.getString("previewImage"));
                    i++;
                }
                initRollPaper(holder.roll_view_pager, holder.tv_roll_text);
            } else {
                holder.roll_layout.setVisibility(View.GONE);
                holder.content_layout.setVisibility(View.GONE);
                holder.linearLayout1.setVisibility(View.GONE);
            }

        } else {
            holder.roll_layout.setVisibility(View.GONE);
            holder.content_layout.setVisibility(View.GONE);
            holder.linearLayout1.setVisibility(View.GONE);
        }
        //将数据保存在itemView的Tag中，以便点击时进行获取
        holder.itemView.setTag(newsModel);
        // This adapter is the click listener for every row, so onClick receives the clicked
        // itemView and reads the model from its tag.
        holder.itemView.setOnClickListener(this);
    }

    /**
     * Configures the pager from the current rollImg and rollTitle, so it must run after show has
     * filled those fields.
     */
    private void initRollPaper(RollPagerView roll_view_pager, final TextView tv_roll_text) {

        // The inner ViewPager is fetched so a page listener can keep tv_roll_text in step with the
        // visible page.
        final ViewPager mViewPager = roll_view_pager.getViewPager();
        //设置播放时间间隔
        roll_view_pager.setPlayDelay(3000);
        //设置动画时长
        roll_view_pager.setAnimationDurtion(500);
        //设置适配器
        roll_view_pager.setAdapter(new RollAdapter());

        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        // The hint is pushed aside by a fraction of the screen width. For example, a 1080 px
        // display gives 1080 / 1.4 = 771.4, cast to 771, which is passed as a right padding of
        // -771 with a bottom padding of 30.
        double width = wm.getDefaultDisplay().getWidth() / 1.4;
        int intWidth = (int) width;
        roll_view_pager.setHintPadding(0, 0, -intWidth, 30);
        // With one title or none, no dot indicator is set and no page listener is added, so the
        // text set in show stays as it is.
        if (rollTitle.length <= 1) {
            roll_view_pager.setHintView(null);
        } else {
            roll_view_pager.setHintView(new ColorPointHintView(mContext, Color.BLUE, Color.WHITE));
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    // Runs on every scroll frame, with position used directly as the index into
                    // rollTitle.
                    tv_roll_text.setText(rollTitle[position]);
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    switch (state) {
                        case 0:
                            break;
                        case 1:
                            break;
                        case 2:
                            break;
                    }
                }
            });

        }
    }

    /**
     * Whoever handles the IMGCOMMENTDETAIL event receives the whole BpmNews under the key "model".
     * For carousel pages that object carries only an id.
     */
    private void showImage(BpmNews model) {

        EventData event = new EventData("IMGCOMMENTDETAIL");
        event.put("model", model);
        EventHelper.post(event);
    }

    /**
     * Builds one SimpleDraweeView per carousel page. It reads the outer adapter's rollImg and
     * bpmNewsList fields when a page is built, not a copy of them.
     */
    private class RollAdapter extends StaticPagerAdapter {

        @Override
        public View getView(ViewGroup container, final int position) {
            SimpleDraweeView view = new SimpleDraweeView(container.getContext());
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // position is both the page index and the index into bpmNewsList, which show
                    // filled in the same order as rollImg.
                    showImage(bpmNewsList.get(position));
                }
            });
            ImageConfig.getInitalize().clearCache(rollImg[position]);
            // bg_addrever is passed to ImageConfig as the error image for a page whose URL fails
            // to load.
            ImageConfig.getInitalize().setImageWithErrorImage(view, rollImg[position], R.drawable.bg_addrever);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return view;
        }

        /**
         * The page count follows rollImg, so it changes whenever a later model 99 bind replaces
         * the array.
         */
        @Override
        public int getCount() {
            return rollImg.length;
        }
    }

    /**
     * Only model 6 rows call this. url is passed both as the AsyncTask parameter and as the
     * captured value checked in onPostExecute.
     */
    private void markTask(final SimpleDraweeView simpleDraweeView, final String url) {


        // The bitmap is fetched on a worker thread and the badge is applied on the UI thread. If
        // the view has been rebound to another image by the time it finishes, the result is dropped.
        simpleDraweeView.setTag(R.id.news_img, url);
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {
                return CLJUtils.getNetWorkBitmap(params[0]);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                // A null url, or a tag rewritten by a later bind or cleared by a model 1 bind,
                // means the holder now shows something else, so the result is not applied.
                if (url == null || !url.equals(simpleDraweeView.getTag(R.id.news_img))) {
                    return;
                }
                // The news_play resource is decoded on each completion, and QRCodeUtil.addLogo
                // combines it with the fetched bitmap before it is set on the view.
                Bitmap bmp = BitmapFactory.decodeResource(
                        mContext.getResources(), R.mipmap.news_play);
                Bitmap bitmap = QRCodeUtil.addLogo(result, bmp);
                simpleDraweeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                simpleDraweeView.setImageBitmap(bitmap);
            }
        }.execute(url);

    }

    //自定义recyclerItem点击事件的监听事件
    public interface OnRecyclerViewItemClickListener {
        /**
         * position is the adapter's index field at the time of the click, and model is the row's
         * tag.
         */
        void onItemClick(View view, int position, BpmNews model);
    }

}
