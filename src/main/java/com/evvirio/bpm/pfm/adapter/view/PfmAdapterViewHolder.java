/*
 * Renders one workflow list row. show fills in the header photo, the assess-object name, the
 * subject, a status label and icon, and the task date, then tags the row with its model. The view
 * fields are filled by the PfmAdapterViewHolder_ subclass, so show needs an instance that subclass
 * has inflated.
 */
package com.evvirio.bpm.pfm.adapter.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.ImageConfig;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.pfm.model.PfmModel;
import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * The fields below are null until PfmAdapterViewHolder_.onViewChanged assigns them.
 */
@EViewGroup(R.layout.workflow_item)
public class PfmAdapterViewHolder extends RelativeLayout {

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

    public PfmAdapterViewHolder(Context context) {
        super(context);
    }

    public void show(PfmModel model){
        // The URL is the server URL plus "/Picture?" plus the photo value. For example, a photo of
        // "id=5" gives "<server>/Picture?id=5", and the unknown drawable is shown if loading
        // fails.
        final String url =  AppSession.getInstance().getServerUrl() + String.format("/Picture?%s",model.getPhoto());
        ImageConfig.getInitalize().setImageWithErrorImage(ivHeader,url ,R.drawable.unknown);
        tvUsername.setText(model.getAssessObject());
        tvSubject.setText(model.getSubject());
        // This maps the status codes "1", "2" and "3" to 0, 1 and 2. Any other code leaves -1, so
        // the second switch changes nothing and a reused row keeps its old label and icon. A
        // switch on a String needs a non-null status.
        int status = -1;
        switch (model.getStatus()){//进行中,已中止,已完成
            case "1":
                status = 0;
                break;
            case "2":
                status = 1;
                break;
            case "3":
                status = 2;
                break;
        }
        switch (status){
            case 0:
                tvState.setText("进行中");
                // The icons are status_reopened, wf_stop and wf_archive, in the same order as the
                // three labels.
                ivStatus.setImageResource(R.drawable.status_reopened);
                break;
            case 1:
                tvState.setText("已中止");
                ivStatus.setImageResource(R.drawable.wf_stop);
                break;
            case 2:
                tvState.setText("已完成");
                ivStatus.setImageResource(R.drawable.wf_archive);
                break;
        }

        tvTime.setText(model.getTaskDate());
        // Click handlers can get the PfmModel back from the view through getTag.
        setTag(model);
    }
}
