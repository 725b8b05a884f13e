/*
 * Binds one news record to a reused row whose layout depends on the record's model value. Values 1
 * and 6 show up to two tags, a preview image, the title, the date and the comment count. Value 3
 * shows only a caption line, and any other value only stores the model as the row's tag. Tags
 * arrive as a JSON array string whose elements each carry a "name". For value 6 the image is
 * downloaded in a background task and overlaid with a play badge; that task is kept in a field so
 * the next show call can cancel it before the row is rebound.
 */
package com.evvirio.bpm.news.adapter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.ImageConfig;
import com.evvirio.bpm.common.utils.CLJUtils;
import com.evvirio.bpm.common.utils.ImageUtils;
import com.evvirio.bpm.common.utils.QRCodeUtil;
import com.evvirio.bpm.model.mould.BpmNews;
import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(resName="news_child_holder")
public class NewsChildAdapterViewHolder extends LinearLayout
{
    @ViewById(resName = "linearLayout1")
    public View linearLayout1;
    @ViewById(resName = "linearLayout2")
    public View linearLayout2;
    @ViewById(resName = "news_img")
    public SimpleDraweeView news_img;
    @ViewById(resName = "news_text")
    public TextView news_text;
    @ViewById(resName = "tvComment")
    public TextView tvComment;
    @ViewById(resName = "news_date")
    public TextView news_date;
    @ViewById(resName = "title")
    public TextView title;
    @ViewById(resName = "tvTag")
    public TextView tvTag;
    @ViewById(resName = "tvTag_0")
    public TextView tvTag_0;

    /**
     * Set only by markTask for model 6 rows and cleared at the start of show, so a bitmap fetched
     * for an earlier item does not land in this reused row.
     */
    private AsyncTask<String, Void, Bitmap> imgTask;

    public NewsChildAdapterViewHolder(Context context)
    {
        super(context);
    }

    /**
     * Hides both tag views before showing the tags of models 1 and 6, so a reused view drops tags
     * from an earlier item when the new tag array is shorter.
     */
    public void show(BpmNews model)
    {
        String tag = model.getTag();
        if (imgTask != null)
        {
            // cancel(false) lets a running download finish, but AsyncTask then calls onCancelled
            // instead of onPostExecute, so the stale bitmap is never set.
            imgTask.cancel(false);
            imgTask = null;
        }

        if (model.getModel() == 1)
        {
            // Example: the tag [{"name":"A"},{"name":"B"}] shows A in tvTag and B in tvTag_0; a
            // one-element array leaves tvTag_0 hidden, and an empty one hides both.
            JSONArray al = JSON.parseArray(tag);
            tvTag.setVisibility(View.GONE);
            tvTag_0.setVisibility(View.GONE);
            linearLayout1.setVisibility(View.VISIBLE);
            title.setVisibility(View.GONE);
            if(al.size()>0)
            {
                // JSON.toJSON gives a JSONObject for the array element so its "name" string can be
                // read.
                JSONObject js = (JSONObject) JSON.toJSON(al.get(0));
                tvTag.setVisibility(View.VISIBLE);
                tvTag.setText(js.getString("name"));
                if(al.size()>1)
                {
                    JSONObject js_0 = (JSONObject) JSON.toJSON(al.get(1));
                    tvTag_0.setVisibility(View.VISIBLE);
                    tvTag_0.setText(js_0.getString("name"));
                }
            }


            linearLayout2.setVisibility(View.VISIBLE);
            news_img.setVisibility(View.VISIBLE);
            String imgUrl = ImageUtils.getPictureUrl(model.getPreviewImage());
            // The image is loaded through the shared image config, with the wave drawable as the
            // error image; model 6 uses markTask instead.
            ImageConfig.getInitalize().setImageWithErrorImage(news_img, imgUrl, R.drawable.wave);
            news_text.setText(model.getTitle());
            news_date.setText(model.getPublishDate());
            // Concatenating with an empty string hands setText a String, so a numeric count is
            // shown as text rather than taken as a resource id.
            tvComment.setText(""+model.getComm());
        }
        else if (model.getModel() == 3)
        {
            linearLayout1.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
            // The two leading spaces indent the caption text.
            title.setText("  " + model.getAtta());
        }
        else if(model.getModel() == 6)
        {
            JSONArray al = JSON.parseArray(tag);
            tvTag.setVisibility(View.GONE);
            tvTag_0.setVisibility(View.GONE);
            linearLayout1.setVisibility(View.VISIBLE);
            title.setVisibility(View.GONE);
            if(al.size()>0)
            {
                JSONObject js = (JSONObject) JSON.toJSON(al.get(0));
                tvTag.setVisibility(View.VISIBLE);
                tvTag.setText(js.getString("name"));
                if(al.size()>1)
                {
                    JSONObject js_0 = (JSONObject) JSON.toJSON(al.get(1));
                    tvTag_0.setVisibility(View.VISIBLE);
                    tvTag_0.setText(js_0.getString("name"));
                }
            }


            linearLayout2.setVisibility(View.VISIBLE);
            news_img.setVisibility(View.VISIBLE);
            String imgUrl = ImageUtils.getPictureUrl(model.getPreviewImage());
            // Unlike model 1, the preview goes through markTask so the play badge can be drawn
            // over the downloaded bitmap.
            markTask(news_img,imgUrl);
            news_text.setText(model.getTitle());
            news_date.setText(model.getPublishDate());
            tvComment.setText(""+model.getComm());
        }
        // Runs for every model value, including values no branch handles.
        setTag(model);
    }

    /**
     * Downloads url on a background thread and stores the task in imgTask. On the main thread, the
     * result is merged with the news_play drawable by QRCodeUtil.addLogo and shown center-cropped
     * in the given view.
     */
    private void markTask(final SimpleDraweeView simpleDraweeView, String url)
    {
        imgTask = new AsyncTask<String, Void, Bitmap>()
        {
            @Override
            protected Bitmap doInBackground(String... params)
            {
                // params[0] is the url handed to execute below.
                return CLJUtils.getNetWorkBitmap(params[0]);
            }

            @Override
            protected void onPostExecute(Bitmap result)
            {
                Bitmap bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.news_play);
                final Bitmap bitmap = QRCodeUtil.addLogo(result, bmp);
                simpleDraweeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                simpleDraweeView.setImageBitmap(bitmap);
            }
        }.execute(url);
    }
}
