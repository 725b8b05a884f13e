/*
 * Feeds a ListView with comment rows. Callers push data through notifyDataSetChanged(data, reset,
 * newsId), which updates the list and the news id and then asks the base adapter to redraw.
 * getView reuses or builds a NewsCommentsAdapterViewHolder and hands it the comment at that
 * position together with the current news id.
 */
package com.evvirio.bpm.news.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvirio.bpm.news.adapter.view.NewsCommentsAdapterViewHolder;
import com.evvirio.bpm.news.adapter.view.NewsCommentsAdapterViewHolder_;
import com.evvirio.bpm.news.model.BpmComments;

import java.util.ArrayList;

/**
 * Adapter for the comments of one news item; the news id is handed to every row for deleting.
 */
public class NewsCommentAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<BpmComments> mData = new ArrayList<BpmComments>();
    private String mNewsId;

    public NewsCommentAdapter(Context c) {
        mContext = c;
    }

    /**
     * With reset the rows are replaced, otherwise the new rows are appended.
     */
    public void notifyDataSetChanged(ArrayList<BpmComments> data, boolean reset, String newsId) {
        // Replaced on every call, even when appending, so all rows, old ones included, use the id
        // from the latest call.
        mNewsId = newsId;
        if (reset) {
            mData.clear();
        }
        // A null list adds nothing; with reset true the adapter is simply emptied, for example 8
        // rows become 0.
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
    public BpmComments getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move when rows are cleared and refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Built through NewsCommentsAdapterViewHolder_.build so the row is inflated before
            // show runs. A recycled view is cast straight back to the holder type, so only views
            // built here may come back.
            convertView = NewsCommentsAdapterViewHolder_.build(mContext);
        }
        NewsCommentsAdapterViewHolder holder = (NewsCommentsAdapterViewHolder) convertView;
        holder.show(getItem(position), mNewsId);
        return convertView;
    }
}
