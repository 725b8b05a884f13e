/*
 * Builds a theme list row in code that inflates theme_item into itself and binds its
 * CheckedTextView to checkTheme. The constructor registers this row with its own notifier, and
 * onFinishInflate inflates the layout once and fires that notifier, which sets checkTheme in
 * onViewChanged. The alreadyInflated_ flag keeps repeated onFinishInflate calls from inflating the
 * layout twice.
 */
package com.evvirio.bpm.setting.adapter.view;

import android.content.Context;
import android.widget.CheckedTextView;

import com.evvirio.bpm.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ThemeAdapterViewHolder_ extends ThemeAdapterViewHolder implements
        HasViews, OnViewChangedListener {
    /**
     * False until the first onFinishInflate; after that the layout is never inflated again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Creates the row in code and inflates it right away, so checkTheme is set before show() is
     * called. Returns this class (not the base type) because ThemeAdapter keeps rows typed as
     * ThemeAdapterViewHolder_.
     */
    public static ThemeAdapterViewHolder_ build(Context context) {
        ThemeAdapterViewHolder_ instance = new ThemeAdapterViewHolder_(context);
        instance.onFinishInflate();
        return instance;
    }

    public ThemeAdapterViewHolder_(Context context) {
        super(context);
        // Registers the listener here, before any inflation, so the first onFinishInflate can bind
        // checkTheme.
        init_();
    }

    @Override
    public void onFinishInflate() {
        // Inflates theme_item only on the first call; later calls go straight to the superclass.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.theme_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Reached on every call, including the first.
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps the notifier only around the registration, so this row's listener is attached to
        // its own notifier and not to whatever is current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Null if theme_item has no checkTheme view.
        checkTheme = (CheckedTextView) hasViews.findViewById(R.id.checkTheme);
    }
}
