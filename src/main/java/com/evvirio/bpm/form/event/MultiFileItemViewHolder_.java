/*
 * Builds a row view for a file entry. The constructor registers the view as the listener of its
 * own notifier, and the first onFinishInflate inflates event_file_item into this view and fires
 * onViewChanged, which binds tvFilename and ibArrow. build() creates and inflates in one step, so
 * a holder obtained from it already has both fields set.
 */
package com.evvirio.bpm.form.event;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evvirio.bpm.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MultiFileItemViewHolder_ extends MultiFileItemViewHolder implements
        HasViews, OnViewChangedListener {
    /**
     * Set on the first onFinishInflate so the layout's children are never added twice.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Creates the holder in code and inflates it right away, so its view fields are set before
     * it is used.
     */
    public static MultiFileItemViewHolder build(Context context) {
        MultiFileItemViewHolder_ instance = new MultiFileItemViewHolder_(context);
        instance.onFinishInflate();
        return instance;
    }

    public MultiFileItemViewHolder_(Context context) {
        // init_ runs after super(context), so registration happens once per instance, before any
        // inflation.
        super(context);
        init_();
    }

    @Override
    public void onFinishInflate() {
        // Inflates event_file_item only on the first call; later calls go straight to the
        // superclass.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Uses this view as the root, so the layout's views become its children and
            // findViewById can find them.
            inflate(getContext(), R.layout.event_file_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The superclass call runs on every invocation, whether or not this call inflated.
        super.onFinishInflate();
    }

    /**
     * Registers this view as the listener on its own notifier, then restores the global notifier
     * that was there before.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // No callback follows the binding; callers read the fields after build() returns.
        tvFilename = (TextView) hasViews.findViewById(R.id.tvFilename);
        ibArrow = (ImageButton) hasViews.findViewById(R.id.ibArrow);
    }
}
