/*
 * Lays out one record row with optional edit and delete bars and turns taps into bus events.
 * setData binds a Record and its RecordDefine, stores the record as the view's tag and shows each
 * bar only when its flag is set. onClick then posts an EventData whose op tells which part was
 * tapped, with the tagged record under "model", so handlers elsewhere can react without holding
 * this view.
 */
package com.evvirio.bpm.form.event;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.model.form.Record;
import com.evvirio.bpm.model.form.RecordDefine;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(resName = "form_datalist_item")
public class DataListAdapterViewHolder extends LinearLayout implements View.OnClickListener {
    @ViewById(resName = "recordItem")
    public RecordItemView recordItemView;
    @ViewById(resName = "tvRecordBarEdit")
    public TextView tvRecordBarEdit;
    @ViewById(resName = "tvRecordBarDel")
    public TextView tvRecordBarDel;
    @ViewById(resName = "recordContent")
    public LinearLayout recordContent;


    public DataListAdapterViewHolder(Context context) {
        super(context);
    }

    public DataListAdapterViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Binds one record; eidt and delete decide whether the edit and delete bars are shown and
     * listened to.
     */
    public void setData(Record data, RecordDefine define, boolean eidt, boolean delete) {

        recordItemView.setModel(data, define);
        setTag(data);
        tvRecordBarEdit.setVisibility(eidt ? VISIBLE : GONE);
        tvRecordBarDel.setVisibility(delete ? VISIBLE : GONE);

        // Listeners are attached only to shown bars; a bar set to GONE takes no taps even if an
        // earlier bind gave it a listener.
        if (eidt) {
            tvRecordBarEdit.setOnClickListener(this);
        }
        if (delete) {
            tvRecordBarDel.setOnClickListener(this);
        }
        recordContent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity with the bound fields, and the tag is read at click time,
        // so the event carries the record of the latest bind.
        if (v == recordContent) {
            EventData data = new EventData("clickHypotObj");
            data.put("model", getTag());
            EventHelper.post(data);
        } else if (v == tvRecordBarEdit) {
            EventData data = new EventData("editHypotObj");
            data.put("model", getTag());
            EventHelper.post(data);
        } else if (v == tvRecordBarDel) {
            EventData data = new EventData("deleteHypotObj");
            data.put("model", getTag());
            EventHelper.post(data);
        }
    }
}
