/*
 * Keeps its own list of News and lets a list view render it. Callers refill or extend the list
 * through notifyDataSetChanged(data, reset), which then asks the base adapter to redraw. getView
 * recycles a row view when given one, otherwise builds a new holder, and always calls show with
 * the News at that position.
 */
package com.evvirio.bpm.news.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvirio.bpm.model.News;
import com.evvirio.bpm.news.adapter.view.NewsListAdapterViewHolder;
import com.evvirio.bpm.news.adapter.view.NewsListAdapterViewHolder_;

import java.util.ArrayList;

/**
 * Adapter for the news board list; each row is a NewsListAdapterViewHolder that carries its News
 * as the view tag.
 */
public class NewsListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<News> mData = new ArrayList<News>();

    public NewsListAdapter(Context c) {
        mContext = c;
    }

    /**
     * With reset the rows are replaced, otherwise the new rows are appended.
     */
    public void notifyDataSetChanged(ArrayList<News> data, boolean reset) {
        if (reset) {
            mData.clear();
        }
        // Appending adds to the end: 10 rows plus a 5-row page give 15. A null list with reset
        // false changes nothing but still triggers a redraw.
        if (data != null) {
            mData.addAll(data);
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public News getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // convertView is cast to NewsListAdapterViewHolder below, so only views built here may
            // be recycled into this adapter.
            convertView = NewsListAdapterViewHolder_.build(mContext);
        }
        NewsListAdapterViewHolder holder = (NewsListAdapterViewHolder) convertView;
        holder.show(getItem(position));
        return convertView;
    }
}
