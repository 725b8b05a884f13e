/*
 * Lays out one poll option row from feed_topic_item and binds the superclass's frame, progress bar
 * and tip text fields. The flow runs from registration in the constructor, through inflation and a
 * notifier fire on the first onFinishInflate, to onViewChanged doing the id lookups. build()
 * exists so code-made rows get that first onFinishInflate.
 */
package com.evvirio.bpm.feed.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvirio.bpm.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates feed_topic_item once and binds the poll option's views.
 */
public final class FeedTopicItemView_ extends FeedTopicItemView
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;
    /**
     * This view's private notifier. Firing it reaches only this instance's onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FeedTopicItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Views made in code get no onFinishInflate from the framework, so build() calls it to
     * inflate and bind.
     */
    public static FeedTopicItemView build(Context context) {
        FeedTopicItemView_ instance = new FeedTopicItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Inflates the layout only on the first call.
        if (!alreadyInflated_) {
            // The flag flips before inflate, so a second onFinishInflate skips the block and adds
            // no duplicate children.
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.feed_topic_item, this);
            // This is the only point where the fields get assigned. Until it runs, they hold
            // whatever the superclass left.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener attaches to whichever notifier is global. The swap routes
        // this registration to the instance notifier, and the restore leaves the global one
        // unchanged for others.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        topicItemLayout = ((FrameLayout) hasViews.findViewById(R.id.topicItemLayout));
        // The field is named progressBar, but the id it takes is pbTopicItem.
        progressBar = ((ProgressBar) hasViews.findViewById(R.id.pbTopicItem));
        tvTip = ((TextView) hasViews.findViewById(R.id.tvTip));
    }
}
