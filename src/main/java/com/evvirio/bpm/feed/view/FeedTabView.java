/*
 * A two-tab header for feed details, with forwards as tab 0 and comments as tab 1, each made of a
 * text view and an arrow. A click on a tab selects it, showing its arrow and hiding the other's,
 * then reports to the listener. setSelectedTab selects a tab from code and is the only place that
 * stores selectIndex.
 */
package com.evvirio.bpm.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.feed_detail_tab)
public class FeedTabView extends LinearLayout implements View.OnClickListener {

    @ViewById(R.id.tv_retweet_count)
    public TextView tvForword;

    @ViewById(R.id.tv_comment_count)
    public TextView tvComment;

    @ViewById(R.id.retweet_bottom_arrow)
    public ImageView ivForwordArrow;

    @ViewById(R.id.comment_bottom_arrow)
    public ImageView ivCommentArrow;

    /**
     * While null, clicks are ignored completely and the selection stays as it is.
     */
    private CheckedChangeListener listener;

    private int selectIndex;

    public FeedTabView(Context context) {
        super(context);
    }

    public FeedTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    public void afterView() {
        tvComment.setOnClickListener(this);
        tvForword.setOnClickListener(this);

        // The tags are the tab indices that onClick reads back.
        tvForword.setTag(0);
        tvComment.setTag(1);

        // No tab appears selected until setSelectedTab or the first click.
        ivForwordArrow.setVisibility(GONE);
        ivCommentArrow.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        int tag = (Integer) v.getTag();
        if (listener != null) {
            select(tag);
            // The listener gets the clicked tab's index and selectIndex. select does not update
            // selectIndex, so it still holds the value last passed to setSelectedTab.
            listener.checkedChange(v, tag, selectIndex);
        }
    }

    /**
     * Any value other than 0 or 1 changes nothing.
     */
    private void select(int tag) {
        if (tag == 0) {
            tvForword.setSelected(true);
            ivForwordArrow.setVisibility(VISIBLE);

            tvComment.setSelected(false);
            ivCommentArrow.setVisibility(GONE);
        }

        if (tag == 1) {
            tvForword.setSelected(false);
            ivForwordArrow.setVisibility(GONE);

            tvComment.setSelected(true);
            ivCommentArrow.setVisibility(VISIBLE);
        }
    }

    public void setSelectedTab(int index) {
        selectIndex = index;
        select(selectIndex);
    }

    public void setCheckedChangeListener(CheckedChangeListener listener) {
        this.listener = listener;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public interface CheckedChangeListener {
        void checkedChange(View view, int checkedId, int selectIndex);
    }

}
