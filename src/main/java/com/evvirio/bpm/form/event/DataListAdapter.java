/*
 * Backs a pull-to-refresh record list. It keeps its own list of Record rows, fills it from an
 * ObjectUILayout passed to notifyDataSetChanged(layout, isClear), and draws each row through an
 * ObjectRecordsAdapterViewHolder_ built against the owning list. getView reads the stored layout,
 * so a layout has to be supplied before any row is drawn. Rows can then be added, replaced or
 * removed by id one at a time, and each change redraws the list. findView maps a Record back to
 * its on-screen row through the tag that getView sets.
 */
package com.evvirio.bpm.form.event;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.model.form.ObjectUILayout;
import com.evvirio.bpm.model.form.Record;
import com.evvirio.bpm.object.adapter.view.ObjectRecordsAdapterViewHolder_;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DataListAdapter extends BaseAdapter {
    private Context mContext;
    private LBListView listView;
    /**
     * Rows owned by the adapter; a layout's rows are copied in with addAll, so adding or removing
     * rows here leaves the layout's own list unchanged.
     */
    private List<Record> datas = new ArrayList<Record>(0);
    private ObjectUILayout uiLayout;
    /**
     * Refreshed from the layout on each notifyDataSetChanged(layout, ...) call and passed to every
     * row's setData.
     */
    private boolean supportMulti;
    boolean allowEdit = false;
    boolean allowDelete = false;

    /**
     * listView is kept so each new row view can be built against it, and so findView can walk its
     * visible children.
     */
    public DataListAdapter(Context c, LBListView listView, boolean allowEdit, boolean allowDelete) {
        mContext = c;
        this.listView = listView;
        this.allowEdit = allowEdit;
        this.allowDelete = allowDelete;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Record getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            // A row view is built only when the list has none to recycle; otherwise the passed
            // view is reused and rebound below.
            convertView = ObjectRecordsAdapterViewHolder_.build(mContext, listView);
        }

        ObjectRecordsAdapterViewHolder_ holder = (ObjectRecordsAdapterViewHolder_) convertView;
        // initBar runs on every bind, recycled views included, so a reused row picks up the
        // current layout.
        holder.initBar(uiLayout);

        Record data = getItem(position);
        holder.setData(uiLayout.getModel(), supportMulti, data);
        // The tag ties the view to its Record; findView depends on it to locate the row later.
        convertView.setTag(data);

        return convertView;
    }

    /**
     * Takes the layout and its flag even when it carries no rows; with isClear set and a null row
     * list, rows are cleared and the list is told to redraw.
     */
    public void notifyDataSetChanged(ObjectUILayout uiLayout, boolean isClear) {
        supportMulti = uiLayout.supportMulti();
        this.uiLayout = uiLayout;
        // With isClear the new rows replace the old ones; without it they are appended, e.g. 10
        // rows plus a layout carrying 5 gives 15.
        if (isClear) {
            datas.clear();
        }

        List<Record> list = uiLayout.getDatas();
        // A null row list still redraws, so a clear or a new layout shows even with no rows to
        // add.
        if (null == list) {
            super.notifyDataSetChanged();
            return;
        }

        datas.addAll(list);
        super.notifyDataSetChanged();
    }

    public int getRecordCount() {
        return datas.size();
    }

    public void addData(Record record) {
        datas.add(record);
        super.notifyDataSetChanged();
    }

    public void updateData(Record record) {
        // Looks the current row up by id; an unknown id leaves the list and the display untouched.
        Record srcRecord = getRecord(record.getId());
        if (null != srcRecord) {
            int index = datas.indexOf(srcRecord);
            // Replacing at the same index keeps the row at its position in the list.
            datas.set(index, record);
            notifyDataSetChanged();
        }
    }

    /**
     * Only scans the list's visible rows, each tagged with its Record; returns null when the
     * record is not shown.
     */
    public ObjectRecordsAdapterViewHolder_ findView(Record record) {
        int start = listView.getRefreshableView().getFirstVisiblePosition();
        int end = listView.getRefreshableView().getLastVisiblePosition();
        // Visible positions are adapter positions, while getChildAt counts from the first visible
        // child, hence the i - start offset; rows scrolled off screen are never checked.
        for (int i = start; i <= end; i++) {
            View view = listView.getRefreshableView().getChildAt(i - start);//取得当前可见的item的view
            if (view instanceof ObjectRecordsAdapterViewHolder_) {
                Object obj = view.getTag();
                if (obj instanceof Record) {
                    Record srcRecord = (Record) obj;
                    // StringUtils.equals does not throw on null and treats two null ids as equal.
                    if (StringUtils.equals(record.getId(), srcRecord.getId())) {
                        return (ObjectRecordsAdapterViewHolder_) view;
                    }
                }
            }
        }

        return null;
    }

    public void deleteData(String id) {
        Record record = getRecord(id);
        if (null != record) {
            // Removes the row found by getRecord, the first one whose id field matches.
            datas.remove(record);
            super.notifyDataSetChanged();
        }
    }

    private Record getRecord(String id) {
        if (null == id) {
            return null;
        }

        // Linear scan on each row's "id" field; the first match wins, so with duplicate ids the
        // earliest row is used.
        for (Record record : datas) {
            if (id.equals(record.get("id"))) {
                return record;
            }
        }

        return null;
    }

    public void cancelAllchecked() {
        int num = 0;
        for (Record record : datas) {
            if (record.isCheckbox()) {
                record.setCheckbox(false);
                num++;
            }
        }

        // Redraws only if at least one row was actually unchecked.
        if (num > 0) {
            super.notifyDataSetChanged();
        }
    }
}
