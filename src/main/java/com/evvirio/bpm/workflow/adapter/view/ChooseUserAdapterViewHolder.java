/*
 * Row view for a chosen user with a delete control. Pressing delete posts a deleteChooseUser event
 * that carries the row's model, and the event's receivers do the actual removal.
 */
package com.evvirio.bpm.workflow.adapter.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.workflow.model.ChooseUserList;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.wf_choose_user_item)
public class ChooseUserAdapterViewHolder extends RelativeLayout implements View.OnClickListener {
    @ViewById(R.id.tvUser)
    public TextView tvUser;
    @ViewById(R.id.tvDelete)
    public TextView tvDelete;

    public ChooseUserAdapterViewHolder(Context context) {
        super(context);
    }

    public void show(ChooseUserList.User model) {
        tvUser.setText(model.getText());
        // onClick sends this tag as the event's model, so it must be set before the listener can
        // fire.
        this.setTag(model);
        tvDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the delete text is wired to this listener, and this check stops any other view from
        // posting the event.
        if (view == tvDelete) {
            EventData data = new EventData("deleteChooseUser");
            data.put("model", this.getTag());
            EventHelper.post(data);
        }
    }
}
