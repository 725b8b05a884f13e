/*
 * Feeds one conversation's messages to list rows built by MessageDetailAdapterViewHolder_. Each
 * row gets its message, a flag saying whether to show the time header, and the single MessageDao
 * this adapter owns. Callers replace the whole list with notifyDataSetChanged(List), which stores
 * it and refreshes the view.
 */
package com.evvirio.bpm.notify.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvirio.bpm.notify.adapter.view.MessageDetailAdapterViewHolder_;
import com.evvirio.bpm.notify.db.dao.MessageDao;
import com.evvirio.bpm.notify.db.model.MessageModel;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MessageDetailAdapter extends BaseAdapter {
	private Context mContext;
	private List<MessageModel> mData;
	private MessageDao mMessageDao;
	private String mSessionid;

	public MessageDetailAdapter(Context c, String sessionid) {
		this(c, null, sessionid);
	}

	public MessageDetailAdapter(Context c, List<MessageModel> data,
			String sessionid) {
		mContext = c;
		mData = data;
		// One DAO per adapter, handed to every row so each row's delete and resend actions go
		// through it.
		mMessageDao = new MessageDao();
		mSessionid = sessionid;
	}

	public void notifyDataSetChanged(List<MessageModel> data) {
		mData = data;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getItem, which has no null check, is only reached
		// for positions below this count.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public MessageModel getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = MessageDetailAdapterViewHolder_.build(mContext);
		}
		MessageDetailAdapterViewHolder_ holder = (MessageDetailAdapterViewHolder_) convertView;
		MessageModel model = getItem(position);
		// The header shows on row 0 and wherever Time differs from the row above. For rows timed
		// "10:01", "10:01", "10:05", rows 0 and 2 show it. StringUtils.equals counts two nulls as
		// equal.
		holder.show(model, position == 0||!StringUtils.equals(getItem(position - 1).Time, model.Time), mMessageDao);
		return convertView;
	}

}
