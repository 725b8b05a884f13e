/*
 * Row view for one approval mode option: it shows the option's text and a selection mark, and
 * keeps the model as the view's tag.
 */
package com.evvirio.bpm.workflow.adapter.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.workflow.model.ApproveMode;

import java.util.List;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.wf_approve_mode_item)
public class ApproveModeAdapterViewHolder extends LinearLayout {
    @ViewById(R.id.tvText)
    public TextView tvText;
    @ViewById(R.id.ivSelect)
    public ImageView ivSelect;

    public ApproveModeAdapterViewHolder(Context context) {
        super(context);
    }

    public void setData(ApproveMode model, List<String> checkes) {
        tvText.setText(model.getText());
        // The mark shows only when the model's value occurs in checkes, compared with equals.
        // INVISIBLE keeps the mark's layout space, unlike GONE.
        ivSelect.setVisibility(checkes.indexOf(model.getValue()) != -1 ? VISIBLE : INVISIBLE);
        this.setTag(model);
    }
}
