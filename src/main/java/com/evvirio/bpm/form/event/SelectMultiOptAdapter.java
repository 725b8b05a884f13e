/*
 * List adapter that shows the Record rows of an ObjectUILayout and lets several of them be
 * checked. mCheck keeps the checked ids in the order they were checked, and options maps each id
 * to its display text. Both start from the OptionItems passed in and are changed by setCheck. Rows
 * appear only after notifyDataSetChanged(ObjectUILayout, boolean) supplies the layout, and the
 * owning fragment reads getChecks and getOptions to build its result.
 */
package com.evvirio.bpm.form.event;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvirio.bpm.form.model.OptionItem;
import com.evvirio.bpm.model.form.ObjectUILayout;
import com.evvirio.bpm.model.form.Record;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectMultiOptAdapter extends BaseAdapter {

	private Context mContext;
	private List<Record> datas = new ArrayList<Record>(0);
	private Map<String, String> options = new HashMap<>();
	/**
	 * getChecks returns this list itself rather than a copy, so callers see and share the live
	 * selection.
	 */
	private ArrayList<String> mCheck;
	private ObjectUILayout uiLayout;

	public SelectMultiOptAdapter(Context c, List<OptionItem> selectItems) {
		mContext = c;
		mCheck = new ArrayList<String>();
		if (selectItems != null) {
			for (OptionItem item : selectItems) {
				mCheck.add(item.getValue());
				options.put(item.getValue(), item.getNote());
			}
		}
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Record getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so position is the only identity a row has.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = ObjectListAdatperViewHolder_.build(mContext);
		}

		final ObjectListAdatperViewHolder_ holder = (ObjectListAdatperViewHolder_) convertView;
		final Record data = getItem(position);
		// getCount stays 0 until notifyDataSetChanged has filled datas, and that call also sets
		// uiLayout, so uiLayout is set whenever a row is drawn here.
		holder.setData(data, uiLayout.getModel(), mCheck);

		return convertView;
	}

	public void notifyDataSetChanged(ObjectUILayout uiLayout,
			boolean isClear) {
		this.uiLayout = uiLayout;
		// isClear true replaces the rows, as for a first page; false appends the new page after
		// the rows already shown.
		if (isClear) {
			datas.clear();
		}
		datas.addAll(uiLayout.getDatas());
		super.notifyDataSetChanged();
	}

	public void setCheck(Record data, View view) {
		// Toggles by the record's "id" entry. The id is a String, so remove takes the by-object
		// overload. When the id is added, its display text is taken from the model's display
		// column.
		String id = data.get("id");
		if (mCheck.indexOf(id) != -1) {
			mCheck.remove(id);
			options.remove(id);
		} else {
			mCheck.add(id);
			options.put(id, data.get(uiLayout.getModel().getDisplayCol()));
		}
		// The checkbox is redrawn in place only when the clicked view is a row holder; otherwise
		// it updates on the next redraw.
		if (view instanceof ObjectListAdatperViewHolder_) {
			((ObjectListAdatperViewHolder_) view).setCheck(data, mCheck);
		}
	}

	public String getRecodeId(Record data) {
		// Reads the id from the column that the model names, which can differ from the fixed "id"
		// key that setCheck uses.
		return data.get(uiLayout.getModel().getIdCol());
	}

	public ArrayList<String> getChecks() {
		return mCheck;
	}

	public Map<String, String> getOptions() {
		return options;
	}

}
