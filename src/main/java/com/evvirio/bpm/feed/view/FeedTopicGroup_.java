/*
 * Lays out a feed topic card from feed_topic and fills the superclass's title, type, user,
 * option-list and vote-button fields. The constructor registers the view as listener on its own
 * notifier. The first onFinishInflate inflates the layout as children of this view and fires that
 * notifier, and onViewChanged then looks up each child by id. A view made with the plain
 * constructor and never given onFinishInflate keeps those fields null, which is why code should go
 * through build().
 */
package com.evvirio.bpm.feed.view;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates feed_topic once and binds the poll's views.
 */
public final class FeedTopicGroup_ extends FeedTopicGroup
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;
    /**
     * Each instance has its own notifier, so only this view's onViewChanged runs when it fires.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FeedTopicGroup_(Context context) {
        super(context);
        init_();
    }

    /**
     * Views made in code get no onFinishInflate from the framework, so build() calls it to
     * inflate and bind.
     */
    public static FeedTopicGroup build(Context context) {
        FeedTopicGroup_ instance = new FeedTopicGroup_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Inflates the layout only on the first call.
        if (!alreadyInflated_) {
            // Set before inflating, so a repeated call cannot add a second copy of the children.
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.feed_topic, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs after binding, so the fields are already set when the superclass's step runs.
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier just for the registration, then puts back the previous
        // global one, so other objects set up afterwards are not tied to this view.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup searches this view's children. A missing id gives null, and a view of
        // another type makes the cast throw.
        tvTitle = ((TextView) hasViews.findViewById(R.id.tvTitle));
        tvType = ((TextView) hasViews.findViewById(R.id.tvType));
        tvUser = ((TextView) hasViews.findViewById(R.id.tvUser));
        topictOptionList = ((LinearLayout) hasViews.findViewById(R.id.topictOptionList));
        btnVote = ((Button) hasViews.findViewById(R.id.btnVote));
    }
}
