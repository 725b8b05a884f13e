/*
 * Adapter over a multi-select field's options that keeps the chosen values in mCheck, seeded from
 * the column's current selection. Each row shows the label from items and checks the value at the
 * same position in values against mCheck.
 */
package com.evvirio.bpm.form.event;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvirio.bpm.form.model.MultiSelectColumn;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectAdapter extends BaseAdapter
{
    private Context mContext;
    private List<String> items;
    /**
     * Parallel to items: position i shows items[i] and selects values[i], so values needs at least
     * as many entries as items.
     */
    private List<String> values;
    private ArrayList<String> mCheck;

    public MultiSelectAdapter(Context c, MultiSelectColumn column){
        mContext = c;
        items = column.getItems();
        values = column.getValues();
        mCheck = new ArrayList<>();
        mCheck.addAll(column.getSelectedValues());
    }

    public int getCount() {
        return items.size();
    }

    public String getItem(int position) {
        return  items.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    // create a new View for each item or reuse an old one
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = MultiSelectAdapterViewHolder_.build(mContext);
        }

        MultiSelectAdapterViewHolder_ holder = (MultiSelectAdapterViewHolder_)convertView;

        String data = getItem(position);
        String value = values.get(position);

        holder.setData(data,value,mCheck);

        return convertView;
    }

    /**
     * Toggles a value: a present value is removed and an absent one added; for example, [a] with a
     * tap on b gives [a, b], then a tap on a gives [b].
     */
    public void setCheck(String value){

        if(mCheck.indexOf(value) != -1){
            mCheck.remove(value);
        }else{
            mCheck.add(value);
        }
        notifyDataSetChanged();
    }

    public ArrayList<String> getSelectedValues()
    {
        // Returns the live list, not a copy, so later setCheck calls change what the caller holds.
        return mCheck;
    }
}
