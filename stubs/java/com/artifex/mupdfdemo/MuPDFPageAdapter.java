// Stand-in for MuPDF's MuPDFPageAdapter: one ImageView per page, drawn by MuPDFCore.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class MuPDFPageAdapter extends BaseAdapter {

    private final Context mContext;
    private final MuPDFCore mCore;

    public MuPDFPageAdapter(Context c, MuPDFCore core) {
        mContext = c;
        mCore = core;
    }

    @Override
    public int getCount() {
        return mCore.countPages();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
        view.setAdjustViewBounds(true);
        int width = parent != null && parent.getWidth() > 0 ? parent.getWidth()
                : mContext.getResources().getDisplayMetrics().widthPixels;
        view.setImageBitmap(mCore.drawPage(position, width));
        return view;
    }
}
