/*
 * Builds DailyCommentsAdapterViewHolder in code: build constructs the row and calls
 * onFinishInflate, which inflates news_comment_item into it once and then sends a view-changed
 * notice. The constructor registers the instance with its own notifier, so onViewChanged receives
 * that notice and looks up each child view by id into the parent's fields. Calling show before
 * that lookup would find the fields null.
 */
package com.evvirio.bpm.daily.adapter.view;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DailyCommentsAdapterViewHolder_ extends DailyCommentsAdapterViewHolder
        implements HasViews, OnViewChangedListener {
    /**
     * Keeps the layout from being inflated twice if onFinishInflate runs again after build has
     * called it.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    public static DailyCommentsAdapterViewHolder build(Context context) {
        DailyCommentsAdapterViewHolder_ instance = new DailyCommentsAdapterViewHolder_(context);
        instance.onFinishInflate();
        return instance;
    }

    public DailyCommentsAdapterViewHolder_(Context context) {
        super(context);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.news_comment_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener adds to whichever notifier is current, so the instance's
        // own notifier is made current for the call and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs once after inflation; each cast must match the view type declared in
        // news_comment_item.
        linearLayout1 = hasViews.findViewById(R.id.linearLayout1);
        news_img = (SimpleDraweeView) hasViews.findViewById(R.id.news_img);
        tvUser = (TextView) hasViews.findViewById(R.id.tvUser);
        tvDate = (TextView) hasViews.findViewById(R.id.tvDate);
        tvMore = (TextView) hasViews.findViewById(R.id.tvMore);
        tvDelete = hasViews.findViewById(R.id.tvDelete);
        btnPraise = (Button) hasViews.findViewById(R.id.btnPraise);
    }
}
