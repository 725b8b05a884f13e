/*
 * Backs a single-choice list of approve modes. Each row is a generated view holder that is given
 * its mode and the shared selection list, and setCheck keeps that list at zero or one value.
 */
package com.evvirio.bpm.workflow.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvirio.bpm.workflow.adapter.view.ApproveModeAdapterViewHolder_;
import com.evvirio.bpm.workflow.model.ApproveMode;

import java.util.ArrayList;

public class ApproveModeAdapter extends BaseAdapter {

    public ArrayList<ApproveMode> approveModes;
    /**
     * Holds zero or one value: the constructor adds at most one, and setCheck either empties the
     * list or replaces its content.
     */
    private ArrayList<String> mCheck;
    private Context mContext;

    public ApproveModeAdapter(Context c, ArrayList<ApproveMode> approveModes, String selectValue) {
        mContext = c;
        this.approveModes = approveModes;
        mCheck = new ArrayList<String>();
        if (selectValue != null) {
            mCheck.add(selectValue);
        }
    }

    @Override
    public int getCount() {
        return approveModes.size();
    }

    @Override
    public ApproveMode getItem(int position) {
        return approveModes.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = ApproveModeAdapterViewHolder_.build(mContext);
        }
        ApproveModeAdapterViewHolder_ holder = (ApproveModeAdapterViewHolder_) view;
        holder.setData(getItem(i), mCheck);
        return view;
    }

    /**
     * Tapping the selected value clears the selection, and any other value replaces it. For
     * example, with [a], setCheck(a) gives [] and setCheck(b) gives [b].
     */
    public void setCheck(String value) {
        if (mCheck.indexOf(value) != -1) {
            mCheck.remove(value);
        } else {
            mCheck.clear();
            mCheck.add(value);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the same list object the rows are drawn from, not a copy.
     */
    public ArrayList<String> getSelectedValues() {
        return mCheck;
    }
}
