/*
 * Inflates the workmonitor_item layout into this holder and binds its five TextViews into the
 * parent's fields. The constructor registers the holder with its own notifier. The static build
 * then runs onFinishInflate by hand, because an instance made in code is not inflated from XML.
 * That call inflates the layout once and fires the notifier, which calls onViewChanged to look up
 * the views by id.
 */
package com.evvirio.bpm.workflow.adapter.view;

import android.content.Context;
import android.widget.TextView;

import com.evvirio.bpm.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WorkMonitorAdapterViewHolder_ extends WorkMonitorAdapterViewHolder
        implements HasViews, OnViewChangedListener {

    /**
     * Keeps onFinishInflate from inflating the layout a second time when it is called again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WorkMonitorAdapterViewHolder_(Context context) {
        super(context);
        init_();
    }

    /**
     * Use this rather than the constructor: a bare constructor call leaves the layout uninflated
     * and every bound TextView null.
     */
    public static WorkMonitorAdapterViewHolder build(Context context) {
        WorkMonitorAdapterViewHolder_ instance = new WorkMonitorAdapterViewHolder_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The holder itself is passed as the root, so the inflated children become its own
            // children and findViewById on the holder can reach them.
            inflate(getContext(), R.layout.workmonitor_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this holder's notifier as the current one, so the static registration below
        // lands on it, then restores whatever was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups are by id, so the layout must keep these ids or the fields end up null.
        tvStepName = (TextView) hasViews.findViewById(R.id.tvStepName);
        tvActionName = (TextView) hasViews.findViewById(R.id.tvActionName);
        tvCaller = (TextView) hasViews.findViewById(R.id.tvCaller);
        tvTime = (TextView) hasViews.findViewById(R.id.tvTime);
        tvSummary = (TextView) hasViews.findViewById(R.id.tvSummary);
    }

}
