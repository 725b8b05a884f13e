/*
 * Backs a picker list whose rows are Records of one object type at a time, while keeping
 * selections across all types. Selected ids are held per object type in mSelectItems. The matching
 * GenObjItem for each pick is held in options under the key object#id, and both maps start from
 * the items passed in. notifyDataSetChanged sets the current type and rows, setCheck toggles a
 * record for that type, and getCheckItems rebuilds the picked items from both maps.
 */
package com.evvirio.bpm.form.event;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvirio.bpm.form.model.GenObjItem;
import com.evvirio.bpm.model.form.ObjectUILayout;
import com.evvirio.bpm.model.form.Record;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectGenObjAdapter extends BaseAdapter {


    /**
     * Holds the rows of the current type and starts empty, so getView is not reached before
     * notifyDataSetChanged has set uiLayout.
     */
    private List<Record> datas = new ArrayList<>(0);

    /**
     * 已经选中的选项
     */
    private ArrayMap<String, ArrayList<String>> mSelectItems;

    private Context mContext;

    /**
     * 是否为单选
     */
    private boolean mSingleChoice;

    private ObjectUILayout uiLayout;

    private String mObject;

    private Map<String, GenObjItem> options = new HashMap<>();

    public SelectGenObjAdapter(Context c, List<GenObjItem> selectItems, boolean single) {
        mContext = c;
        mSelectItems = new ArrayMap<>();
        if (selectItems != null) {
            for (GenObjItem item : selectItems) {
                // Preselected items are keyed by object and value, so object A with value 7 is
                // stored as A#7, and the same value under two types is kept twice.
                getSelectItems(item.getObject()).add(item.getValue());
                options.put(item.getObject() + "#" + item.getValue(), item);
            }
        }
        mSingleChoice = single;
    }

    private ArrayList<String> getSelectItems(String object) {
        ArrayList<String> list = mSelectItems.get(object);
        if (list == null) {
            list = new ArrayList<>();
            mSelectItems.put(object, list);
        }
        return list;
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ObjectListAdatperViewHolder_.build(mContext);
        }
        ObjectListAdatperViewHolder_ holder = (ObjectListAdatperViewHolder_) convertView;
        Record data = getItem(position);
        // Each row gets the model and the selected ids of the current type to show its check
        // state.
        holder.setData(data, uiLayout.getModel() ,getSelectItems((mObject)));
        return convertView;
    }

    public void notifyDataSetChanged(ObjectUILayout uiLayout, boolean isClear,String object) {
        this.mObject = object;
        this.uiLayout = uiLayout;
        // isClear drops the old rows first, as for page 1; otherwise new rows are appended.
        if (isClear) {
            datas.clear();
        }
        datas.addAll(uiLayout.getDatas());
        super.notifyDataSetChanged();
    }

    public void setCheck(Record data, View view) {
        ArrayList<String> mCheck = getSelectItems(mObject);
        String id = data.get("id");
        // A second tap on a selected id removes it from both maps.
        if (mCheck.indexOf(id) != -1) {
            mCheck.remove(id);
            options.remove(mObject+"#"+id);
        } else {
            // Single choice clears this type's ids and every stored option, so ids left under
            // other types lose their options and are dropped by getCheckItems.
            if (mSingleChoice) {
                mCheck.clear();
                options.clear();
            }
            mCheck.add(id);
            GenObjItem genObjItem = new GenObjItem();
            genObjItem.setDescribe(data.get(uiLayout.getModel().getDisplayCol()));
            genObjItem.setValue(data.get("id"));
            // The item's object comes from the record's object field, while the key uses the
            // adapter's current type; the fragment sets both from the same type before calling
            // here.
            genObjItem.setObject(data.get("object"));
            options.put(mObject+"#"+id,genObjItem);
        }

        // When the tapped view is a row holder, it updates its own check state at once.
        if (view instanceof ObjectListAdatperViewHolder) {
            ((ObjectListAdatperViewHolder) view).setCheck(data,mCheck);
        }
    }

    public ArrayList<GenObjItem> getCheckItems() {
        ArrayList<GenObjItem> items = new ArrayList<>();
        Iterator<String> iterator = mSelectItems.keySet().iterator();
        while (iterator.hasNext()) {
            String object = iterator.next();
            ArrayList<String> values= mSelectItems.get(object);
            for(String value:values){
                // Ids without an options entry are skipped, so the result follows mSelectItems
                // order per type but holds only items still present in options.
                GenObjItem item = options.get(object+"#"+value);
                if(item!=null){
                    items.add(item);
                }
            }
        }
        return items;
    }

}
