/*
 * Backs the knowledge-base list with LrCloud rows: notifyDataSetChanged(data, isReset) replaces or
 * extends mItems and caches its size, and getView binds each item together with the action given
 * at construction into an LrAdapterViewHolder.
 */
package com.evvirio.bpm.lore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvirio.bpm.lore.model.LrCloud;
import com.evvirio.bpm.lore.adapter.view.LrAdapterViewHolder;
import com.evvirio.bpm.lore.adapter.view.LrAdapterViewHolder_;

import java.util.ArrayList;

/**
 * 知识库列表; action 决定行的显示和菜单
 */
public class LrAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<LrCloud> mItems = new ArrayList<LrCloud>();
    /**
     * Only notifyDataSetChanged(data, isReset) sets this count, so it trails any direct change to
     * mItems until that method runs again.
     */
    private int mCount;
    /**
     * Fixed at construction and passed to every row's show call, so one adapter binds all its rows
     * with the same action.
     */
    private String action;

    public LrAdapter(Context context, String action) {
        mContext = context;
        this.action = action;
    }

    /**
     * With isReset the old items are dropped first, otherwise the new ones are appended.
     */
    public void notifyDataSetChanged(ArrayList<LrCloud> data, boolean isReset) {
        if (isReset) {
            mItems.clear();
        }
        // Null data is skipped. Combined with isReset it leaves an empty list.
        if (data != null) {
            mItems.addAll(data);
        }
        // Updated before the notify, because observers call getCount during the redraw.
        mCount = mItems.size();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public LrCloud getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every row.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused views are cast below without a check, so any convertView must be an
        // LrAdapterViewHolder built here.
        if (convertView == null) {
            convertView = LrAdapterViewHolder_.build(mContext);
        }
        LrAdapterViewHolder holder = (LrAdapterViewHolder) convertView;
        // Binding runs on each call, so a reused row takes this item's data and the shared action.
        holder.show(getItem(position), action);
        return convertView;
    }
}
