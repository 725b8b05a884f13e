/*
 * Holds the current list of chosen users for display and turns it into a query-string fragment.
 * Rows are replaced wholesale by restUsers or removed one at a time by deleteUser.
 */
package com.evvirio.bpm.workflow.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvirio.bpm.workflow.adapter.view.ChooseUserAdapterViewHolder_;
import com.evvirio.bpm.workflow.model.ChooseUserList;

import java.util.ArrayList;

public class ChooseUserAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<ChooseUserList.User> users = new ArrayList<ChooseUserList.User>();


    public ChooseUserAdapter(Context c) {
        mContext = c;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public ChooseUserList.User getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, final ViewGroup viewGroup) {
        if (view == null) {
            view = ChooseUserAdapterViewHolder_.build(mContext);
        }
        ChooseUserAdapterViewHolder_ holder = (ChooseUserAdapterViewHolder_) view;
        ChooseUserList.User user = getItem(i);
        holder.show(user);
        return view;
    }

    /**
     * Copies the given users into the adapter's own list, so later changes to the passed list are
     * not seen here.
     */
    public void restUsers(ArrayList<ChooseUserList.User> list) {
        users.clear();
        users.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Removes the first entry equal to user. If none matches, the list is unchanged but the rows
     * are still redrawn.
     */
    public void deleteUser(ChooseUserList.User user) {
        users.remove(user);
        notifyDataSetChanged();
    }

    public ArrayList<ChooseUserList.User> getUsers() {
        return users;
    }

    /**
     * Builds one pair per user in list order, so ids 5 and 9 give "&CheckData=5&CheckData=9". An
     * empty list gives an empty string.
     */
    public String getCheckData() {
        int count = users.size();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < count; i++) {
            sb.append("&CheckData=" + users.get(i).getId());
        }
        return sb.toString();
    }
}
