/*
 * Adapter for a list of Records from an ObjectUILayout that tracks checked records by their "id"
 * field in mCheck. In single mode at most one id stays checked; otherwise each tap toggles its id
 * on its own. Rows are loaded through notifyDataSetChanged(uiLayout, isClear), which also stores
 * the layout whose model getView needs.
 */
package com.evvirio.bpm.form.event;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvirio.bpm.model.form.ObjectUILayout;
import com.evvirio.bpm.model.form.Record;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ObjectListAdatper extends BaseAdapter
{
    private Context mContext;
    private ObjectUILayout uiLayout;
    private List<Record> datas = new ArrayList<Record>(0);
    private ArrayList<String> mCheck;
    private Map<String,String> options = new HashMap<String, String>();
    private boolean single = true ;

    /**
     * A non-empty value seeds mCheck, so that id shows as checked from the start.
     */
    public ObjectListAdatper(Context c,boolean single,String value) {
        mContext = c;
        this.mCheck = new ArrayList<>();
        this.single = single;

        if(StringUtils.isNotEmpty(value)){
            mCheck.add(value);
        }
    }

    public int getCount() {
        return datas.size();
    }

    public Record getItem(int position) {
        return  datas.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    // create a new View for each item or reuse an old one
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ObjectListAdatperViewHolder_.build(mContext);
        }

        ObjectListAdatperViewHolder_ holder = (ObjectListAdatperViewHolder_)convertView;

        Record data = getItem(position);
        holder.setData(data,uiLayout.getModel(),mCheck);
        return convertView;
    }

    /**
     * When isClear is true the rows are replaced; when false the layout's records are appended to
     * those already shown, so 20 rows followed by 20 more give 40.
     */
    public void notifyDataSetChanged(ObjectUILayout uiLayout,boolean isClear){
        this.uiLayout = uiLayout;
        if(isClear)
        datas.clear();
        datas.addAll(uiLayout.getDatas());
        super.notifyDataSetChanged();
    }

    public void setCheck(Record data){

        String id = data.get("id");
        int ix = mCheck.indexOf(id);

        // In single mode a tap on the checked id unchecks it and leaves none checked; a tap on any
        // other id replaces the selection, so [a] with a tap on b gives [b].
        if(single){
            if(ix != -1){
                mCheck.clear();
            }else{
                mCheck.clear();
                mCheck.add(id);
            }
        }else {
            if(ix != -1){
                mCheck.remove(id);
            }else{
                mCheck.add(id);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Reads the record's id from the column that the layout model names as its id column; uiLayout
     * must be set first.
     */
    public String getRecodeId(Record data){
        return data.get(uiLayout.getModel().getIdCol());
    }

    public ArrayList<String> getChecks()
    {
        return mCheck;
    }

    public List<Record> getDatas()
    {
        return datas;
    }
}
