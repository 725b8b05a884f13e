/*
 * Row view for one Record in the object list: RecordItemView draws the record from the layout's
 * RecordDefine, and ivSelect shows a tick when the record's "id" is among the checked ids. The
 * view's tag is the Record, so a click handler can recover it.
 */
package com.evvirio.bpm.form.event;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.model.form.Record;
import com.evvirio.bpm.model.form.RecordDefine;

import java.util.List;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.event_optsearch_item)
public class ObjectListAdatperViewHolder extends LinearLayout
{
    @ViewById(R.id.recordItem)
    public RecordItemView recordItemView;

    @ViewById(R.id.ivSelect)
    public ImageView ivSelect;

    public ObjectListAdatperViewHolder(Context context) {
        super(context);
    }

    public void setData(Record data, RecordDefine define,List<String> checkes)
    {
        recordItemView.setModel(data,define);
        setTag(data);

        String id = data.get("id");

        ivSelect.setVisibility(checkes.indexOf(id) != -1 ? View.VISIBLE:View.INVISIBLE);
    }

    /**
     * Updates only the tick, without binding the record again.
     */
    public void setCheck(Record data,List<String> checkes){
        String id = data.get("id");
        ivSelect.setVisibility(checkes.indexOf(id) != -1 ? View.VISIBLE:View.INVISIBLE);
    }

    public void setCheck(boolean check){
        ivSelect.setVisibility(check ? View.VISIBLE:View.INVISIBLE);
    }

}
