/*
 * Backs the report list with ReportModel rows: notifyDataSetChanged(data, isReset) replaces or
 * extends mItems and caches its size, and getView binds each position into a
 * DailyListAdapterViewHolder, built new or reused.
 */
package com.evvirio.bpm.daily.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvirio.bpm.daily.model.ReportModel;
import com.evvirio.bpm.daily.adapter.view.DailyListAdapterViewHolder;
import com.evvirio.bpm.daily.adapter.view.DailyListAdapterViewHolder_;

import java.util.ArrayList;

/**
 * 日报列表
 */
public class DailyListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ReportModel> mItems = new ArrayList<ReportModel>();
    /**
     * Row count cached at the last notifyDataSetChanged(data, isReset). Direct changes to mItems
     * stay invisible to getCount until the next such call.
     */
    private int mCount;

    public DailyListAdapter(Context context) {
        mContext = context;
    }

    /**
     * With isReset the old items are dropped first, otherwise the new ones are appended.
     */
    public void notifyDataSetChanged(ArrayList<ReportModel> data, boolean isReset) {
        if (isReset) {
            mItems.clear();
        }
        // Null data adds nothing. With isReset true it still clears the list.
        if (data != null) {
            mItems.addAll(data);
        }
        // The count is set before notifying, since observers read getCount when they redraw.
        mCount = mItems.size();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public ReportModel getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Always 0, so ids cannot tell one row from another.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is cast to DailyListAdapterViewHolder below, so every reused row
        // must have come from this build call.
        if (convertView == null) {
            convertView = DailyListAdapterViewHolder_.build(mContext);
        }
        DailyListAdapterViewHolder holder = (DailyListAdapterViewHolder) convertView;
        // The row is rebound on every call, so a reused row drops its previous report.
        holder.show(getItem(position));
        return convertView;
    }
}
