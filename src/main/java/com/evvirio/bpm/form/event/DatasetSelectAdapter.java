/*
 * List adapter that shows Record rows from an ObjectUILayout, with one
 * ObjectListAdatperViewHolder_ view per row. Each row view gets the layout's model and a check
 * list that starts with the single value given to the constructor. notifyDataSetChanged(layout,
 * clear) must run before any row is drawn, because getView reads the model from the stored layout.
 */
package com.evvirio.bpm.form.event;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvirio.bpm.model.form.ObjectUILayout;
import com.evvirio.bpm.model.form.Record;

import java.util.ArrayList;
import java.util.List;

public class DatasetSelectAdapter extends BaseAdapter {

    private ObjectUILayout uiLayout;
    private List<Record> datas = new ArrayList<Record>(0);

    private Context mContext;

    /**
     * Holds only the constructor's value. Every row view gets this list, so they can compare their
     * record against it.
     */
    private ArrayList<String> mCheck;

    public DatasetSelectAdapter(Context c, String value) {
        mContext = c;
        mCheck = new ArrayList<String>();
        mCheck.add(value);
    }

    @Override
    public int getCount() {
        return this.datas.size();
    }

    @Override
    public Record getItem(int p) {
        return this.datas.get(p);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so the list cannot track rows by stable id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup v) {
        if (convertView == null) {
            convertView = ObjectListAdatperViewHolder_.build(mContext);
        }
        ObjectListAdatperViewHolder_ mViewHolder = (ObjectListAdatperViewHolder_) convertView;
        Record data = getItem(position);
        mViewHolder.setData(data, uiLayout.getModel(), mCheck);
        return convertView;
    }

    /**
     * Stores the layout for getView. isClear true replaces the rows, and false appends the
     * layout's rows after the current ones, as when a next page arrives.
     */
    public void notifyDataSetChanged(ObjectUILayout uiLayout, boolean isClear) {
        this.uiLayout = uiLayout;
        if (isClear) {
            datas.clear();
        }
        datas.addAll(uiLayout.getDatas());
        super.notifyDataSetChanged();
    }

}
