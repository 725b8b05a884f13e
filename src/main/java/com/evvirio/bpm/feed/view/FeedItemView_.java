/*
 * Builds one feed entry view. The framework or build() calls onFinishInflate, which inflates
 * feed_item into this view once and notifies the listener registered in the constructor.
 * onViewChanged then binds the author, time, content and image views, the forwarded-post container
 * and its views, the three buttons and the detail container. It also routes the delete, forward
 * and comment buttons to clickDelete, clickForword and clickComment. The click handlers live in
 * the parent, so they can use every bound field.
 */
package com.evvirio.bpm.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates feed_item once, binds the feed header's views and its delete, forward and
 * comment clicks.
 */
public final class FeedItemView_ extends FeedItemView
        implements HasViews, OnViewChangedListener {

    /**
     * Guards inflation, so both constructors and build() together add feed_item at most once per
     * instance.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FeedItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Used when the view is inflated from XML; the framework then calls onFinishInflate itself, so
     * build() is not needed in that case.
     */
    public FeedItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Views made in code get no onFinishInflate from the framework, so build() calls it to
     * inflate and bind.
     */
    public static FeedItemView build(Context context) {
        FeedItemView_ instance = new FeedItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Same as the other build(), for callers that pass attributes from code.
     */
    public static FeedItemView build(Context context, AttributeSet attrs) {
        FeedItemView_ instance = new FeedItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Inflates the layout only on the first call.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.feed_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The own notifier is current only for the registration, so this view's listener attaches
        // to it and the previous notifier is restored at once.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field stays null when feed_item lacks its id; a cast throws only if the id names a
        // different view type.
        ivHeader = ((SimpleDraweeView) hasViews.findViewById(R.id.ivHeader));
        tvUsername = ((TextView) hasViews.findViewById(R.id.tvUsername));
        tvTime = ((TextView) hasViews.findViewById(R.id.tvTime));
        tvContent = ((TextView) hasViews.findViewById(R.id.tvContent));
        ivImage = ((SimpleDraweeView) hasViews.findViewById(R.id.ivImage));
        srcFeedContainer = ((LinearLayout) hasViews.findViewById(R.id.srcFeedContainer));
        txtSrcFeed = ((TextView) hasViews.findViewById(R.id.txtSrcFeed));
        ivImageSrcFeed = ((SimpleDraweeView) hasViews.findViewById(R.id.ivImageSrcFeed));
        btnDelete = ((Button) hasViews.findViewById(R.id.btnDelete));
        btnForward = ((Button) hasViews.findViewById(R.id.btnForward));
        btnComment = ((Button) hasViews.findViewById(R.id.btnComment));
        // The field and its id have different names but refer to the same FrameLayout.
        feedDetailContainer = ((FrameLayout) hasViews.findViewById(R.id.feedDetail));
        {
            // Looked up again rather than taken from btnDelete; the null check skips binding when
            // the layout has no such button.
            View view = hasViews.findViewById(R.id.btnDelete);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        FeedItemView_.this.clickDelete();
                    }
                });
            }
        }
        {
            // Forward click is bound only if btnForward exists in the layout.
            View view = hasViews.findViewById(R.id.btnForward);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        FeedItemView_.this.clickForword();
                    }
                });
            }
        }
        {
            // Comment click is bound only if btnComment exists in the layout.
            View view = hasViews.findViewById(R.id.btnComment);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        FeedItemView_.this.clickComment();
                    }
                });
            }
        }
    }
}
