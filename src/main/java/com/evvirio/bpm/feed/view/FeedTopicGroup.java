/*
 * Builds the card for one poll topic: it fills the header, creates one FeedTopicItemView per
 * option, and keeps each option's check button in a shared set. setFeedTopic must run after the
 * annotated views are injected, because it writes into them directly. For a single-choice topic
 * that is still open, a check listener clears every other button in the set, so only one option
 * stays checked. clickVote later walks the same set and sends the IDs of the checked options to
 * FeedServer.
 */
package com.evvirio.bpm.feed.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.feed.model.FeedTopic;
import com.evvirio.bpm.feed.model.FeedTopicOption;
import com.evvirio.bpm.feed.server.FeedServer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.feed_topic)
public class FeedTopicGroup extends LinearLayout {
    @ViewById(R.id.tvTitle)
    public TextView tvTitle;

    @ViewById(R.id.tvType)
    public TextView tvType;

    @ViewById(R.id.tvUser)
    public TextView tvUser;

    @ViewById(R.id.topictOptionList)
    public LinearLayout topictOptionList;

    @ViewById(R.id.btnVote)
    public Button btnVote;

    /**
     * Holds every option button added by setFeedTopic. It is a HashSet, so the order in which
     * buttons are visited, and the order of the IDs sent on vote, is not defined.
     */
    public Set<CompoundButton> buttons = new HashSet<>();

    private FeedTopic model;

    private FeedServer mFeedServer = new FeedServer();

    public FeedTopicGroup(Context context) {
        super(context);
    }

    public void setFeedTopic(final FeedTopic topic) {
        this.model = topic;
        tvTitle.setText(topic.getTopicName());
        // An option type of 2 is treated as multi-choice, and any other value as single choice.
        // The same test appears in FeedTopicItemView.
        boolean mulit = topic.getOptionType() == 2;
        tvType.setText(mulit ? "(多选)" : "(单选)");
        String userInfo = "%s 发起|%s人投票";
        tvUser.setText(String.format(userInfo, topic.getTopicUserName(), topic.getCounts()));

        if (topic.getFeedTopicOptions() != null) {
            for (FeedTopicOption option : topic.getFeedTopicOptions()) {
                FeedTopicItemView itemView = FeedTopicItemView_.build(getContext());
                itemView.setModel(option, topic);

                CompoundButton button = itemView.getButton();
                button.setTag(option);
                buttons.add(button);
                // No listener is attached to multi-choice topics, where any number may be checked,
                // or to submitted topics, where the item view has already made the buttons
                // unclickable.
                if (!topic.isSubmit() && !mulit) {
                    button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            // Only acts on a check. The setChecked(false) calls made by
                            // updateButtonStats fire this listener with isChecked false, so they
                            // do not cascade.
                            if (!mulit && isChecked) {
                                updateButtonStats(buttonView);
                            }
                        }
                    });
                }

                topictOptionList.addView(itemView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }

        // A submitted topic gets a disabled button with the submitted label and no click listener,
        // so it cannot vote twice through this view.
        btnVote.setEnabled(topic.isSubmit() ? false : true);
        btnVote.setText(topic.isSubmit() ? "已投票" : "投票");
        if (!topic.isSubmit()) {
            btnVote.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickVote();
                }
            });
        }
    }

    /**
     * Enforces single choice by hand, since each RadioButton lives in its own item layout and not
     * in a shared RadioGroup. It unchecks every button in the set except the one just checked.
     */
    private void updateButtonStats(CompoundButton buttonView) {
        Iterator<CompoundButton> iter = buttons.iterator();
        while (iter.hasNext()) {
            CompoundButton button = iter.next();
            if (buttonView != button) {
                button.setChecked(false);
            }
        }
    }

    /**
     * Collects the option IDs of checked buttons from their tags. For example, options 7 and 9
     * checked give ids ["7","9"] in set order. Nothing is sent when no option is checked or no
     * topic was set.
     */
    public void clickVote() {
        List<String> ids = new ArrayList<String>();
        Iterator<CompoundButton> iter = buttons.iterator();
        while (iter.hasNext()) {
            CompoundButton button = iter.next();
            if (button.isChecked()) {
                FeedTopicOption option = (FeedTopicOption) button.getTag();
                ids.add(String.valueOf(option.getOptionsID()));
            }
        }
        if (!ids.isEmpty() && model != null) {
            mFeedServer.joinTopic(model, ids);
        }
    }

}
