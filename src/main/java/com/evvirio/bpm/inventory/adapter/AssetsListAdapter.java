/*
 * Keeps its own list of AssetTaskModel, filled only through the two-argument notifyDataSetChanged,
 * and gives the ListView one row per task. Rows are reused when the list recycles them, and every
 * row gets setData for its current position.
 */
package com.evvirio.bpm.inventory.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvirio.bpm.inventory.adapter.view.AssetsListAdatperViewHolder;
import com.evvirio.bpm.inventory.adapter.view.AssetsListAdatperViewHolder_;
import com.evvirio.bpm.inventory.db.model.AssetTaskModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Stock-check task list; each row is an AssetsListAdatperViewHolder.
 */
public class AssetsListAdapter extends BaseAdapter {

    private Activity mContext;
    private List<AssetTaskModel> mItems = new ArrayList<>();

    public AssetsListAdapter(Activity context) {
        mContext = context;
    }

    /**
     * With isClear the current tasks are dropped first; data is then appended.
     */
    public void notifyDataSetChanged(List<AssetTaskModel> data, boolean isClear) {
        if (isClear) {
            mItems.clear();
        }
        // A null data still triggers a refresh, so with isClear it simply empties the list.
        if (null != data) {
            mItems.addAll(data);
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public AssetTaskModel getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids shift when tasks are cleared or reordered.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            // build creates an AssetsListAdatperViewHolder as the row itself, which is why a
            // recycled convertView can be cast straight to that type.
            convertView = AssetsListAdatperViewHolder_.build(mContext);
        }
        AssetsListAdatperViewHolder holder = (AssetsListAdatperViewHolder) convertView;
        holder.setData(getItem(i));
        return convertView;
    }
}
