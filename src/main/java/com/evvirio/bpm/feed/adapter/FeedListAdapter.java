/*
 * Backs the feed list with an internal item list that can be replaced, appended to or reduced by
 * one item, and draws each row through a generated view holder. The row count is cached in mCount,
 * and both mutators update it before the view is told to refresh.
 */
package com.evvirio.bpm.feed.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvirio.bpm.feed.adapter.view.FeedListAdapterViewHolder_;
import com.evvirio.bpm.feed.model.Feed;

import java.util.ArrayList;
import java.util.List;

public class FeedListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Owned by the adapter; callers' lists are copied in, never kept.
     */
    private List<Feed> mItems = new ArrayList<>();
    private int mCount = 0;

    public FeedListAdapter(Context c) {
        mContext = c;
    }

    /**
     * With isClear the current items are dropped first; a null list adds nothing, and the count
     * and the view are refreshed either way.
     */
    public void notifyDataSetChanged(List<Feed> data, boolean isClear) {
        if (isClear) {
            mItems.clear();
        }
        if (null != data) {
            mItems.addAll(data);
        }
        mCount = mItems.size();
        super.notifyDataSetChanged();
    }

    public void removeData(Feed mode) {
        // Removal goes by Feed's equals; if nothing matches the list is unchanged, but the view
        // still refreshes.
        mItems.remove(mode);
        mCount = mItems.size();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Feed getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = FeedListAdapterViewHolder_.build(mContext);
        }
        FeedListAdapterViewHolder_ holder = (FeedListAdapterViewHolder_) convertView;
        Feed model = getItem(i);
        holder.show(model);
        return convertView;
    }
}
