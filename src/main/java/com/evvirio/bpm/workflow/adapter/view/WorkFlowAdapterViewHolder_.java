/*
 * Concrete subclass that inflates the workflow row layout and binds its child views into the
 * parent's fields. The constructor registers the instance for view-change callbacks.
 * onFinishInflate inflates once and then notifies, and onViewChanged looks up each view by id.
 * show on the parent works only after this has run.
 */
package com.evvirio.bpm.workflow.adapter.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WorkFlowAdapterViewHolder_ extends WorkFlowAdapterViewHolder
        implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating twice when both build and the framework call onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WorkFlowAdapterViewHolder_(Context context) {
        super(context);
        init_();
    }

    public static WorkFlowAdapterViewHolder build(Context context) {
        WorkFlowAdapterViewHolder_ instance = new WorkFlowAdapterViewHolder_(context);
        // This is called by hand because a view built in code is not inflated from XML, so the
        // framework does not call it.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.workflow_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This instance's notifier is swapped in as the static current one so the registration
        // lands on it. The previous notifier is then restored so other views are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each view is looked up by id inside the layout that was just inflated, and the result is
        // stored in the parent's public fields.
        tvState = (TextView) hasViews.findViewById(R.id.tvState);
        tvTime = (TextView) hasViews.findViewById(R.id.tvTime);
        tvSubject = (TextView) hasViews.findViewById(R.id.tvSubject);
        ivHeader = (SimpleDraweeView) hasViews.findViewById(R.id.ivHeader);
        tvUsername = (TextView) hasViews.findViewById(R.id.tvUsername);
        ivStatus = (ImageView) hasViews.findViewById(R.id.ivStatus);
    }

}
