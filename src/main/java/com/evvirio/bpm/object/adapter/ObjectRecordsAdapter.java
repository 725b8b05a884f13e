/*
 * Backs an LBListView with a list of Records, and each row is drawn by an
 * ObjectRecordsAdapterViewHolder. notifyDataSetChanged(ObjectUILayout, boolean) must run before
 * any row is drawn, because getView reads the layout and the multi-select flag it stores. Records
 * are then replaced, updated by id or removed through the other methods, and each of them
 * refreshes the list only when something changed.
 */
package com.evvirio.bpm.object.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.form.FormUtil;
import com.evvirio.bpm.model.form.ObjectUILayout;
import com.evvirio.bpm.model.form.Record;
import com.evvirio.bpm.object.adapter.view.ObjectRecordsAdapterViewHolder;
import com.evvirio.bpm.object.adapter.view.ObjectRecordsAdapterViewHolder_;

import java.util.ArrayList;
import java.util.List;

public class ObjectRecordsAdapter extends BaseAdapter {

    /**
     * Owned by this adapter: records from callers' lists are added into it with addAll, and the
     * callers' lists themselves are not kept.
     */
    private List<Record> datas = new ArrayList<Record>(0);

    private ObjectUILayout uiLayout;
    private boolean supportMulti;

    private Context mContext;

    private LBListView listView;

    private int mRowHeight;

    public ObjectRecordsAdapter(Context c, LBListView listView,int rowHeight) {
        mContext = c;
        this.listView = listView;
        // rowHeight is in dip and is converted to pixels for the current screen; 0 or less falls
        // back to 50 dip, so at a density of 2.0 a rowHeight of 0 gives 100 px.
        mRowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,rowHeight<=0?50:rowHeight,
                c.getResources().getDisplayMetrics());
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
        if (convertView == null) {
            // The builder generated by AndroidAnnotations for the @EViewGroup class returns the
            // holder itself, which is then used as the row view.
            convertView = ObjectRecordsAdapterViewHolder_.build(mContext, listView);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mRowHeight));
        }
        ObjectRecordsAdapterViewHolder holder = (ObjectRecordsAdapterViewHolder)convertView;
        // initBar acts only the first time for each row view, so a recycled view keeps the
        // operator bar from its first binding.
        holder.initBar(uiLayout);

        Record data = getItem(position);
        holder.setData(uiLayout.getModel(), supportMulti, data);
        return convertView;
    }

    public void notifyDataSetChanged(ObjectUILayout uiLayout, boolean isClear) {
        // Stores the layout that getView reads for the operator bar, the record definition and
        // multi-selection.
        this.supportMulti = uiLayout.supportMulti();
        this.uiLayout = uiLayout;
        if (isClear) {
            datas.clear();
        }
        // Without isClear new records are appended to the current ones, as when loading a further
        // page. A null list skips the refresh unless the records were cleared.
        List<Record> list = uiLayout.getDatas();
        if (list != null) {
            datas.addAll(list);
            super.notifyDataSetChanged();
        } else if (isClear) {
            super.notifyDataSetChanged();
        }
    }

    public void cancelAllchecked(){
        int num = 0;
        for(Record record : datas){
            // Counts the cleared boxes so the list is redrawn only when at least one actually
            // changed.
            if(record.isCheckbox()){
                record.setCheckbox(false);
                num++;
            }
        }
        if(num > 0){
            super.notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 3;
    }

    public void updateRecords(List<Record> records) {
        if (records != null && !records.isEmpty()) {
            int num = 0;
            for (Record record : records) {
                // Matching is by id through FormUtil.getRecord; records with no match in the list
                // are ignored rather than added.
                Record data = FormUtil.getRecord(datas, record.getId());
                if (data != null) {
                    int index = datas.indexOf(data);
                    datas.set(index, record);
                    num++;
                }
            }
            if (num > 0) {
                super.notifyDataSetChanged();
            }
        }
    }

    public void deleteRecords(String id) {
        Record data = FormUtil.getRecord(datas, id);
        if (data != null) {
            datas.remove(data);
            super.notifyDataSetChanged();
        }

    }

    public void deleteRecords(List<Record> records) {
        int count = 0;
        for (Record record : records) {
            // Removal uses List.remove, so it matches by Record.equals, unlike the id lookup in
            // deleteRecords(String).
            boolean res = datas.remove(record);
            if (res) {
                count++;
            }
        }
        if (count > 0) {
            super.notifyDataSetChanged();
        }
    }
}
