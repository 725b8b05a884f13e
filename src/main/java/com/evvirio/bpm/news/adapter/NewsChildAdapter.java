package com.evvirio.bpm.news.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.evvirio.bpm.model.mould.BpmNews;
import com.evvirio.bpm.news.adapter.view.NewsChildAdapterViewHolder;
import com.evvirio.bpm.news.adapter.view.NewsChildAdapterViewHolder_;
import com.evvirio.bpm.news.adapter.view.NewsChildRecyclerHolder;
import com.evvirio.bpm.news.adapter.view.NewsChildRecyclerHolder_;
import com.evvirio.bpm.news.adapter.view.NewsChildRollPagerHolder;
import com.evvirio.bpm.news.adapter.view.NewsChildRollPagerHolder_;

import java.util.ArrayList;

/**
 * Adapter for the child news list; each row's layout is chosen by the item's model value, not by a
 * view type.
 */
public class NewsChildAdapter extends BaseAdapter {

    private ArrayList<BpmNews> mItems = new ArrayList<BpmNews>();
    private Context mContext;
    private int mCount;

    public NewsChildAdapter(Context c) {
        mContext = c;
    }

    /**
     * With isReset the old items are dropped first, otherwise new ones are appended. A null list
     * leaves the items, the count and the view untouched, unless a reset cleared them.
     */
    public void notifyDataSetChanged(ArrayList<BpmNews> models, boolean isReset) {
        if (isReset) {
            mItems.clear();
            mCount = 0;
            notifyDataSetChanged();
        }
        if (models != null) {
            mItems.addAll(models);
            // The count is cached here and on reset, so it only follows mItems after this method
            // runs.
            mCount = mItems.size();
            notifyDataSetChanged();
        }

    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public BpmNews getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the list cannot tell rows apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BpmNews model = getItem(position);
        LinearLayout v;
        if (model.getModel() == 2) {
            NewsChildRecyclerHolder holder = NewsChildRecyclerHolder_.build(mContext);
            v = holder;
            holder.show(model);
        } else if (model.getModel() == 99) {
            NewsChildRollPagerHolder holder = NewsChildRollPagerHolder_.build(mContext);
            v = holder;
            holder.show(model);
        } else {
            NewsChildAdapterViewHolder holder = NewsChildAdapterViewHolder_.build(mContext);
            v = holder;
            holder.show(model);
        }
        return v;
    }

}
