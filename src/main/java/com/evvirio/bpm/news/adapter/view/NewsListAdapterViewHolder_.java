/*
 * Inflates the newslist_item layout into the holder itself and fills imageStick, tvTitle,
 * tvUsername, tvTime and tvNum of NewsListAdapterViewHolder. Construction registers the holder on
 * its private notifier. The first onFinishInflate inflates the layout and fires that notifier, and
 * onViewChanged then looks up the five views.
 */
package com.evvirio.bpm.news.adapter.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates newslist_item and binds its views; create instances through build.
 */
public final class NewsListAdapterViewHolder_ extends NewsListAdapterViewHolder implements
        HasViews, OnViewChangedListener {
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Creates the holder in code and inflates it right away, so its view fields are set before
     * show() is called.
     */
    public static NewsListAdapterViewHolder build(Context context) {
        NewsListAdapterViewHolder_ instance = new NewsListAdapterViewHolder_(context);
        instance.onFinishInflate();
        return instance;
    }

    public NewsListAdapterViewHolder_(Context context) {
        super(context);
        // init_ runs after super(context), so the holder is fully constructed before it registers
        // itself as a listener.
        init_();
    }

    @Override
    public void onFinishInflate() {
        // Inflates newslist_item only on the first call; later calls go straight to the
        // superclass.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.newslist_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The swap limits the current-notifier change to this one registration; the notifier that
        // was current before is restored immediately.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup searches the freshly inflated children of this holder and gives null for an
        // id the layout lacks.
        imageStick = (ImageView) hasViews.findViewById(R.id.imageStick);
        tvTitle = (TextView) hasViews.findViewById(R.id.tvTitle);
        tvUsername = (TextView) hasViews.findViewById(R.id.tvUsername);
        tvTime = (TextView) hasViews.findViewById(R.id.tvTime);
        tvNum = (TextView) hasViews.findViewById(R.id.tvNum);
    }
}
