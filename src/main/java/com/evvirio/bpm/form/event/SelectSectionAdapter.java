/*
 * Single-choice list adapter over a SelectSectionColumn.Option that shows its items as labels,
 * while getValue gives the value at the same position. mCheckPos marks the one checked row, and
 * setCheck moves the mark and redraws the list.
 */
package com.evvirio.bpm.form.event;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvirio.bpm.form.model.SelectSectionColumn;

public class SelectSectionAdapter extends BaseAdapter {

    private SelectSectionColumn.Option mData;
    /**
     * Counted once at construction, and 0 when items is null; items added to the option later do
     * not appear until a new adapter is built.
     */
    private int mCount;
    private Context mContext;
    /**
     * Starts at 0, so the first row shows as checked until setCheck is called.
     */
    private int mCheckPos;

    public SelectSectionAdapter(Context c, SelectSectionColumn.Option options) {
        mData=options;
        mContext = c;
        mCount = mData.getItems()==null?0:mData.getItems().size();
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public String getItem(int position) {
        return mData.getItems().get(position);
    }

    public String getValue(int position){
        // Assumes values runs parallel to items, index for index.
        return mData.getValues().get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = SelectSectionAdapterViewHolder_.build(mContext);
        }
        // The view is cast to the base class, whose show and setCheck do the drawing.
        final SelectSectionAdapterViewHolder holder = (SelectSectionAdapterViewHolder) convertView;
        holder.show(getItem(position));
        holder.setCheck(mCheckPos==position);
        return convertView;
    }
    public void setCheck(int pos){
        this.mCheckPos=pos;
        notifyDataSetChanged();
    }
}
