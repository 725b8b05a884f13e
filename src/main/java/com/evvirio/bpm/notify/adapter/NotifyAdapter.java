/*
 * Feeds notification entries to rows built by NotifyAdapterViewHolder_, recycling a row view when
 * the list passes one in. Callers swap the whole list through notifyDataSetChanged(List), which
 * also refreshes the view. getItemViewType returns -1 for entries that match its checks, so those
 * rows are kept out of view recycling.
 */
package com.evvirio.bpm.notify.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvirio.bpm.notify.adapter.view.NotifyAdapterViewHolder_;
import com.evvirio.bpm.notify.db.model.NotifyModel;

import java.util.List;

public class NotifyAdapter extends BaseAdapter {
	private Context mContext;
	private List<NotifyModel> mData;

	public NotifyAdapter(Context c) {
		this(c, null);
	}

	public NotifyAdapter(Context c, List<NotifyModel> data) {
		mContext = c;
		mData = data;
	}

	public void notifyDataSetChanged(List<NotifyModel> data) {
		mData = data;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list means zero rows; getItem and getItemViewType only look up positions below
		// this count.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public NotifyModel getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it is not stable when the list is replaced or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = NotifyAdapterViewHolder_.build(mContext);
		}
		// The cast assumes every recycled view was made by the build call above.
		NotifyAdapterViewHolder_ holder = (NotifyAdapterViewHolder_) convertView;
		NotifyModel model = getItem(position);
		holder.show(model);
		return convertView;
	}
	

	// -1 excludes the row from view recycling
	@Override
	public int getItemViewType(int position) {
		// Entries that match none of the checks below keep the shared type 2 and are recycled
		// normally.
		int itemType = 2;
		if (mData != null) {
			NotifyModel data = mData.get(position);
			if (data.UnReadNumber != 0||data.Type!="XMPP") {
				if (data.UnReadNumber != 0&&data.Type=="XMPP") {
					itemType = -1;
				} else if (data.UnReadNumber == 0&&data.Type!="IMOTHERS") {
					itemType = -1;
				} else if ("RONG".equals(data.Type)) {
					itemType = -1;
				}
			}
		} else {
			// With no list, the base class's type is used.
			itemType = super.getItemViewType(position);
		}
		return itemType;
	}

}
