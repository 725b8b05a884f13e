/*
 * Shows a tree of users as a flat list. mOrgData holds the top-level nodes, and mItems holds the
 * visible rows, where each expanded node is followed by its children and their expanded
 * descendants. notifyDataSetChanged(data) rebuilds mItems from the roots, and expaneList inserts
 * or removes one node's subtree in place after a tap. The filter replaces mItems with a flat list
 * of matching leaves, or rebuilds the tree when the search text is blank. mCount mirrors the size
 * of mItems and must be refreshed after every change.
 */
package com.evvirio.bpm.form.event;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.evvirio.bpm.workflow.model.ChooseUserList;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class CommuInviteeAdapter extends BaseAdapter implements Filterable {

    private ArrayList<ChooseUserList.User> mOrgData;

    private ArrayList<ChooseUserList.User> mItems;

    private int mCount;

    private CommuUserFilter mFilter;

    private Context mContext;

    public CommuInviteeAdapter(Context context) {
        mContext = context;
        mOrgData = new ArrayList<>();
        mItems = new ArrayList<>();
    }

    public void notifyDataSetChanged(ArrayList<ChooseUserList.User> data) {
        mOrgData = data;
        this.convertList(data);
        notifyDataSetChanged();
    }

    private void convertList(ArrayList<ChooseUserList.User> data) {
        if (data == null) {
            return;
        }

        mItems.clear();

        int count = data.size();
        for (int i = 0; i < count; i++) {
            ChooseUserList.User parent = data.get(i);
            mItems.add(parent);
            // Each root is added before expaneList runs, because expaneList finds the insertion
            // point from the root's index in mItems.
            expaneList(parent);
        }

        mCount = mItems.size();
    }

    //展开列表
    public void expaneList(ChooseUserList.User parent) {

        boolean add = parent.isExpand();
        // Children sit one layer deeper than their parent; addChildren writes this value onto each
        // inserted node.
        int layer = parent.getLayer() + 1;

        // Found by indexOf, so the parent must already be in mItems when expanding. A missing
        // parent gives -1, and its children then start at index 0.
        int startIx = mItems.indexOf(parent);

        ArrayList<ChooseUserList.User> children = parent.getChildren();
        int count = children == null ? 0 : children.size();

        for (int i = 0; i < count; i++) {
            ChooseUserList.User item = children.get(i);
            if (add) {
                // Each child goes right after the previous child and all the descendants that the
                // recursion inserted for it.
                startIx++;
                int before = mItems.size();
                addChildren(item, startIx, layer);
                // Skips past the child and everything inserted under it. With the child placed at
                // 4 and two visible descendants, the size grows by 3 and startIx ends at 6, so the
                // next child lands at 7.
                startIx += mItems.size() - before - 1;
            } else {
                // Collapsing removes every descendant, whatever their own expand flags. Removing a
                // node that is not in mItems does nothing.
                removeChildren(item);
            }
        }

        mCount = mItems.size();
        notifyDataSetChanged();
    }

    private void addChildren(ChooseUserList.User parent, int startIx, int layer) {

        parent.setLayer(layer);
        mItems.add(startIx, parent);

        // Only an expanded node brings its children along; a collapsed node is inserted alone.
        if (parent.isExpand()) {
            ArrayList<ChooseUserList.User> children = parent.getChildren();
            int childCount = children == null ? 0 : children.size();

            for (int i = 0; i < childCount; i++) {
                startIx++;
                ChooseUserList.User item = children.get(i);
                int before = mItems.size();
                addChildren(item, startIx, layer + 1);
                startIx += mItems.size() - before - 1;
            }
        }
    }

    private void removeChildren(ChooseUserList.User parent) {

        mItems.remove(parent);

        ArrayList<ChooseUserList.User> children = parent.getChildren();
        int count = children == null ? 0 : children.size();

        for (int i = 0; i < count; i++) {

            ChooseUserList.User item = children.get(i);
            removeChildren(item);
        }
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public ChooseUserList.User getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = CommuUserViewHolder_.build(mContext);
        }

        CommuUserViewHolder holder = (CommuUserViewHolder) convertView;
        ChooseUserList.User model = getItem(position);
        holder.show(model);

        return convertView;
    }

    /**
     * Redraws one row in place from its model without rebuilding the whole list; a view of another
     * type is ignored.
     */
    public void update(ChooseUserList.User model, View view) {

        if (view instanceof CommuUserViewHolder) {
            CommuUserViewHolder holder = (CommuUserViewHolder) view;
            holder.show(model);
        }
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new CommuUserFilter();
        }
        return mFilter;
    }

    private class CommuUserFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults filterResults = new FilterResults();

            // A blank constraint yields mOrgData itself, which publishResults recognises by
            // identity to restore the tree view.
            if (StringUtils.isNotBlank((String) constraint)) {
                ArrayList<ChooseUserList.User> list = new ArrayList<>();
                search((String) constraint, list, mOrgData);
                filterResults.values = list;
                filterResults.count = list.size();
            } else {
                filterResults.values = mOrgData;
                filterResults.count = mOrgData.size();
            }

            return filterResults;
        }

        private void search(String key, ArrayList<ChooseUserList.User> list, ArrayList<ChooseUserList.User> data) {

            int count = data == null ? 0 : data.size();
            for (int i = 0; i < count; i++) {

                ChooseUserList.User item = data.get(i);

                // Matching ignores case because both sides are upper-cased. Any node that is not a
                // matching leaf has its children searched, and a null children list ends the
                // recursion.
                if (item.isLeaf() &&
                        (StringUtils.contains(StringUtils.upperCase(item.getText()), StringUtils.upperCase(key)))) {
                    // Matches are the same User objects as in the tree, so checking a row in the
                    // results also changes the tree.
                    list.add(item);
                } else {
                    search(key, list, item.getChildren());
                }
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            if (results.values == mOrgData) {
                // Rebuilt into a fresh list; convertList also resets mCount.
                mItems = new ArrayList<>();
                convertList(mOrgData);
            } else {
                mItems = (ArrayList<ChooseUserList.User>) results.values;
                mCount = results.count;
            }
            // An empty result invalidates the list instead of only notifying it.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
