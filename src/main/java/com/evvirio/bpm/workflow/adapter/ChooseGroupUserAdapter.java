/*
 * Lists only the users from a given set whose checked flag is off. mList keeps every user and
 * mData the visible subset, which refresh rebuilds after flags change on the shared user objects.
 */
package com.evvirio.bpm.workflow.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.workflow.adapter.view.GroupUserAdapterViewHolder;
import com.evvirio.bpm.workflow.adapter.view.GroupUserAdapterViewHolder_;
import com.evvirio.bpm.workflow.model.ChooseUserList;

import java.util.ArrayList;

public class ChooseGroupUserAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * mList holds the same User objects as the caller's list, so a user checked elsewhere drops
     * out on the next refresh.
     */
    private ArrayList<ChooseUserList.User> mData = new ArrayList<ChooseUserList.User>(), mList = new ArrayList<ChooseUserList.User>();

    public ChooseGroupUserAdapter(Context c, ArrayList<ChooseUserList.User> children) {
        mContext = c;
        mList.addAll(children);
        for(ChooseUserList.User user : mList) {
            if(!user.isChecked()) {
                mData.add(user);
            }
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ChooseUserList.User getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = GroupUserAdapterViewHolder_.build(mContext);
        }
        ChooseUserList.User model = getItem(i);
        GroupUserAdapterViewHolder holder = (GroupUserAdapterViewHolder) view;
        holder.show(model, R.drawable.wf_icon_group);
        return view;
    }

    /**
     * Rebuilds the visible subset from scratch in mList order, then redraws. For example, users A,
     * B and C with B checked show A and C.
     */
    public void refresh() {
        mData.clear();
        for(ChooseUserList.User user : mList) {
            if(!user.isChecked()) {
                mData.add(user);
            }
        }
        notifyDataSetChanged();
    }
}
