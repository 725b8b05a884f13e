/*
 * Lists records as selectable rows and keeps the selection in two places. mCheck holds the
 * selected ids the row holder draws from, and checkMap maps each id to a User built from the
 * record's code and display columns. setCheck toggles one record, setChooseUsers seeds both from a
 * given list of users, and getChooseUsers hands the users back.
 */
package com.evvirio.bpm.workflow.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvirio.bpm.form.event.ObjectListAdatperViewHolder_;
import com.evvirio.bpm.model.form.Record;
import com.evvirio.bpm.model.form.RecordDefine;
import com.evvirio.bpm.workflow.model.ChooseUserList;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends BaseAdapter {

    private Context mContext;
    private List<Record> datas = new ArrayList<>(0);
    private List<String> mCheck;
    private ArrayMap<String, ChooseUserList.User> checkMap; //选中行的值
    private RecordDefine model;

    /**
     * A non-null list is used as it is, so later appends and clears also change the caller's list.
     */
    public UserListAdapter(Context c, List<Record> datas, RecordDefine model) {
        if (datas != null) {
            this.datas = datas;
        }
        mContext = c;
        this.model = model;
        mCheck = new ArrayList<>();
        checkMap = new ArrayMap<>();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Record getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = ObjectListAdatperViewHolder_.build(mContext);
        }
        ObjectListAdatperViewHolder_ holder = (ObjectListAdatperViewHolder_) view;
        Record data = getItem(i);
        holder.setData(data, model, mCheck);
        return view;
    }

    /**
     * Toggles the record by its "id" value in both structures together. A new user's text is the
     * code column in brackets followed by the display column, so code 7 and display X give "[7]X".
     * Only the tapped row view is updated; other rows are not redrawn.
     */
    public void setCheck(Record data, View view) {
        String id = data.get("id");
        if (mCheck.indexOf(id) != -1) {
            mCheck.remove(id);
            checkMap.remove(id);
        } else {
            mCheck.add(id);
            ChooseUserList.User user = new ChooseUserList.User();
            user.setId(id);
            user.setText("[" + data.get(model.getCodeCol()) + "]" + data.get(model.getDisplayCol()));
            checkMap.put(id, user);
        }
        if (view instanceof ObjectListAdatperViewHolder_) {
            ((ObjectListAdatperViewHolder_) view).setCheck(data, mCheck);
        }
    }

    //追加数据
    public void notifyDataSetChanged(List<Record> datas, boolean reload) {
        // With reload the current rows are dropped first. A null list then leaves the adapter
        // empty or unchanged.
        if (reload) {
            this.datas.clear();
        }
        if (datas != null) {
            this.datas.addAll(datas);
        }
        super.notifyDataSetChanged();
    }

    //获取选中的数据
    public ArrayList<ChooseUserList.User> getChooseUsers() {
        ArrayList<ChooseUserList.User> list = new ArrayList<>(checkMap.size());
        list.addAll(checkMap.values());
        return list;
    }

    //设置主页面已选择的人
    public void setChooseUsers(ArrayList<ChooseUserList.User> choose) {
        // A null list keeps the current selection. Otherwise both structures are rebuilt from the
        // users' ids, and the rows are not redrawn here.
        if (choose != null) {
            mCheck.clear();
            checkMap.clear();
            int count = choose.size();
            for (int i = 0; i < count; i++) {
                ChooseUserList.User u = choose.get(i);
                mCheck.add(u.getId());
                checkMap.put(u.getId(), u);
            }
        }
    }
}
