/*
 * Row view for one choose result. show fills the text, hides the user icon and keeps the model;
 * setCheck toggles the check mark; getValue reads the value of the kept model.
 */
package com.evvirio.bpm.workflow.adapter.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.workflow.model.ChooseResult;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.wf_group_user_item)
public class ChooseResultAdapterViewHolder extends RelativeLayout {
    @ViewById(R.id.ivUser)
    public ImageView ivUser;
    @ViewById(R.id.tvUser)
    public TextView tvUser;
    @ViewById(R.id.ivCheck)
    public ImageView ivCheck;
    /**
     * Only show sets this, and it is null until then, so getValue must be called after show.
     */
    private ChooseResult.Result mModel;

    public ChooseResultAdapterViewHolder(Context context) {
        super(context);
    }

    public void show(ChooseResult.Result model) {
        this.ivUser.setVisibility(View.GONE);
        mModel = model;
        tvUser.setText(model.getText());
    }

    public void setCheck(boolean check) {
        // Resource id 0 clears the image, so an unchecked row shows no mark.
        ivCheck.setImageResource(check ? R.drawable.ok2 : 0);
    }

    public String getValue() {
        return this.mModel.getValue();
    }
}
