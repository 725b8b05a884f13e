/*
 * Feeds a list of ThemeData to an AdapterView, one row per theme, each row a generated
 * ThemeAdapterViewHolder_ that shows the theme name.
 */
package com.evvirio.bpm.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvirio.bpm.model.ThemeData;
import com.evvirio.bpm.setting.adapter.view.ThemeAdapterViewHolder_;

import java.util.ArrayList;

public class ThemeAdapter extends BaseAdapter{
    private Context mContext;
    /**
     * The adapter reads the caller's list by reference, so changes to that list appear once
     * notifyDataSetChanged is called.
     */
    private ArrayList<ThemeData> mTheme;

    public ThemeAdapter(Context context, ArrayList<ThemeData> theme){
        mContext = context;
        mTheme = theme;
    }

    @Override
    public int getCount() {
        return mTheme.size();
    }

    @Override
    public ThemeData getItem(int position) {
        return mTheme.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThemeAdapterViewHolder_ layout;

        if(convertView == null) {
            layout = ThemeAdapterViewHolder_.build(mContext);
        } else {
            // A recycled row is assumed to be one this adapter built earlier; the cast fails on
            // any other view type.
            layout = (ThemeAdapterViewHolder_) convertView;
        }

        ThemeData Theme = getItem(position);
        layout.show(Theme);
        return layout;
    }
}
