/*
 * Row view for one workflow monitor entry: step, action, the caller with HTML tags stripped, a
 * time range with the status, and an optional summary.
 */
package com.evvirio.bpm.workflow.adapter.view;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.model.WorkMonitor;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;

@EViewGroup(R.layout.workmonitor_item)
public class WorkMonitorAdapterViewHolder extends RelativeLayout {
    @ViewById(R.id.tvStepName)
    public TextView tvStepName;
    @ViewById(R.id.tvActionName)
    public TextView tvActionName;
    @ViewById(R.id.tvCaller)
    public TextView tvCaller;
    @ViewById(R.id.tvTime)
    public TextView tvTime;
    @ViewById(R.id.tvSummary)
    public TextView tvSummary;

    public WorkMonitorAdapterViewHolder(Context context) {
        super(context);
    }

    public void show(WorkMonitor model) {
        tvStepName.setText(model.getStepName());
        tvActionName.setText(model.getActionName());
        tvCaller.setText(removeHtml(model.getCaller()));
        // For example, start 9:00, finish 10:00 and status Done give "9:00～10:00 Done".
        tvTime.setText(String.format("%s～%s %s", model.getStartTime(), model.getFinishTime(), model.getStatus()));
        String summary = model.getSummary();
        // A blank summary hides the view with GONE, so no empty line takes up space.
        if (StringUtils.isNotBlank(summary)) {
            tvSummary.setText(summary);
            tvSummary.setVisibility(VISIBLE);
        } else {
            tvSummary.setVisibility(GONE);
        }
    }

    private String removeHtml(String str) {
        // Both null and an empty string give an empty result.
        if (str == null || str.equals(StringUtils.EMPTY)) {
            return StringUtils.EMPTY;
        } else {
            // Removes each span from a '<' to the next '>' with no '<' in between. For example,
            // "<b>Ann</b>" becomes "Ann".
            return str.replaceAll("<[.[^<]]*>", "");
        }
    }
}
