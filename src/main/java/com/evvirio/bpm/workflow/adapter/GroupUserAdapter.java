/*
 * Renders a group's users with a check mark and tracks the selected ones in a map keyed by user
 * id. Rows are toggled through setCheck and read back through getCheckUsers, and setCheckUsers can
 * replace the whole selection. Row data comes from the list-taking constructor or from
 * notifyDataSetChanged(list).
 */
package com.evvirio.bpm.workflow.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.workflow.adapter.view.GroupUserAdapterViewHolder;
import com.evvirio.bpm.workflow.adapter.view.GroupUserAdapterViewHolder_;
import com.evvirio.bpm.workflow.model.ChooseUserList;

import java.util.ArrayList;

public class GroupUserAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ChooseUserList.User> mData;
    private ArrayMap<String, ChooseUserList.User> mCheck;
    private int mCount;

    /**
     * Leaves mData null and the count at 0 until notifyDataSetChanged(list) supplies rows.
     */
    public GroupUserAdapter(Context c) {
        mContext = c;
        mCheck = new ArrayMap<>();
    }

    public GroupUserAdapter(Context c, ArrayList<ChooseUserList.User> children) {
        mContext = c;
        this.mData = children;
        mCount = children.size();
        mCheck = new ArrayMap<>();
    }

    @Override
    public int getCount() {
        return mCount;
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
        holder.setCheck(mCheck.containsKey(model.getId()));
        return view;
    }

    /**
     * The view's tag must be the row's User. Selecting first replaces the user's id with its check
     * id and keys the map by it. The same object is then found and removed by that id, and getView
     * marks it with the same key. Returns true only when the user became selected.
     */
    public boolean setCheck(View v) {
        boolean res = false;
        ChooseUserList.User user = (ChooseUserList.User) v.getTag();
        GroupUserAdapterViewHolder holder = (GroupUserAdapterViewHolder) v;
        if (mCheck.containsKey(user.getId())) {
            mCheck.remove(user.getId());
            holder.setCheck(false);
        } else {
            user.setId(user.getCheckid());
            mCheck.put(user.getId(), user);
            holder.setCheck(true);
            res = true;
        }
        return res;
    }

    //获取选择的人
    public ArrayList<ChooseUserList.User> getCheckUsers() {
        ArrayList<ChooseUserList.User> list = new ArrayList<>();
        list.addAll(mCheck.values());
        return list;
    }

    public void notifyDataSetChanged(ArrayList<ChooseUserList.User> children) {
        this.mData = children;
        mCount = mData == null ? 0 : mData.size();
        notifyDataSetChanged();
    }

    /**
     * A null list leaves the current selection as it is. Otherwise the selection is replaced, with
     * a later user overwriting an earlier one that has the same id. Rows are not redrawn here.
     */
    public void setCheckUsers(ArrayList<ChooseUserList.User> children) {
        if (children != null) {
            mCheck.clear();
            //多用户选择，循环加入选择的用户
            int count = children.size();
            for (int i = 0; i < count; i++) {
                mCheck.put(children.get(i).getId(), children.get(i));
            }
        }
    }

}
