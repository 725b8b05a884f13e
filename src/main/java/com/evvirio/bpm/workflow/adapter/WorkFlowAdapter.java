/*
 * Holds a growing list of workflows for display and lets one be found or removed by its id. Items
 * are appended page by page, or reloaded, through notifyDataSetChanged(list, reload). The row
 * count is cached in mCount, so every change to mItems is followed by resetting it.
 */
package com.evvirio.bpm.workflow.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvirio.bpm.model.WorkFlow;
import com.evvirio.bpm.workflow.adapter.view.WorkFlowAdapterViewHolder;
import com.evvirio.bpm.workflow.adapter.view.WorkFlowAdapterViewHolder_;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class WorkFlowAdapter extends BaseAdapter {

    private Context mContext;
    private int mCount;
    private ArrayList<WorkFlow> mItems;

    public WorkFlowAdapter(Context context) {
        mContext = context;
        mItems = new ArrayList<>();
    }

    /**
     * The count is refreshed and the list notified whether or not data is null.
     */
    public void notifyDataSetChanged(ArrayList<WorkFlow> data, boolean reload) {
        // Without reload, the new items are appended after the existing ones.
        if (reload) {
            mItems.clear();
        }
        if (data != null) {
            mItems.addAll(data);
        }
        mCount = mItems.size();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public WorkFlow getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = WorkFlowAdapterViewHolder_.build(mContext);
        }
        WorkFlowAdapterViewHolder holder = (WorkFlowAdapterViewHolder) view;
        WorkFlow model = getItem(i);
        holder.show(model);
        return view;
    }

    /**
     * Only a successful removal triggers a redraw; an unknown id changes nothing.
     */
    public void removeItem(String workflowId) {
        WorkFlow wf = getWorkflow(workflowId);
        if (wf != null) {
            if (mItems != null) {
                boolean res = mItems.remove(wf);
                mCount = mItems.size();
                if (res) {
                    this.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Ids are compared in their "ID=" form: a bare id is prefixed first, so "42" becomes "ID=42",
     * while "ID=42" is used as given. A null or empty id, or no match, returns null, and the first
     * match wins.
     */
    public WorkFlow getWorkflow(String workflowId) {
        WorkFlow entity = null;
        if (mItems != null && StringUtils.isNotEmpty(workflowId)) {
            if (!workflowId.startsWith("ID=")) {
                workflowId = "ID=" + workflowId;
            }
            for (WorkFlow flow : mItems) {
                if (workflowId.equals(flow.getId())) {
                    entity = flow;
                    break;
                }
            }
        }
        return entity;
    }
}
