/*
 * Lists MessageModel sessions, one reusable holder view per row. The list is fixed at
 * construction, and getView fills each holder from its item.
 */
package com.evvirio.bpm.notify.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvirio.bpm.notify.adapter.view.MessageAdapterViewHolder;
import com.evvirio.bpm.notify.adapter.view.MessageAdapterViewHolder_;
import com.evvirio.bpm.notify.db.model.MessageModel;

import java.util.List;

/**
 * Adapter for the message sessions; each row is the holder itself, tagged with its session id.
 */
public class MessageAdapter extends BaseAdapter {
	private Context mContext;
	private List<MessageModel> mData;

	/**
	 * The list is kept by reference. Callers change it in place and then call
	 * notifyDataSetChanged, since there is no setter.
	 */
	public MessageAdapter(Context c, List<MessageModel> data) {
		mContext = c;
		mData = data;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem is never reached with it.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public MessageModel getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so they change whenever rows move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only this adapter's holders are ever created, which keeps the cast below valid for
			// recycled views.
			convertView = MessageAdapterViewHolder_.build(mContext);
		}
		MessageAdapterViewHolder holder = (MessageAdapterViewHolder) convertView;
		holder.show(getItem(position));
		return convertView;
	}
}
