/*
 * Row view for one workflow task. It loads the initiator's photo from the server, hides the photo
 * in the simple face mode, fills in the name, subject, workflow and step, and date, and picks a
 * status icon. The server URL is read once, when the view is created, so rows that already exist
 * do not see a later change of server. The model is stored as the tag for click handling
 * elsewhere.
 */
package com.evvirio.bpm.workflow.adapter.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.DataShare_;
import com.evvirio.bpm.common.ImageConfig;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.WorkFlow;
import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;

@EViewGroup(R.layout.workflow_item)
public class WorkFlowAdapterViewHolder extends RelativeLayout {
    @ViewById(R.id.tvState)
    public TextView tvState;
    @ViewById(R.id.tvTime)
    public TextView tvTime;
    @ViewById(R.id.tvSubject)
    public TextView tvSubject;
    @ViewById(R.id.ivHeader)
    public SimpleDraweeView ivHeader;
    @ViewById(R.id.tvUsername)
    public TextView tvUsername;
    @ViewById(R.id.ivStatus)
    public ImageView ivStatus;
    private String mAppUrl = AppSession.getInstance().getServerUrl();
    /**
     * Each row has its own preference accessor, and show reads it every time it runs.
     */
    private DataShare_ dataShare = new DataShare_(LiveBosApplication.getApplication());

    public WorkFlowAdapterViewHolder(Context context) {
        super(context);

    }

    public void show(WorkFlow model) {
        // The photo field is appended as the raw query string. For example, server URL S and photo
        // id=7 give S/Picture?id=7.
        String photo = mAppUrl + String.format("/Picture?%s", model.getPhoto());
        ImageConfig.getInitalize().setImageWithErrorImage(ivHeader, photo, R.drawable.unknown);
        // The image load is requested before this check, so a header that is then hidden still
        // fetches its image.
        if (dataShare.showFace().get().equals("simple")) {
            this.ivHeader.setVisibility(View.GONE);
        } else {
            this.ivHeader.setVisibility(View.VISIBLE);
        }
        tvUsername.setText(model.getInitiator());
        tvSubject.setText(model.getSubject());
        tvState.setText(String.format("%s %s", model.getWorkflow(), model.getStepName()));
        tvTime.setText(model.getTaskDate());
        // The status is matched in order against three fixed literals, and getStatus must not be
        // null. The CSS class is checked for the rejection marker only when none of the three
        // match.
        if (model.getStatus().equals("已终止")) {
            ivStatus.setImageResource(R.drawable.wf_stop);
        } else if (model.getStatus().equals("已完成")) {
            ivStatus.setImageResource(R.drawable.wf_archive);
        } else if (model.getStatus().equals("挂起")) {
            ivStatus.setImageResource(R.drawable.wf_later);
        } else if (StringUtils.isNotEmpty(model.getCSS()) && model.getCSS().contains("step-status-rejection")) {
            ivStatus.setImageResource(R.drawable.status_reopened);
        } else {
            // Resource id 0 clears any icon left from an earlier model, so a reused row drops a
            // stale icon.
            ivStatus.setImageResource(0);
        }
        this.setTag(model);
    }
}
