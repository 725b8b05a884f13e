/*
 * Lists the file items of a multi-file column with one reusable row view per item; the enable flag
 * decides for all rows whether the delete button shows.
 */
package com.evvirio.bpm.form.event;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvirio.bpm.form.model.MultiFileColumn;

import java.util.ArrayList;

public class MultiFileAdatper extends BaseAdapter{
    private ArrayList<MultiFileColumn.FileItem> mFiles;
    private Context mContext;
    private boolean mEnable;

    public MultiFileAdatper(Context context, ArrayList<MultiFileColumn.FileItem> files, boolean enable) {
        mContext = context;
        mFiles = files;
        mEnable = enable;
    }


    @Override
    public int getCount() {
        // A null list counts as empty.
        return mFiles == null ? 0 : mFiles.size();
    }

    @Override
    public MultiFileColumn.FileItem getItem(int i) {
        return mFiles.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Recycled rows are reused, and a new one is built only when none is offered; the cast
        // assumes the offered view came from this adapter.
        if(view == null)
            view = MultiFileAdatperViewHolder_.build(mContext);

        MultiFileAdatperViewHolder holder = (MultiFileAdatperViewHolder)view;
        MultiFileColumn.FileItem data = getItem(i);
        holder.setData(data, mEnable);
        return view;
    }
}
