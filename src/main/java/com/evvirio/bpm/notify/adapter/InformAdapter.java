/*
 * Lists NotifyModel rows, one reusable holder view per row. Data arrives through showData, and
 * getView fills each holder from the matching item.
 */
package com.evvirio.bpm.notify.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvirio.bpm.notify.adapter.view.InformAdapterViewHolder;
import com.evvirio.bpm.notify.adapter.view.InformAdapterViewHolder_;
import com.evvirio.bpm.notify.db.model.NotifyModel;

import java.util.List;

/**
 * Adapter for the stored notifications of one type.
 */
public class InformAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Null until showData is first called.
	 */
	private List<NotifyModel> mData;

	public InformAdapter(Context c) {
		mContext = c;
	}

	/**
	 * Replaces the list reference; a null list makes the adapter report zero rows.
	 */
	public void showData(List<NotifyModel> data) {
		// The caller's list is held by reference, so later changes to it show only after another
		// showData or notifyDataSetChanged.
		mData = data;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public NotifyModel getItem(int position) {
		// Only called for positions below getCount, so a null list is never indexed.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled views are reused. The cast below holds because this adapter only ever
			// creates InformAdapterViewHolder rows.
			convertView = InformAdapterViewHolder_.build(mContext);
		}
		InformAdapterViewHolder holder = (InformAdapterViewHolder) convertView;
		holder.show(getItem(position));
		return convertView;
	}
}
