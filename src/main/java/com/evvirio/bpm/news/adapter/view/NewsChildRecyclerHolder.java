/*
 * Binds a news record to a row showing the title, date, comment count, up to two tags and a grid
 * of at most three preview images taken from the record's image records JSON. Tapping the row or
 * any grid image goes through showImage, which posts an IMGCOMMENTDETAIL event carrying the model.
 * The row's tag is set to the model only when image records exist and is cleared otherwise.
 */
package com.evvirio.bpm.news.adapter.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.Component;
import com.evvirio.bpm.common.ComponentAdapter;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.custom.Interface.OnRecyclerViewItemClickListener;
import com.evvirio.bpm.model.mould.BpmNews;

import java.util.ArrayList;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(resName = "bpm_newsrecycler_item")
public class NewsChildRecyclerHolder extends LinearLayout
{
    @ViewById(resName = "tvTitle")
    public TextView tvTitle;
    @ViewById(resName = "tvDate")
    public TextView tvDate;
    @ViewById(resName = "tvComment")
    public TextView tvComment;
    @ViewById(resName = "recyclerview")
    public RecyclerView recyclerview;
    @ViewById(resName = "tvAtta")
    public TextView tvAtta;
    @ViewById(resName = "tvTag")
    public TextView tvTag;
    @ViewById(resName = "tvTag2")
    public TextView tvTag2;

    public NewsChildRecyclerHolder(Context context)
    {
        super(context);
    }

    public void show(final BpmNews model)
    {
        //像墙标签
        String tag = model.getTag();
        JSONArray al = JSON.parseArray(tag);
        // Both tags are hidden first so a reused row drops tags from the previous item; the first
        // name goes to tvTag2 and the second to tvTag.
        tvTag2.setVisibility(View.GONE);
        tvTag.setVisibility(View.GONE);
        if(al.size()>0)
        {
            JSONObject js = (JSONObject) JSON.toJSON(al.get(0));
            tvTag2.setVisibility(View.VISIBLE);
            tvTag2.setText(js.getString("name"));
            if(al.size()>1)
            {
                JSONObject js_0 = (JSONObject) JSON.toJSON(al.get(1));
                tvTag.setVisibility(View.VISIBLE);
                tvTag.setText(js_0.getString("name"));
            }
        }
        // The listener is replaced on each call, so a tap always posts the model bound most
        // recently.
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showImage(model);
            }
        });
        tvTitle.setText(model.getTitle());
        tvDate.setText(model.getPublishDate());
        tvComment.setText(""+model.getComm());
        // Example: five image records cap length at 3, giving a three-column grid of the first
        // three images, while tvAtta shows 5.
        JSONArray array = JSON.parseArray(model.getImageRecords());
        int length = array.size();
        if(length>0)
        {
            if(length>3)
            {
                length = 3;
            }
            // tvAtta shows the full record count, not the capped length.
            tvAtta.setText(""+array.size());
            ArrayList<Component> bundles = new ArrayList<Component>();
            for(int i=0;i<length;i++)
            {
                JSONObject js = (JSONObject) JSON.toJSON(array.get(i));
                Component bundle = new Component();
                bundle.setGeneralUrl(js.getString("image"));
                bundles.add(bundle);
            }
            // The column count equals the number of images shown, so all of them sit in a single
            // row.
            GridLayoutManager gridLayoutManger = new GridLayoutManager(getContext(), length);
            ComponentAdapter adapter = new ComponentAdapter(getContext(), bundles, R.layout.img_news_item);

            // Nested scrolling is turned off so the small grid does not take part in scrolling
            // with its parent.
            recyclerview.setNestedScrollingEnabled(false);
            recyclerview.setLayoutManager(gridLayoutManger);
            recyclerview.setAdapter(adapter);
            adapter.setOnItemClickListener(new OnRecyclerViewItemClickListener()
            {
                @Override
                public void onItemClick(View view, int position)
                {
                    showImage(model);
                }
            });
            setTag(model);
        }
        else
        {
            tvAtta.setText(""+array.size());
            // Clearing the adapter removes images left over from a previously bound item.
            recyclerview.setAdapter(null);
            setTag(null);
        }
    }

    private void showImage(BpmNews model)
    {
        EventData eventData = new EventData("IMGCOMMENTDETAIL");
        eventData.put("model", model);
        EventHelper.post(eventData);
    }
}
