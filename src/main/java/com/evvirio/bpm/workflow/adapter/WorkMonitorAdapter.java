/*
 * Shows a fixed list of work monitor entries, one generated view holder row per entry. The data
 * cannot be changed after construction.
 */
package com.evvirio.bpm.workflow.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvirio.bpm.model.WorkMonitor;
import com.evvirio.bpm.workflow.adapter.view.WorkMonitorAdapterViewHolder;
import com.evvirio.bpm.workflow.adapter.view.WorkMonitorAdapterViewHolder_;

import java.util.ArrayList;

public class WorkMonitorAdapter extends BaseAdapter {

    /**
     * Taken from the list size at construction. A null list gives 0, so getItem is never reached
     * for it, and later size changes are not seen.
     */
    private int mCount;
    private Context mContext;
    private ArrayList<WorkMonitor> mItems;

    public WorkMonitorAdapter(Context context, ArrayList<WorkMonitor> data) {
        mContext = context;
        mItems = data;
        mCount = mItems == null ? 0 : mItems.size();
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public WorkMonitor getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = WorkMonitorAdapterViewHolder_.build(mContext);
        }
        WorkMonitorAdapterViewHolder holder = (WorkMonitorAdapterViewHolder) view;
        WorkMonitor model = getItem(i);
        holder.show(model);
        return view;
    }
}
