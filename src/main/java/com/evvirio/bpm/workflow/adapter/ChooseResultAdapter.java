/*
 * Shows a list of choose results and marks as checked the one row whose value equals the last
 * value picked through setCheck. Nothing is marked until then.
 */
package com.evvirio.bpm.workflow.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvirio.bpm.workflow.adapter.view.ChooseResultAdapterViewHolder;
import com.evvirio.bpm.workflow.adapter.view.ChooseResultAdapterViewHolder_;
import com.evvirio.bpm.workflow.model.ChooseResult;

import java.util.ArrayList;

public class ChooseResultAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<ChooseResult.Result> mData;
    /**
     * Captured from the list size in the constructor and never updated, so later additions to or
     * removals from the list do not change getCount.
     */
    private int mCount;
    private String checkValue;

    public ChooseResultAdapter(Context c, ArrayList<ChooseResult.Result> results) {
        mContext = c;
        mData = results;
        mCount = results.size();
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public ChooseResult.Result getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = ChooseResultAdapterViewHolder_.build(mContext);
        }
        ChooseResultAdapterViewHolder holder = (ChooseResultAdapterViewHolder) view;
        ChooseResult.Result model = getItem(i);
        holder.show(model);
        // Comparing by value marks only rows equal to checkValue, and recycled views are reset to
        // unchecked when they do not match.
        holder.setCheck(model.getValue().equals(checkValue));
        return view;
    }

    /**
     * The row view itself must be the holder, and its value becomes the single selection.
     */
    public void setCheck(View v) {
        ChooseResultAdapterViewHolder holder = (ChooseResultAdapterViewHolder) v;
        checkValue = holder.getValue();
        notifyDataSetChanged();
    }

    public String getCheckValue() {
        return checkValue;
    }
}
