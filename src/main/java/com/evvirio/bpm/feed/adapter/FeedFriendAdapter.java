/*
 * Lists friends for picking, with a name filter and a record of which ids are checked. mOrgData
 * holds the full list and mData the rows shown. The filter searches mOrgData and swaps its result
 * into mData, and mCount follows whichever list is current. Checks sit in a sparse map keyed by
 * numeric id, apart from the rows, so filtering does not lose them, and getCheckId turns the
 * checked ones into a comma-separated string.
 */
package com.evvirio.bpm.feed.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.evvirio.bpm.feed.adapter.view.FeedFriendAdapterViewHolder_;
import com.evvirio.bpm.feed.model.FeedFriend;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class FeedFriendAdapter extends BaseAdapter implements Filterable {
    private Context mContext;
    /**
     * May be the very list the caller passed in, or a list built by the filter.
     */
    private ArrayList<FeedFriend.FeedUsersEntity> mData;
    /**
     * Maps an id to its checked state; an id toggled twice keeps an entry with false.
     */
    private SparseBooleanArray mCheck = new SparseBooleanArray();
    private FriendFilter mFilter;
    /**
     * The count is stored separately and updated in the constructor, by notifyDatasetChange and
     * by filter results.
     */
    private int mCount;
    /**
     * Unfiltered copy made at construction and on notifyDatasetChange; filtering always searches
     * this copy.
     */
    private ArrayList<FeedFriend.FeedUsersEntity> mOrgData;

    public FeedFriendAdapter(Context c, ArrayList<FeedFriend.FeedUsersEntity> data) {
        mData = data;
        mContext = c;
        mOrgData = new ArrayList<>();
        if (null != data) {
            mOrgData.addAll(data);
        }

        // A null list gives zero rows, so getItem is never asked for a row.
        mCount = mData == null ? 0 : mData.size();


    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public FeedFriend.FeedUsersEntity getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = FeedFriendAdapterViewHolder_.build(mContext);
        }
        FeedFriendAdapterViewHolder_ holder = (FeedFriendAdapterViewHolder_) convertView;
        FeedFriend.FeedUsersEntity model = getItem(i);
        holder.show(model);
        return convertView;
    }

    public void setCheck(int id) {
        // Toggles the state: an id not seen before becomes true. The view refreshes so rows can
        // show the change.
        mCheck.put(id, !mCheck.get(id, false));
        notifyDataSetChanged();
    }

    public String getCheckId() {
        ArrayList<String> id = new ArrayList<>();
        int count = mCheck.size();
        // SparseBooleanArray keeps keys in ascending order, so checks {9:true, 3:true, 5:false}
        // give "3,9"; with nothing checked the result is the empty string.
        for (int i = 0; i < count; i++) {
            int key = mCheck.keyAt(i);
            if (mCheck.get(key, false)) {
                id.add("" + key);
            }
        }
        return StringUtils.join(id.toArray(), ",");
    }

    public void notifyDatasetChange(ArrayList<FeedFriend.FeedUsersEntity> data) {
        mData = data;
        mOrgData = new ArrayList<>();
        if (null != data) {
            mOrgData.addAll(data);
        }
        mCount = mData == null ? 0 : mData.size();
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // Created lazily, so one filter instance serves every query.
        if (mFilter == null) {
            mFilter = new FriendFilter();
        }
        return mFilter;
    }

    private class FriendFilter extends Filter {

        /**
         * Filter runs this on a worker thread and runs publishResults on the main thread, so only
         * publishResults writes mData and mCount.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // A blank query restores the full copy; otherwise a name matches when it contains the
            // query, case-sensitive, e.g. "an" matches "Dan" but not "ANA".
            if (StringUtils.isNotBlank((String) constraint)) {
                ArrayList<FeedFriend.FeedUsersEntity> array = new ArrayList<>();
                int length = mOrgData.size();
                for (int i = 0; i < length; i++) {
                    FeedFriend.FeedUsersEntity user = mOrgData.get(i);
                    String name = user.getName();
                    if (name.contains(constraint)) {
                        array.add(user);
                    }
                }
                filterResults.values = array;
                filterResults.count = array.size();
            } else {
                filterResults.values = mOrgData;
                filterResults.count = mOrgData.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            mData = (ArrayList<FeedFriend.FeedUsersEntity>) results.values;
            mCount = results.count;
            // With no matches the list is invalidated rather than refreshed, so the view shows no
            // rows.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

}
