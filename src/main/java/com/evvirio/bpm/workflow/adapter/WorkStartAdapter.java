/*
 * Flattens a tree of work items into the rows a list shows. mOrgData keeps the top-level items and
 * mItems the visible rows, where each expanded item is followed by its children, recursively.
 * expaneList inserts or removes one item's descendants according to its expand flag. The filter
 * swaps mItems for a flat list of matching leaves, or for a blank key rebuilds the tree layout.
 */
package com.evvirio.bpm.workflow.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.evvirio.bpm.model.WorkItem;
import com.evvirio.bpm.workflow.adapter.view.WorkStartAdapterViewHolder_;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class WorkStartAdapter extends BaseAdapter implements Filterable {

    private Context mContext;
    private int mCount;
    private ArrayList<WorkItem> mOrgData, mItems;
    private WorkItemFilter mFilter;

    public WorkStartAdapter(Context context) {
        mContext = context;
        mOrgData = new ArrayList<>();
        mItems = new ArrayList<>();
    }

    public void notifyDataSetChanged(ArrayList<WorkItem> data) {
        mOrgData = data;
        convertList(data);
        notifyDataSetChanged();
    }

    /**
     * A null list leaves mItems and mCount untouched. Otherwise each top-level item is added and
     * its visible subtree is placed right after it.
     */
    private void convertList(ArrayList<WorkItem> data) {
        if (data != null) {
            mItems.clear();
            int count = data.size();
            for (int i = 0; i < count; i++) {
                WorkItem parent = data.get(i);
                mItems.add(parent);
                expaneList(parent);
            }
            mCount = mItems.size();
        }
    }

    /**
     * The item's current expand flag decides: true inserts its children right after it, at the
     * parent's layer plus one, and false removes every descendant. startIx always points at the
     * last row inserted so far. For example, with the parent at 0, an expanded child A holding A1,
     * and a child B: A goes to 1, A1 to 2, startIx becomes 2, and B goes to 3. If the parent is
     * not in mItems, indexOf gives -1 and the first child lands at index 0.
     */
    public void expaneList(WorkItem parent) {
        boolean add = parent.isExpand();
        int layer = parent.getLayer() + 1;
        int startIx = mItems.indexOf(parent);
        ArrayList<WorkItem> children = parent.getChildren();
        int count = children == null ? 0 : children.size();
        for (int i = 0; i < count; i++) {
            WorkItem item = children.get(i);
            if (add) {
                startIx++;
                int size = mItems.size();
                addChildren(item, startIx, layer);
                // Skips past the rows the recursive call added beyond the child itself; for
                // example, 2 rows added means startIx moves 1 further.
                startIx += mItems.size() - size - 1;
            } else {
                removeChildren(item);
            }
        }
        mCount = mItems.size();
        notifyDataSetChanged();
    }

    private void addChildren(WorkItem parent, int startIx, int layer) {
        parent.setLayer(layer);
        mItems.add(startIx, parent);
        if (parent.isExpand()) {
            ArrayList<WorkItem> children = parent.getChildren();
            int count = children == null ? 0 : children.size();
            for (int i = 0; i < count; i++) {
                startIx++;
                WorkItem item = children.get(i);
                int size = mItems.size();
                addChildren(item, startIx, layer + 1);
                startIx += mItems.size() - size - 1;
            }
        }
    }

    /**
     * Removes the item and then all its descendants, whatever their own expand flags. Items not
     * present are skipped by ArrayList.remove.
     */
    private void removeChildren(WorkItem parent) {
        mItems.remove(parent);
        ArrayList<WorkItem> children = parent.getChildren();
        int count = children == null ? 0 : children.size();
        for (int i = 0; i < count; i++) {
            WorkItem item = children.get(i);
            removeChildren(item);
        }
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public WorkItem getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = WorkStartAdapterViewHolder_.build(mContext);
        }
        WorkStartAdapterViewHolder_ holder = (WorkStartAdapterViewHolder_) view;
        WorkItem model = getItem(i);
        holder.show(model);
        return view;
    }


    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new WorkItemFilter();
        }
        return mFilter;
    }

    private class WorkItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();

            // The constraint is cast to String. A blank key restores a copy of the top-level items,
            // which publishResults lays out with their expanded children.
            if (StringUtils.isNotBlank((String) charSequence)) {
                ArrayList<WorkItem> list = new ArrayList<>();
                search((String) charSequence, list, mOrgData);
                filterResults.values = list;
                filterResults.count = list.size();
            } else {
                ArrayList<WorkItem> copy = mOrgData == null ? new ArrayList<WorkItem>() : new ArrayList<>(mOrgData);
                filterResults.values = copy;
                filterResults.count = copy.size();
            }
            return filterResults;
        }

        /**
         * Collects matching leaves, case-insensitively, in tree order, and searches any other
         * item, including a non-matching leaf, through its children. For example, key "ab" matches
         * a leaf with text "xAby". Results keep the layer values they already had, since nothing
         * here resets them.
         */
        private void search(String key, ArrayList<WorkItem> list, ArrayList<WorkItem> data) {
            int count = data == null ? 0 : data.size();
            for (int i = 0; i < count; i++) {
                WorkItem item = data.get(i);
                if (item.isLeaf()
                        && StringUtils.contains(StringUtils.upperCase(item.getText()), StringUtils.upperCase(key))) {
                    list.add(item);
                } else {
                    search(key, list, item.getChildren());
                }
            }
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // mItems is replaced by the result; for a blank key a copy of mOrgData, which
            // convertList and expaneList then insert into.
            // Zero results invalidate the list instead of notifying a change.
            mItems = (ArrayList<WorkItem>) filterResults.values;
            // For a blank key, convertList then overwrites this count with the size of the rebuilt
            // layout.
            mCount = filterResults.count;
            if (StringUtils.isBlank((String) charSequence)) {
                convertList(mOrgData);
            }
            if (filterResults.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
