/*
 * Row view for a user in a group list. show sets the name, an icon and the model as the tag, and
 * setCheck toggles the check mark.
 */
package com.evvirio.bpm.workflow.adapter.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.workflow.model.ChooseUserList;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.wf_group_user_item)
public class GroupUserAdapterViewHolder extends RelativeLayout {
    @ViewById(R.id.ivUser)
    public ImageView ivUser;
    @ViewById(R.id.tvUser)
    public TextView tvUser;
    @ViewById(R.id.ivCheck)
    public ImageView ivCheck;

    public GroupUserAdapterViewHolder(Context context) {
        super(context);
    }

    /**
     * img is a drawable resource id that the caller chooses.
     */
    public void show(ChooseUserList.User model, int img) {
        tvUser.setText(model.getText());
        this.setTag(model);
        ivUser.setImageResource(img);
    }

    public void setCheck(boolean check) {
        // Passing 0 removes the mark for unchecked rows.
        ivCheck.setImageResource(check ? R.drawable.ok2 : 0);
    }
}
