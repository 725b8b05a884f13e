/*
 * Lists persons for selection and tracks which ones are checked in a SparseArray keyed by person
 * id. Each row view reads that same array to draw its checked state. setCheck toggles one person
 * and redraws. The visible row count comes from mCount, not the list, so rows only appear after
 * notifyDataSetChanged(list, reset) has run.
 */
package com.evvirio.bpm.notify.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvirio.bpm.model.Person;
import com.evvirio.bpm.notify.adapter.view.PersonChoiceAdapterViewHolder_;

import java.util.ArrayList;

public class PersonChoiceAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Person> mData;
	/**
	 * Checked persons keyed by id; the same instance is passed to every row and returned by
	 * getCheckPersons.
	 */
	private SparseArray<Person> mCheck;
	/**
	 * Row count kept apart from mData and only set in notifyDataSetChanged(list, reset), so a list
	 * given to the constructor shows zero rows until then.
	 */
	private int mCount;

	public PersonChoiceAdapter(Context c) {
		this(c, new ArrayList<Person>());
	}

	public PersonChoiceAdapter(Context c, ArrayList<Person> data) {
		mContext = c;
		mData = data;
		mCheck = new SparseArray<Person>();
	}

	public PersonChoiceAdapter(Context c, SparseArray<Person> array) {
		this(c, new ArrayList<Person>());
		// A null selection becomes an empty one, so later lookups never hit null.
		mCheck = array == null ? new SparseArray<Person>() : array;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Person getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = PersonChoiceAdapterViewHolder_.build(mContext);
		}
		PersonChoiceAdapterViewHolder_ holder = (PersonChoiceAdapterViewHolder_) convertView;
		Person model = getItem(position);
		holder.show(model, mCheck);
		return convertView;
	}

	public void setCheck(Person value) {
		// Toggles by id: a checked id 7 is removed, an unchecked one is added. The refresh then
		// redraws every row's check mark.
		if (mCheck.get(value.getId()) != null) {
			mCheck.remove(value.getId());
		} else {
			mCheck.put(value.getId(),value);
		}
		this.notifyDataSetChanged();
	}

	public SparseArray<Person> getCheckPersons() {
		return mCheck;
	}

	/**
	 * With reset false the new rows are appended; a null list then changes nothing and sends no
	 * refresh. A reset with a null list clears the rows and sends a refresh.
	 */
	public void notifyDataSetChanged(ArrayList<Person> data, boolean reset) {
		if (reset) {
			mData.clear();
			mCount = 0;
			if (data == null) {
				super.notifyDataSetChanged();
			}
		}
		if (data != null) {
			System.out.println("notifyDataSetChanged:" + data.size());
			this.mData.addAll(data);
			// Counts the rows after appending, e.g. 20 existing plus 10 new gives 30.
			mCount = mData.size();
			super.notifyDataSetChanged();
		}
	}

	

}
