/*
 * Shows one communication invitation followed by its invitees. setData fills the invitation row
 * and gives its detail area a fixed background colour. It then appends one WfCommItemView per
 * invitee into the container.
 */
package com.evvirio.bpm.form;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.form.model.CommInvitee;
import com.evvirio.bpm.form.model.CommInvition;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.cell_comm_group)
public class WfCommGroupView extends LinearLayout{

    @ViewById(R.id.lyCommGroup)
    public LinearLayoutCompat container;
    @ViewById(R.id.cvInvition)
    public WfCommItemView cvInvition;

    public WfCommGroupView(Context context) {
        super(context);
    }

    public WfCommGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null or empty invitee list adds nothing; invitee rows are only appended, so a second
     * setData on the same instance shows both sets.
     */
    public void setData(CommInvition invition){
        cvInvition.setData(invition);
        cvInvition.detailContainer.setBackgroundColor(getResources().getColor(R.color.wf_comm_detail_color));
        if(invition.getInvitees() != null && invition.getInvitees().size() > 0 ){
            for(CommInvitee invitee : invition.getInvitees()){
                addInvitee(invitee, container);
            }
        }
    }

    private void addInvitee(CommInvitee invitee, LinearLayoutCompat container){
        // Built through WfCommItemView_.build so the row's layout is inflated and its fields are
        // bound before setData runs.
        WfCommItemView cell = WfCommItemView_.build(getContext());
        cell.setData(invitee);

        container.addView(cell,new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
