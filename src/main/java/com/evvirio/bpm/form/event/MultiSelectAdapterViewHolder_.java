/*
 * Builds a row view for the multi-select list. The constructor registers the view on its own
 * notifier without disturbing the global one, and the first onFinishInflate inflates
 * form_mult_select_item into this view and fires onViewChanged to bind tvText and ivSelect.
 * build() combines construction and inflation so the fields are set as soon as it returns.
 */
package com.evvirio.bpm.form.event;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MultiSelectAdapterViewHolder_ extends MultiSelectAdapterViewHolder implements
        HasViews, OnViewChangedListener {
    /**
     * Guards against adding form_mult_select_item a second time if onFinishInflate runs again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Creates the holder in code and inflates it right away, so its view fields are set before
     * setData() is called.
     */
    public static MultiSelectAdapterViewHolder build(Context context) {
        MultiSelectAdapterViewHolder_ instance = new MultiSelectAdapterViewHolder_(context);
        instance.onFinishInflate();
        return instance;
    }

    public MultiSelectAdapterViewHolder_(Context context) {
        // Registration in init_ comes after super(context) and before inflation, so the first
        // onFinishInflate has a listener to notify.
        super(context);
        init_();
    }

    @Override
    public void onFinishInflate() {
        // Inflates form_mult_select_item only on the first call.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates into this view as root, making the layout's views direct children reachable
            // by findViewById.
            inflate(getContext(), R.layout.form_mult_select_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Temporarily makes onViewChangedNotifier_ current so registerOnViewChangedListener adds this
     * view to it, then restores the previous notifier so other objects are unaffected.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is null if its id is missing from form_mult_select_item; no further callback
        // runs after binding.
        tvText = (TextView) hasViews.findViewById(R.id.tvText);
        ivSelect = (ImageView) hasViews.findViewById(R.id.ivSelect);
    }
}
