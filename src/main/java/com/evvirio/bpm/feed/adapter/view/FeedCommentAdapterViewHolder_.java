/*
 * Builds one comment row for a list. build() creates the holder and calls onFinishInflate, which
 * inflates feed_comment_item into this view on the first call. It then notifies the listener
 * registered in the constructor, so onViewChanged fills tvContent, tvTime and ivHeader.
 */
package com.evvirio.bpm.feed.adapter.view;

import android.content.Context;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates feed_comment_item once and binds the comment row's views.
 */
public final class FeedCommentAdapterViewHolder_ extends FeedCommentAdapterViewHolder
        implements HasViews, OnViewChangedListener {

    /**
     * Set before inflating, so a repeated onFinishInflate call cannot add the row layout a second
     * time.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FeedCommentAdapterViewHolder_(Context context) {
        super(context);
        init_();
    }

    /**
     * Views made in code get no onFinishInflate from the framework, so build() calls it to
     * inflate and bind.
     */
    public static FeedCommentAdapterViewHolder build(Context context) {
        FeedCommentAdapterViewHolder_ instance = new FeedCommentAdapterViewHolder_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Inflates the layout only on the first call.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.feed_comment_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This notifier is current only for the registration, so the view's listener attaches to
        // its own notifier; the previous one returns at once.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field stays null if feed_comment_item lacks its id; notification happens only once,
        // so the fields are bound once per instance.
        tvContent = ((TextView) hasViews.findViewById(R.id.tvContent));
        tvTime = ((TextView) hasViews.findViewById(R.id.tvTime));
        ivHeader = ((SimpleDraweeView) hasViews.findViewById(R.id.ivHeader));
    }
}
