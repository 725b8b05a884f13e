/*
 * List adapter for the selection screen. It keeps the loaded Record rows and the set of checked
 * record ids. Rows are drawn by ObjectListAdatperViewHolder_ using the current layout's model.
 * setCheck toggles an id on click; in single-choice mode it first clears any earlier choice and
 * unchecks the view last clicked. getChecks turns the checked ids into "&ID=" query parameters.
 */
package com.evvirio.bpm.form.event;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvirio.bpm.model.form.ObjectUILayout;
import com.evvirio.bpm.model.form.Record;

import java.util.ArrayList;
import java.util.List;

public class EventMultSelectAdapter extends BaseAdapter {

    private ObjectUILayout uiLayout;
    private List<Record> datas = new ArrayList<Record>(0);

    private Context mContext;

    /**
     * Checked ids in click order. They are taken from each record's "id" field and shared with
     * every row view.
     */
    private ArrayList<String> mCheck;
    private boolean mSingleChoice;

    public EventMultSelectAdapter(Context c, boolean single) {
        mContext = c;
        mCheck = new ArrayList<String>();
        mSingleChoice = single;
    }

    @Override
    public int getCount() {
        return this.datas.size();
    }

    @Override
    public Record getItem(int p) {
        return this.datas.get(p);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup v) {
        if (convertView == null) {
            convertView = ObjectListAdatperViewHolder_.build(mContext);
        }
        ObjectListAdatperViewHolder_ mViewHolder = (ObjectListAdatperViewHolder_) convertView;
        Record data = getItem(position);
        mViewHolder.setData(data, uiLayout.getModel(), mCheck);
        return convertView;
    }

    /**
     * Stores the layout for getView. isClear true replaces the rows, and false appends, as for a
     * next page.
     */
    public void notifyDataSetChanged(ObjectUILayout uiLayout, boolean isClear) {
        this.uiLayout = uiLayout;
        if (isClear) {
            datas.clear();
        }
        datas.addAll(uiLayout.getDatas());
        super.notifyDataSetChanged();
    }

    /**
     * The last view checked in single-choice mode, so the next new choice can uncheck it.
     */
    private ObjectListAdatperViewHolder mPreView;

    /**
     * Clicking a checked id removes it. A new id is added, and in single-choice mode it replaces
     * the earlier one, so at most one id stays checked. The clicked view is then redrawn against
     * the updated list.
     */
    public void setCheck(Record data, View view) {
        String id = data.get("id");
        if (mCheck.indexOf(id) != -1) {
            mCheck.remove(id);
        } else {
            if (mSingleChoice) {
                if (mPreView != null) {
                    mPreView.setCheck(false);
                }
                mCheck.clear();
                mPreView = (ObjectListAdatperViewHolder) view;
            }
            mCheck.add(id);
        }
        if (view instanceof ObjectListAdatperViewHolder) {
            ((ObjectListAdatperViewHolder) view).setCheck(data, mCheck);
        }
    }

    /**
     * Reads the id from the column the model names as its id column.
     */
    public String getRecodeId(Record data) {
        return data.get(uiLayout.getModel().getIdCol());
    }

    /**
     * For checked ids ["7", "9"] this gives "&ID=7&ID=9"; with none checked it gives an empty
     * string.
     */
    public String getChecks() {
        int size = mCheck.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            sb.append("&ID=");
            sb.append(mCheck.get(i));
        }
        return sb.toString();
    }
}
