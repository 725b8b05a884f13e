/*
 * Inflates its own layout into itself and fills the tv_roll_text and roll_view_pager fields of
 * NewsChildRollPagerHolder. The constructor registers the holder with its private notifier.
 * onFinishInflate then inflates once and fires that notifier, which calls onViewChanged to look up
 * the two views.
 */
package com.evvirio.bpm.news.adapter.view;

import android.content.Context;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.jude.rollviewpager.RollPagerView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates news_rollpager_holder and binds the banner pager and its title; create
 * instances through build.
 */
public final class NewsChildRollPagerHolder_ extends NewsChildRollPagerHolder implements
        HasViews, OnViewChangedListener {
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Creates the holder in code and inflates it right away, so its view fields are set before
     * show() is called.
     */
    public static NewsChildRollPagerHolder build(Context context) {
        NewsChildRollPagerHolder_ instance = new NewsChildRollPagerHolder_(context);
        instance.onFinishInflate();
        return instance;
    }

    public NewsChildRollPagerHolder_(Context context) {
        super(context);
        // Only registers the listener here; no child views exist until onFinishInflate inflates
        // the layout.
        init_();
    }

    @Override
    public void onFinishInflate() {
        // Inflates news_rollpager_holder only on the first call; later calls go straight to the
        // superclass.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.news_rollpager_holder, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This holder's notifier is made current just for the registration call, so the listener
        // attaches to it; the previous notifier is put back at once.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both fields stay null if the layout lacks these ids, because findViewById returns null
        // rather than throwing.
        tv_roll_text = (TextView) hasViews.findViewById(R.id.tv_roll_text);
        roll_view_pager = (RollPagerView) hasViews.findViewById(R.id.roll_view_pager);
    }
}
