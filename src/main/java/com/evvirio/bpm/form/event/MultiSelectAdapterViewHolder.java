/*
 * Row view for one multi-select option: it shows the label, shows a tick when the value is among
 * the checked values, and keeps the value as its tag for the activity's click handler.
 */
package com.evvirio.bpm.form.event;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.R;

import java.util.List;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.form_mult_select_item)
public class MultiSelectAdapterViewHolder extends LinearLayout{

    @ViewById(R.id.tvText)
    public TextView tvText;
    @ViewById(R.id.ivSelect)
    public ImageView ivSelect;

    public MultiSelectAdapterViewHolder(Context context) {
        super(context);
    }

    public void setData(String item,String value,List<String> checkes)
    {
        tvText.setText(item);
        // INVISIBLE rather than GONE, so the tick keeps its space in the row.
        ivSelect.setVisibility(checkes.indexOf(value) != -1 ? View.VISIBLE:View.INVISIBLE);
        setTag(value);
    }
}
