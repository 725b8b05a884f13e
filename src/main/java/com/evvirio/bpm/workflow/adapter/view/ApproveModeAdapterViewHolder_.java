/*
 * Item view for the approve mode list that inflates wf_approve_mode_item into itself and binds
 * tvText and ivSelect through its own notifier. The framework calls onFinishInflate only after XML
 * inflation, so build calls it directly when the view is made in code. alreadyInflated_ stops the
 * children from being added twice if both paths run.
 */
package com.evvirio.bpm.workflow.adapter.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ApproveModeAdapterViewHolder_ extends ApproveModeAdapterViewHolder
        implements HasViews, OnViewChangedListener {

    /**
     * This flag is set on the first onFinishInflate and is never cleared.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ApproveModeAdapterViewHolder_(Context context) {
        super(context);
        init_();
    }

    /**
     * The returned view is already inflated, with both fields bound.
     */
    public static ApproveModeAdapterViewHolder build(Context context) {
        ApproveModeAdapterViewHolder_ instance = new ApproveModeAdapterViewHolder_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Inflation and binding happen once, but super.onFinishInflate still runs on every call.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.wf_approve_mode_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This registers this view on its own notifier and then restores the previous one, leaving
        // the shared notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvText = (TextView) hasViews.findViewById(R.id.tvText);
        ivSelect = (ImageView) hasViews.findViewById(R.id.ivSelect);
    }

}
