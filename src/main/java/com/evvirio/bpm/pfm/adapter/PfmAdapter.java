/*
 * Backs the assessment task list with PfmModel rows: notifyDataSetChanged(data, isReset) replaces
 * or extends mItems and caches its size, and getView binds each position into a
 * PfmAdapterViewHolder, built new or reused.
 */
package com.evvirio.bpm.pfm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvirio.bpm.pfm.model.PfmModel;
import com.evvirio.bpm.pfm.adapter.view.PfmAdapterViewHolder;
import com.evvirio.bpm.pfm.adapter.view.PfmAdapterViewHolder_;

import java.util.ArrayList;

/**
 * 考核任务列表
 */
public class PfmAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<PfmModel> mItems = new ArrayList<PfmModel>();
    /**
     * Cached size, set only in notifyDataSetChanged(data, isReset). getCount reflects the list as
     * of that call.
     */
    private int mCount;

    public PfmAdapter(Context context) {
        mContext = context;
    }

    /**
     * With isReset the old items are dropped first, otherwise the new ones are appended.
     */
    public void notifyDataSetChanged(ArrayList<PfmModel> data, boolean isReset) {
        if (isReset) {
            mItems.clear();
        }
        // Null data is ignored, so a reset with null empties the list.
        if (data != null) {
            mItems.addAll(data);
        }
        // The count is refreshed before the notify, since the redraw it triggers reads getCount.
        mCount = mItems.size();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public PfmModel getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any reused convertView is cast to PfmAdapterViewHolder without a check, so it must have
        // been built here.
        if (convertView == null) {
            convertView = PfmAdapterViewHolder_.build(mContext);
        }
        PfmAdapterViewHolder holder = (PfmAdapterViewHolder) convertView;
        // Rebinding on every call keeps a reused row from showing its old task.
        holder.show(getItem(position));
        return convertView;
    }
}
