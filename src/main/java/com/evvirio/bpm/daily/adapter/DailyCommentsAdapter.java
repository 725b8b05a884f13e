/*
 * Backs a comment list with ReportModel rows: notifyDataSetChanged(data, isReset) replaces or
 * extends mItems and caches its size, and getView binds the item at each position into a
 * DailyCommentsAdapterViewHolder row, built new or reused.
 */
package com.evvirio.bpm.daily.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvirio.bpm.daily.model.ReportModel;
import com.evvirio.bpm.daily.adapter.view.DailyCommentsAdapterViewHolder;
import com.evvirio.bpm.daily.adapter.view.DailyCommentsAdapterViewHolder_;

import java.util.ArrayList;

/**
 * 评论列表 (日报和知识库)
 */
public class DailyCommentsAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ReportModel> mItems = new ArrayList<ReportModel>();
    /**
     * Cached row count. Only notifyDataSetChanged(data, isReset) updates it, so getCount reports
     * the list as of the last such call, not any later direct change to mItems.
     */
    private int mCount;

    public DailyCommentsAdapter(Context context) {
        mContext = context;
    }

    /**
     * With isReset the old items are dropped first, otherwise the new ones are appended.
     */
    public void notifyDataSetChanged(ArrayList<ReportModel> data, boolean isReset) {
        if (isReset) {
            mItems.clear();
        }
        // Null data is ignored, so notifyDataSetChanged(null, true) empties the list.
        if (data != null) {
            mItems.addAll(data);
        }
        // The count is refreshed before observers are notified, because the list view calls
        // getCount while it redraws.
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
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Null means there is no row to reuse. A non-null convertView is cast below without a
        // check, so it must be a holder built here.
        if (convertView == null) {
            convertView = DailyCommentsAdapterViewHolder_.build(mContext);
        }
        DailyCommentsAdapterViewHolder holder = (DailyCommentsAdapterViewHolder) convertView;
        // Binding runs on every call, so a reused row shows this position's item rather than the
        // one it held before.
        holder.show(getItem(position));
        return convertView;
    }
}
