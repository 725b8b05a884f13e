/*
 * Row view for one node of the work start tree: its text, an indent set by its depth, and an arrow
 * showing whether it is expanded or collapsed.
 */
package com.evvirio.bpm.workflow.adapter.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.model.WorkItem;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.workstart_item)
public class WorkStartAdapterViewHolder extends RelativeLayout {
    @ViewById(R.id.tvText)
    public TextView tvText;
    @ViewById(R.id.tvNext)
    public ImageView tvNext;

    public WorkStartAdapterViewHolder(Context context) {
        super(context);
    }

    public void show(WorkItem model) {
        tvText.setText(model.getText());
        int paddingleft = getResources().getDimensionPixelSize(R.dimen.tree_padding);
        // Padding is base times (layer + 1). For example, a base of 16 px at layer 2 gives 48 px,
        // and layer 0 still gets one base step.
        paddingleft += model.getLayer() * paddingleft;
        setPadding(paddingleft, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        tvNext.setImageResource(model.isExpand() ? R.drawable.more_arrow_next : R.drawable.more_arrow);
        // Leaves hide the arrow but keep its space, so their text lines up with their siblings.
        tvNext.setVisibility(model.isLeaf() ? INVISIBLE : VISIBLE);
        this.setTag(model);
    }
}
