/*
 * Row view for the section list, built from the wf_group_user_item layout. show hides the user
 * icon and sets the label text, and setCheck shows either a check mark or no image.
 */
package com.evvirio.bpm.form.event;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(resName = "wf_group_user_item")
public class SelectSectionAdapterViewHolder extends RelativeLayout {
    @ViewById(resName = "tvUser")
    public TextView tvUser;

    @ViewById(resName = "ivUser")
    public ImageView ivUser;

    @ViewById(resName="ivCheck")
    public ImageView ivCheck;

    public SelectSectionAdapterViewHolder(Context context) {
        super(context);
    }

    public void show(String user) {
        ivUser.setVisibility(View.GONE);
        tvUser.setText(user);
    }

    public void setCheck(boolean check) {
        // Resource id 0 clears the image, so an unchecked row shows nothing.
        ivCheck.setImageResource(check ? R.drawable.ok2 : 0);
    }
}
