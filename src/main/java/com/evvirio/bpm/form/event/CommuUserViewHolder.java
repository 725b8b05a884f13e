/*
 * Row view for one user in a tree list: it shows the name, an icon for leaves, an expand arrow for
 * branches and a check mark. The row is indented by its depth and carries the user as its tag.
 */
package com.evvirio.bpm.form.event;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.workflow.model.ChooseUserList;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(resName = "wf_commu_user_item")
public class CommuUserViewHolder extends RelativeLayout {
    @ViewById(resName = "ivUser")
    public ImageView ivUser;
    @ViewById(resName = "tvUser")
    public TextView tvUser;
    @ViewById(resName = "tvNext")
    public ImageView ivNext;
    @ViewById(resName = "ivCheck")
    public ImageView ivCheck;

    public CommuUserViewHolder(Context context) {
        super(context);
    }

    public void show(ChooseUserList.User model) {
        // The user icon appears only for leaf entries.
        ivUser.setVisibility(model.isLeaf() ? VISIBLE : GONE);
        tvUser.setText(model.getText());
        // indent by one tree padding per layer
        int paddingleft = getResources().getDimensionPixelSize(R.dimen.tree_padding);
        // The left padding equals layer times tree_padding: with a 20px padding, layer 1 gives 20
        // and layer 3 gives 60.
        paddingleft = paddingleft + ((model.getLayer() - 1) * paddingleft);
        setPadding(paddingleft, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        ivNext.setImageResource(model.isExpand() ? R.drawable.more_arrow_next : R.drawable.more_arrow);
        // INVISIBLE keeps the arrow's space in the row for leaves, unlike GONE.
        ivNext.setVisibility(model.isLeaf() ? INVISIBLE : VISIBLE);
        // Resource 0 clears the image, so an unchecked user shows no mark.
        ivCheck.setImageResource(model.isChecked() ? R.drawable.ok2 : 0);
        setTag(model);
    }
}
