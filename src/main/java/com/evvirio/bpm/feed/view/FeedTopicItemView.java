/*
 * Displays one poll option: a check button chosen by topic type, a progress bar of this option's
 * votes against the topic total, and a text tip with the count and percentage. setModel creates
 * the button, and FeedTopicGroup then fetches it through getButton.
 */
package com.evvirio.bpm.feed.view;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.feed.model.FeedTopic;
import com.evvirio.bpm.feed.model.FeedTopicOption;

import java.text.NumberFormat;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.feed_topic_item)
public class FeedTopicItemView extends LinearLayout {

    @ViewById(R.id.topicItemLayout)
    public FrameLayout topicItemLayout;

    @ViewById(R.id.pbTopicItem)
    public ProgressBar progressBar;

    @ViewById(R.id.tvTip)
    public TextView tvTip;

    /**
     * Stays null until setModel runs, so getButton returns null before that.
     */
    private CompoundButton button;

    public FeedTopicItemView(Context context) {
        super(context);
    }

    public void setModel(FeedTopicOption option, FeedTopic topic) {
        boolean mulit = topic.getOptionType() == 2;
        // A CheckBox is used for multi-choice topics (type 2) and a RadioButton otherwise.
        button = mulit ? new CheckBox(getContext()) : new RadioButton(getContext());
        topicItemLayout.addView(button, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        button.setText(option.getOptions());
        button.setChecked(option.Ischecked());
        button.setClickable(!topic.isSubmit());

        progressBar.setMax(topic.getCounts());
        progressBar.setProgress(option.getVotes());
        // A zero total is handled separately so the percentage is never computed from a division
        // by zero.
        if (topic.getCounts() == 0) {
            tvTip.setText("0(0%)");
        } else {
            String tip = "%s(%s)";
            NumberFormat nf = NumberFormat.getPercentInstance();
            nf.setMaximumFractionDigits(2);
            // For example, 1 vote of 3 gives 0.3333, which formats to "1(33.33%)" with at most two
            // fraction digits. The symbol placement follows the default locale.
            tvTip.setText(String.format(tip, option.getVotes(), nf.format((double) option.getVotes() / topic.getCounts())));
        }
    }

    public CompoundButton getButton() {
        return button;
    }
}
