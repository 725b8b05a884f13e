/*
 * Fills a news list row with the title, the user id, the publish time and the comment count, and
 * shows imageStick only when the stick flag equals a fixed marker.
 */
package com.evvirio.bpm.news.adapter.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.bpm.model.News;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(resName = "newslist_item")
public class NewsListAdapterViewHolder extends LinearLayout
{
    @ViewById(resName = "imageStick")
    public ImageView imageStick;
    @ViewById(resName = "tvTitle")
    public TextView tvTitle;
    @ViewById(resName = "tvUsername")
    public TextView tvUsername;
    @ViewById(resName = "tvTime")
    public TextView tvTime;
    @ViewById(resName = "tvNum")
    public TextView tvNum;

    public NewsListAdapterViewHolder(Context context)
    {
        super(context);
    }

    public void show(News model)
    {
        tvTitle.setText(model.getTitle());
        tvUsername.setText(model.getUID());
        tvTime.setText(model.getPubTime());
        // The comment count is substituted for %s in the label, so any value prints through its
        // string form.
        tvNum.setText(String.format("评论数(%s)", model.getComments()));
        // Calling equals on the literal means a null stick flag hides the icon instead of
        // throwing.
        if ("是".equals(model.getStick()))
        {
            imageStick.setVisibility(VISIBLE);
        }
        else
        {
            // The icon is hidden explicitly so a reused row does not keep it from an earlier item.
            imageStick.setVisibility(GONE);
        }
        setTag(model);
    }
}
